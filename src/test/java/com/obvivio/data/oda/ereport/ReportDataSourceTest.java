/*
 * Goes through each use of the plug-in against the sample volume, from the manifest and the
 * driver's activation check to queries, type names, parameters and closing. Tests run in name
 * order, so the activation test sets the log configuration before anything else in the JVM logs.
 * Every other test opens its own connection through ServerTestBase.open, which builds Connection
 * directly because the driver refuses getConnection.
 */
package com.obvivio.data.oda.ereport;

import static org.junit.Assert.*;

import com.obvivio.data.oda.ereport.helper.impl.Blob;
import com.obvivio.data.oda.ereport.helper.impl.ParameterMetaData;
import com.obvivio.data.oda.ereport.helper.util.ODADataTypeHelper;
import com.obvivio.data.oda.ereport.idapi.ActuateColumnObject;
import com.obvivio.data.oda.ereport.idapi.ActuateFileObject;
import com.obvivio.data.oda.ereport.idapi.DataExtractor;
import com.obvivio.data.oda.ereport.idapi.FileLister;
import com.obvivio.data.oda.ereport.nls.Messages;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.IDataSetMetaData;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.LogConfiguration;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.util.logging.Level;
import org.eclipse.datatools.connectivity.oda.util.manifest.ExtensionManifest;
import org.eclipse.datatools.connectivity.oda.util.manifest.JavaRuntimeInterface;
import org.eclipse.datatools.connectivity.oda.util.manifest.ManifestExplorer;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test for each use of the plug-in. The activation test comes first by name and so runs before
 * anything in its JVM has logged, as a host sets the log configuration before it uses the driver.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class ReportDataSourceTest extends ServerTestBase
{
    private static final String ORDERS = "/Sales/orders.roi";

    @Test
    public void activationCheckRefusesHostLoadedDriver() throws Exception
    {
        // The manifest is found through the registry that Host built, and it must name this Driver
        // class as the runtime driver.
        ExtensionManifest manifest = ManifestExplorer.getInstance().getExtensionManifest( Driver.ODA_DATA_SOURCE_ID );
        assertEquals( Driver.class.getName(), ( (JavaRuntimeInterface) manifest.getRuntimeInterface() ).getDriverClass() );
        Driver driver = new Driver();
        // Level WARNING makes the driver's logger take warnings and drop info messages, as the
        // next lines check. This relies on being the first log configuration in the JVM, which the
        // name ordering gives.
        driver.setLogConfiguration( new LogConfiguration( Driver.ODA_DATA_SOURCE_ID, Level.WARNING,
                System.getProperty( "java.io.tmpdir" ), "ereport-test", null ) );
        assertTrue( Driver.logger().isLoggable( Level.WARNING_LEVEL ) );
        assertFalse( Driver.logger().isLoggable( Level.INFO_LEVEL ) );
        try
        {
            // The activation check must refuse this call with driver_unauthorizedUse, so no
            // connection is made through the driver here.
            driver.getConnection( null );
            fail( "the activation check let a connection through" );
        }
        catch( OdaException ex )
        {
            assertEquals( Messages.driver_unauthorizedUse, ex.getMessage() );
        }
    }

    @Test
    public void openLogsIn() throws Exception
    {
        Connection conn = open();
        assertTrue( conn.isOpen() );
        // A successful open leaves an AuthId on the server controller, and later requests use it.
        assertNotNull( conn.getServerController().getAuthId() );
    }

    @Test
    public void trustedConnectionUsesAppContext() throws Exception
    {
        HashMap<String, String> context = new HashMap<String, String>();
        // Reuses the AuthId from a normal login, so the trusted connection needs no user or
        // password of its own. The empty Properties end up holding only the trusted flag that
        // trusted adds.
        context.put( Constants.ODA_CONN_PROP_AUTHID, open().getServerController().getAuthId() );
        context.put( Constants.ODA_CONN_PROP_SERVER_URL, server.url() );
        context.put( Constants.ODA_CONN_PROP_VOLUME, server.volume() );
        Connection trusted = trusted( context, new Properties() );
        assertEquals( 2, new FileLister( trusted.getServerController() ).getFileList( "/Sales" ).size() );
    }

    @Test
    public void listsReportFiles() throws Exception
    {
        // Listing /Sales gives two reports sorted by name. The full path includes the folder, and
        // the file type is the upper-cased extension.
        List<ActuateFileObject> files = new FileLister( open().getServerController() ).getFileList( "/Sales" );
        assertEquals( 2, files.size() );
        assertEquals( ORDERS, files.get( 0 ).getFullPath() );
        assertEquals( "ROI", files.get( 0 ).getType() );
        assertEquals( "regions.roi", files.get( 1 ).getName() );
    }

    @Test
    public void discoversColumns() throws Exception
    {
        List<ActuateColumnObject> columns = new DataExtractor( open().getServerController() )
                .getReportDataColumns( ORDERS, 1, 1, 2 );
        assertEquals( 6, columns.size() );
        assertEquals( "OrderFrame::OrderNumber", columns.get( 0 ).getName() );
        assertEquals( "Order Number", columns.get( 0 ).getDisplayName() );
    }

    @Test
    public void queryTextRoundTripsWithDiscoveredColumns() throws Exception
    {
        Connection conn = open();
        Query query = (Query) conn.newQuery( null );
        // Metadata filled from the discovered columns is handed to a QueryModel, which builds the
        // command text. Parsing that text back with the same query must restore the report and all
        // six columns.
        ResultSetMetaData metaData = new ResultSetMetaData( query );
        metaData.setActuateColumns( new DataExtractor( conn.getServerController() ).getReportDataColumns( ORDERS, 1, 1, 2 ) );
        QueryModel model = new QueryModel();
        model.setReportName( ORDERS );
        model.setMetaData( metaData );

        QueryModel parsed = new QueryModel( model.buildCommand(), query );
        assertEquals( ORDERS, parsed.getReportName() );
        assertEquals( 6, parsed.getMetaData().getColumnCount() );
        // Column indexes count from 1, so column 4 is Amount and column 6 is the order date, typed
        // Timestamp.
        assertEquals( "Amount", parsed.getMetaData().getColumnLabel( 4 ) );
        assertEquals( "Timestamp", parsed.getMetaData().getColumnTypeName( 6 ) );
        // copy() of the parsed model must rebuild exactly the command text of the original model.
        assertEquals( model.getCommand(), parsed.copy().getCommand() );
    }

    @Test
    public void preparedQueryHasMetaData() throws Exception
    {
        Query query = (Query) open().newQuery( null );
        query.prepare( command( ORDERS, "OrderFrame::Customer", "Customer", "String" ) );
        IResultSetMetaData metaData = query.getMetaData();
        assertEquals( 1, metaData.getColumnCount() );
        assertEquals( "OrderFrame::Customer", metaData.getColumnName( 1 ) );
        // The String column reports type code 1, the code this test expects for String.
        assertEquals( 1, metaData.getColumnType( 1 ) );
    }

    @Test
    public void executeGivesTypedRows() throws Exception
    {
        Query query = (Query) open().newQuery( null );
        query.prepare( command( ORDERS, "OrderFrame::OrderNumber", "Order Number", "Integer",
                "OrderFrame::Amount", "Amount", "Double", "OrderFrame::OrderDate", "Order Date", "Timestamp",
                "OrderFrame::Customer", "Customer", "Clob" ) );
        IResultSet rows = query.executeQuery();
        assertTrue( rows.next() );
        assertEquals( 1001, rows.getInt( 1 ) );
        // Columns can also be read by name. A delta of 0 demands the exact double.
        assertEquals( 1250.0, rows.getDouble( "OrderFrame::Amount" ), 0 );
        assertEquals( Timestamp.valueOf( "2024-01-15 09:30:00" ), rows.getTimestamp( 3 ) );
        // Large object positions count from 1, up to the last character or byte.
        assertEquals( "Corp", rows.getClob( 4 ).getSubString( 6, 4 ) );
        // Blob positions count from 1, as Clob positions do. Four bytes from position 6 of "Acme
        // Corp" (A=1, space=5, C=6) give "Corp".
        assertArrayEquals( "Corp".getBytes(), new Blob( "Acme Corp".getBytes() ).getBytes( 6, 4 ) );
        // The count starts at 1 for the row already read, and all twelve rows must be seen.
        int count = 1;
        while( rows.next() )
            count++;
        assertEquals( 12, count );
    }

    @Test
    public void dataSetMetaData() throws Exception
    {
        IDataSetMetaData metaData = open().getMetaData( null );
        assertEquals( Messages.dataSetMetaData_dataSourceName, metaData.getDataSourceProductName() );
        assertEquals( "11.0.1", metaData.getDataSourceProductVersion() );
    }

    @Test
    public void nativeTypeNamesAndCodesFromManifest() throws Exception
    {
        // Code 4 gives INTEGER, and the name Timestamp gives 93. These are the java.sql.Types
        // values for INTEGER and TIMESTAMP.
        assertEquals( "INTEGER", Driver.getNativeDataTypeName( 4 ) );
        // This is the package's own ParameterMetaData, not the imported helper.impl one, and it
        // names the type of parameter 1 STRING.
        assertEquals( "STRING", new com.obvivio.data.oda.ereport.ParameterMetaData().getParameterTypeName( 1 ) );
        assertEquals( 93, ODADataTypeHelper.getTypeCode( "Timestamp", Driver.ODA_DATA_SOURCE_ID ) );
    }

    @Test
    public void parametersAreSubstituted() throws Exception
    {
        Query query = new Query( open() );
        // Quoted text is left alone, and names match in any case.
        query.setCommandString( "Name = ':region' or Region = :Region and Stores > :min" );
        // Space is the only terminator, so a parameter name runs until a space, the next ':' or
        // the end of the text.
        char[] terminators = { ' ' };
        // Parsing skips the quoted ':region'. :Region becomes parameter 1 and :min parameter 2, so
        // the name "REGION" and the index 2 below reach them.
        query.setParameterMetaData( new ParameterMetaData( query, query.getCommandString(), ':', terminators ) );
        // The value is inserted exactly as given, quotes included.
        query.setString( "REGION", "'North'" );
        query.setInt( 2, 5 );
        // Substitution rewrites the query's command string in place, so getCommandString returns
        // the replaced text.
        query.determineSubstitutedCommandString( ':', terminators );
        assertEquals( "Name = ':region' or Region = 'North' and Stores > 5", query.getCommandString() );
        // With no terminator between two tags, the first name ends at the second tag.
        query.setCommandString( "Code = :Region:min and Stores > 0" );
        // The parameter metadata is not rebuilt for the new text. The values set before ('North'
        // and 5) are substituted again by name.
        query.determineSubstitutedCommandString( ':', terminators );
        assertEquals( "Code = 'North'5 and Stores > 0", query.getCommandString() );
    }

    @Test
    public void closeEndsTheSession() throws Exception
    {
        Connection conn = open();
        // The query is closed before its connection.
        conn.newQuery( null ).close();
        conn.close();
        assertFalse( conn.isOpen() );
        try
        {
            // After close the session is over. Any OdaException from this request passes the test,
            // so the catch block is empty on purpose.
            new FileLister( conn.getServerController() ).getFileList( "/Sales" );
            fail( "a closed connection still reached the server" );
        }
        catch( OdaException expected )
        {
        }
    }
}
