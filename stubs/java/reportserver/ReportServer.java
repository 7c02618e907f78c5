/*
 * STAND-IN, not the real report server: a small working replacement for the report server's SOAP
 * API, just the requests that the plug-in's idapi classes send (Login, GetFolderItems,
 * GetPageCount, SelectPage, SearchReport). It serves one volume from a folder of plain files:
 *   .users            user=password lines (hidden: never listed)
 *   <folder>/<report> lines of a report:
 *     column|ControlType|ClassName|SearchAlias|SearchTag|Searchable|Selectable|TextFormat
 *     page              starts the next page
 *     row|value|...     one value per column, in column order; an empty value is null, and a
 *                       row that ends early has no control for the columns after its end
 * The volume's name is the folder's name. It listens on 127.0.0.1 only.
 */
package reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ReportServer
{
    static final String NAMESPACE = "http://schemas.obvivio.com/actuate10";

    private final File root;
    private final String volume;
    private final Set<String> authIds = ConcurrentHashMap.newKeySet();
    private final HttpServer http;
    private final MessageFactory messages;

    /** A fault answered to the client, with the reason carried in its detail. */
    static class Fault extends Exception
    {
        private static final long serialVersionUID = 1L;

        Fault( String reason )
        {
            super( reason );
        }
    }

    /** A report file: its columns (each the fields of a column line) and its pages of rows. */
    static class Report
    {
        final List<String[]> columns = new ArrayList<String[]>();
        final List<List<String[]>> pages = new ArrayList<List<String[]>>();

        Report( File file ) throws IOException
        {
            for( String line : Files.readAllLines( file.toPath(), StandardCharsets.UTF_8 ) )
            {
                String[] fields = line.split( "\\|", -1 );
                if( fields[0].equals( "column" ) )
                    columns.add( fields );
                else if( fields[0].equals( "page" ) )
                    pages.add( new ArrayList<String[]>() );
                else if( fields[0].equals( "row" ) )
                    pages.get( pages.size() - 1 ).add( Arrays.copyOfRange( fields, 1, fields.length ) );
            }
        }

        /** The name a client knows a column by: ($tag) for a search tag, else the class name. */
        int columnIndex( String name ) throws Fault
        {
            for( int i = 0; i < columns.size(); i++ )
            {
                String[] c = columns.get( i );
                if( name.equals( c[4].isEmpty() ? c[2] : "($" + c[4] + ")" ) )
                    return i;
            }
            throw new Fault( "Unknown column: " + name );
        }
    }

    public static ReportServer start( int port, File volumeFolder ) throws IOException
    {
        return new ReportServer( port, volumeFolder );
    }

    private ReportServer( int port, File volumeFolder ) throws IOException
    {
        try
        {
            messages = MessageFactory.newInstance();
        }
        catch( Exception e )
        {
            throw new IOException( e );
        }
        root = volumeFolder.getCanonicalFile();
        volume = root.getName();
        http = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), port ), 0 );
        http.createContext( "/", this::handle );
        http.start();
    }

    public String url()
    {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String volume()
    {
        return volume;
    }

    public void stop()
    {
        http.stop( 0 );
    }

    private void handle( HttpExchange exchange ) throws IOException
    {
        int status = 200;
        SOAPMessage response;
        try
        {
            MimeHeaders headers = new MimeHeaders();
            exchange.getRequestHeaders().forEach( ( k, v ) -> headers.addHeader( k, v.get( 0 ) ) );
            SOAPMessage request = messages.createMessage( headers, exchange.getRequestBody() );
            response = messages.createMessage();
            try
            {
                answer( request, response );
            }
            catch( Fault f )
            {
                status = 500;
                response = messages.createMessage();
                SOAPFault fault = response.getSOAPBody().addFault();
                fault.setFaultString( f.getMessage() );
                fault.addDetail().addDetailEntry( response.getSOAPPart().getEnvelope()
                        .createName( "Description", "", NAMESPACE ) )
                        .addChildElement( "Message", "", NAMESPACE ).addTextNode( f.getMessage() );
            }
            response.saveChanges();
        }
        catch( Exception e )
        {
            throw new IOException( e );
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            response.writeTo( out );
        }
        catch( Exception e )
        {
            throw new IOException( e );
        }
        exchange.getResponseHeaders().set( "Content-Type", response.getMimeHeaders().getHeader( "Content-Type" )[0] );
        exchange.sendResponseHeaders( status, out.size() );
        try( OutputStream body = exchange.getResponseBody() )
        {
            out.writeTo( body );
        }
    }

    private void answer( SOAPMessage request, SOAPMessage response ) throws Exception
    {
        Element action = firstChild( request.getSOAPBody() );
        String name = action.getLocalName();
        SOAPBody body = response.getSOAPBody();
        SOAPElement result = body.addChildElement( name + "Response", "ACTU", NAMESPACE );
        if( name.equals( "Login" ) )
        {
            login( action, result );
            return;
        }
        Element header = request.getSOAPHeader();
        if( !volume.equals( text( header, "TargetVolume" ) ) )
            throw new Fault( "Unknown volume: " + text( header, "TargetVolume" ) );
        if( !authIds.contains( String.valueOf( text( header, "AuthId" ) ) ) )
            throw new Fault( "Invalid or expired AuthId" );

        if( name.equals( "GetFolderItems" ) )
        {
            getFolderItems( action, result );
            return;
        }
        Report report = report( text( child( action, "Object" ), "Name" ) );
        if( name.equals( "GetPageCount" ) )
            result.addChildElement( "PageCount", "", NAMESPACE ).addTextNode( "" + report.pages.size() );
        else if( name.equals( "SelectPage" ) )
            attach( response, selectPage( report, text( child( action, "Page" ), "Range" ) ) );
        else if( name.equals( "SearchReport" ) )
            attach( response, searchReport( report, action ) );
        else
            throw new Fault( "Unsupported request: " + name );
    }

    private void login( Element login, SOAPElement result ) throws Exception
    {
        Properties users = new Properties();
        try( FileReader in = new FileReader( new File( root, ".users" ), StandardCharsets.UTF_8 ) )
        {
            users.load( in );
        }
        String user = String.valueOf( text( login, "User" ) );
        String password = users.getProperty( user );
        if( password == null || !password.equals( text( login, "Password" ) ) )
            throw new Fault( "Invalid user name or password" );
        if( !volume.equals( text( login, "Domain" ) ) )
            throw new Fault( "Unknown volume: " + text( login, "Domain" ) );
        String authId = UUID.randomUUID().toString();
        authIds.add( authId );
        result.addChildElement( "AuthId", "", NAMESPACE ).addTextNode( authId );
    }

    private void getFolderItems( Element action, SOAPElement result ) throws Exception
    {
        File folder = file( text( action, "FolderName" ) );
        if( !folder.isDirectory() )
            throw new Fault( "Unknown folder: " + text( action, "FolderName" ) );
        String match = text( child( child( action, "Search" ), "Condition" ), "Match" );
        SOAPElement items = result.addChildElement( "ItemList", "", NAMESPACE );
        File[] files = folder.listFiles();
        Arrays.sort( files );
        for( File f : files )
        {
            if( !f.isFile() || f.isHidden() || ( match != null && !glob( f.getName(), match ) ) )
                continue;
            String path = root.toPath().relativize( f.toPath() ).toString();
            String name = f.getName();
            SOAPElement item = items.addChildElement( "File", "", NAMESPACE );
            item.addChildElement( "Id", "", NAMESPACE ).addTextNode( "" + ( path.hashCode() & 0x7fffffff ) );
            item.addChildElement( "Name", "", NAMESPACE ).addTextNode( name );
            item.addChildElement( "FileType", "", NAMESPACE )
                    .addTextNode( name.substring( name.lastIndexOf( '.' ) + 1 ).toUpperCase() );
            item.addChildElement( "PageCount", "", NAMESPACE ).addTextNode( "" + new Report( f ).pages.size() );
        }
    }

    /** Each row's controls on the pages of the range "first-last", one attribute a line. */
    private String selectPage( Report report, String range ) throws Fault
    {
        String[] bounds = String.valueOf( range ).split( "-" );
        int first, last;
        try
        {
            first = Integer.parseInt( bounds[0].trim() );
            last = Integer.parseInt( bounds[bounds.length - 1].trim() );
        }
        catch( NumberFormatException e )
        {
            throw new Fault( "Invalid page range: " + range );
        }
        if( first < 1 || last > report.pages.size() || last < first )
            throw new Fault( "Invalid page range: " + range );
        StringBuilder out = new StringBuilder();
        for( int p = first; p <= last; p++ )
            for( String[] row : report.pages.get( p - 1 ) )
                for( int i = 0; i < row.length; i++ )
                {
                    String[] c = report.columns.get( i );
                    out.append( '<' ).append( c[1] ).append( '\n' );
                    out.append( "ClassName=\"" ).append( escape( c[2] ) ).append( "\"\n" );
                    if( !c[3].isEmpty() )
                        out.append( "SearchAlias=\"" ).append( escape( c[3] ) ).append( "\"\n" );
                    if( !c[4].isEmpty() )
                        out.append( "SearchTag=\"" ).append( escape( c[4] ) ).append( "\"\n" );
                    out.append( "Searchable=\"" ).append( yes( c[5] ) ? "True" : "False" ).append( "\"\n" );
                    out.append( "Selectable=\"" ).append( yes( c[6] ) ? "True" : "False" ).append( "\"\n" );
                    out.append( '>' ).append( escape( row[i] ) ).append( "</" ).append( c[1] ).append( ">\n" );
                }
        return out.toString();
    }

    /**
     * The selected columns of the rows that match every search component, as an HTML table: one TH
     * per column (a date-time column's text format is its third attribute), then TR/TD rows.
     */
    private String searchReport( Report report, Element action ) throws Fault
    {
        List<Integer> selected = new ArrayList<Integer>();
        for( Element id : children( child( action, "SelectList" ) ) )
            selected.add( report.columnIndex( text( id, "Name" ) ) );
        List<Integer> filterColumns = new ArrayList<Integer>();
        List<String> filterValues = new ArrayList<String>();
        Element searchList = child( action, "SearchList" );
        if( searchList != null )
            for( Element component : children( searchList ) )
            {
                filterColumns.add( report.columnIndex( text( component, "Name" ) ) );
                filterValues.add( String.valueOf( text( component, "Value" ) ) );
            }

        StringBuilder out = new StringBuilder( "<TABLE>\n" );
        for( int i : selected )
        {
            String[] c = report.columns.get( i );
            out.append( "<TH NAME=\"" ).append( escape( c[2] ) ).append( "\" TYPE=\"" ).append( c[1] ).append( '"' );
            if( c[1].equals( "DateTimeControl" ) )
                out.append( " FORMAT=\"" ).append( escape( c[7] ) ).append( '"' );
            out.append( '>' ).append( escape( c[3].isEmpty() ? c[2] : c[3] ) ).append( "</TH>\n" );
        }
        for( List<String[]> page : report.pages )
            rows: for( String[] row : page )
            {
                for( int f = 0; f < filterColumns.size(); f++ )
                    if( !glob( value( row, filterColumns.get( f ) ), filterValues.get( f ) ) )
                        continue rows;
                out.append( "<TR>" );
                for( int i : selected )
                    out.append( "<TD>" ).append( value( row, i ).isEmpty() ? "&lt;null&gt;" : escape( row[i] ) ).append( "</TD>" );
                out.append( "</TR>\n" );
            }
        return out.append( "</TABLE>\n" ).toString();
    }

    /** A row may end before its last columns: those controls are not on that row, and their values are null. */
    private static String value( String[] row, int column )
    {
        return column < row.length ? row[column] : "";
    }

    private Report report( String name ) throws Exception
    {
        File file = file( name );
        if( !file.isFile() || file.isHidden() )
            throw new Fault( "Unknown report: " + name );
        return new Report( file );
    }

    /** A volume path such as "/Sales/orders.roi"; nothing outside the volume's folder. */
    private File file( String path ) throws Fault, IOException
    {
        File file = new File( root, String.valueOf( path ) ).getCanonicalFile();
        if( !file.toPath().startsWith( root.toPath() ) )
            throw new Fault( "Unknown path: " + path );
        return file;
    }

    private static void attach( SOAPMessage response, String content )
    {
        AttachmentPart part = response.createAttachmentPart();
        byte[] bytes = content.getBytes( StandardCharsets.UTF_8 );
        try
        {
            part.setRawContentBytes( bytes, 0, bytes.length, "text/plain; charset=UTF-8" );
        }
        catch( Exception e )
        {
            throw new IllegalStateException( e );
        }
        response.addAttachmentPart( part );
    }

    /** Markup characters and each UTF-8 byte of a non-ASCII character become character references. */
    static String escape( String value )
    {
        StringBuilder out = new StringBuilder();
        for( byte b : value.getBytes( StandardCharsets.UTF_8 ) )
        {
            int c = b & 0xff;
            if( c > 127 || "&<>\"'".indexOf( c ) >= 0 )
                out.append( "&#" ).append( c ).append( ';' );
            else
                out.append( (char) c );
        }
        return out.toString();
    }

    /** A match where '*' stands for any text and '?' for any one character. */
    static boolean glob( String value, String pattern )
    {
        StringBuilder regex = new StringBuilder();
        for( String part : pattern.split( "((?<=[*?])|(?=[*?]))" ) )
            regex.append( part.equals( "*" ) ? ".*" : part.equals( "?" ) ? "." : java.util.regex.Pattern.quote( part ) );
        return value.matches( regex.toString() );
    }

    private static boolean yes( String flag )
    {
        return flag.equalsIgnoreCase( "yes" );
    }

    private static List<Element> children( Node parent )
    {
        List<Element> list = new ArrayList<Element>();
        if( parent != null )
            for( Node n = parent.getFirstChild(); n != null; n = n.getNextSibling() )
                if( n instanceof Element )
                    list.add( (Element) n );
        return list;
    }

    private static Element firstChild( Node parent ) throws Fault
    {
        List<Element> list = children( parent );
        if( list.isEmpty() )
            throw new Fault( "Empty request" );
        return list.get( 0 );
    }

    private static Element child( Node parent, String localName )
    {
        for( Element e : children( parent ) )
            if( localName.equals( e.getLocalName() ) )
                return e;
        return null;
    }

    private static String text( Node parent, String localName )
    {
        Element e = child( parent, localName );
        return e == null ? null : e.getTextContent();
    }

    public static void main( String[] args ) throws IOException
    {
        if( args.length != 2 )
        {
            System.err.println( "usage: ReportServer <port> <volume folder>" );
            System.exit( 2 );
        }
        ReportServer server = start( Integer.parseInt( args[0] ), new File( args[1] ) );
        System.out.println( "Report server stand-in: " + server.url() + ", volume " + server.volume() );
    }
}
