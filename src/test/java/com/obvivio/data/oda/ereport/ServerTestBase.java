package com.obvivio.data.oda.ereport;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import example.Host;
import reportserver.ReportServer;

/**
 * Joins the parts as the program does: the registry built as the example builds it, and the
 * report server stand-in started in-process on port 0 with the sample volume.
 */
public abstract class ServerTestBase
{
    protected static ReportServer server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // A fixed locale and time zone make text dates parse to the Timestamp values the tests
        // compare against.
        Locale.setDefault( Locale.US );
        TimeZone.setDefault( TimeZone.getTimeZone( "UTC" ) );
        // The driver and type helpers read the manifest through the registry, so it is built
        // before any connection.
        Host.registry();
        // Port 0 takes any free port; url() gives the one chosen. The folder is relative to the
        // working directory.
        server = ReportServer.start( 0, new File( "stubs/DemoVolume" ) );
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }

    protected static Properties props( String user, String password )
    {
        Properties props = new Properties();
        props.setProperty( Constants.CONN_PROP_SERVER_URL, server.url() );
        props.setProperty( Constants.CONN_PROP_VOLUME, server.volume() );
        props.setProperty( Constants.CONN_PROP_USER, user );
        props.setProperty( Constants.CONN_PROP_PASSWORD, password );
        return props;
    }

    /** The activation check refuses Driver.getConnection, so connections start behind it. */
    protected static Connection open() throws Exception
    {
        Connection conn = new Connection( new Driver() );
        // Other tests count on this user logging in and listing two files in /Sales.
        conn.open( props( "alice", "wonderland" ) );
        return conn;
    }

    /** A connection with trusted=yes and the given OdaConnPropertyContext map in its app context. */
    protected static Connection trusted( HashMap<String, String> context, Properties props ) throws Exception
    {
        HashMap<String, Object> appContext = new HashMap<String, Object>();
        appContext.put( Constants.ODA_CONN_PROP, context );
        Connection conn = new Connection( new Driver() );
        conn.setAppContext( appContext );
        // The caller's Properties object is changed, not copied.
        props.setProperty( Constants.CONN_PROP_TRUSTED, Constants.YES_LITERAL );
        conn.open( props );
        return conn;
    }

    /** Query text for a report and its columns, each given as name, display name and type. */
    protected static String command( String report, String... columns )
    {
        StringBuilder names = new StringBuilder(), labels = new StringBuilder(), types = new StringBuilder();
        // Columns must come in threes. A count that is not a multiple of 3 throws
        // ArrayIndexOutOfBoundsException.
        for( int i = 0; i < columns.length; i += 3 )
        {
            names.append( columns[i] ).append( "#:#" );
            labels.append( columns[i + 1] ).append( "#:#" );
            types.append( columns[i + 2] ).append( "#:#" );
        }
        // Each list ends with "#:#", for example command("/R", "A", "a", "String") gives
        // "11_0_1#;#/R#;#A#:##;#a#:##;#String#:#".
        return "11_0_1#;#" + report + "#;#" + names + "#;#" + labels + "#;#" + types;
    }
}
