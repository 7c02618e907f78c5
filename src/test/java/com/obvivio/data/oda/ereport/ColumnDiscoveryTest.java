package com.obvivio.data.oda.ereport;

import static org.junit.Assert.*;

import com.obvivio.data.oda.ereport.helper.util.ODADataType;
import com.obvivio.data.oda.ereport.idapi.ActuateColumnObject;
import com.obvivio.data.oda.ereport.idapi.DataExtractor;
import com.obvivio.data.oda.ereport.nls.Messages;

import java.util.List;

import org.eclipse.datatools.connectivity.oda.OdaException;
import org.junit.Test;

public class ColumnDiscoveryTest extends ServerTestBase
{
    /**
     * Each call logs in on a new connection. start and end are pages. maxOccurrences limits how
     * often a control name may recur before reading stops.
     */
    private static List<ActuateColumnObject> columns( String report, int start, int end, int maxOccurrences )
            throws Exception
    {
        return new DataExtractor( open().getServerController() ).getReportDataColumns( report, start, end,
                maxOccurrences );
    }

    private static void assertColumn( ActuateColumnObject column, String name, String displayName,
            ODADataType type, boolean searchable )
    {
        assertEquals( name, column.getName() );
        assertEquals( displayName, column.getDisplayName() );
        assertEquals( type, column.getODADataType() );
        assertEquals( searchable, column.isSearchable() );
    }

    @Test
    public void namesDisplayNamesAndTypesFollowTheControls() throws Exception
    {
        // Reads pages 1 to 3 of the orders report, allowing a name to recur twice.
        List<ActuateColumnObject> columns = columns( "/Sales/orders.roi", 1, 3, 2 );
        // The non-selectable PageFrame::Title control is left out.
        assertEquals( 6, columns.size() );
        assertColumn( columns.get( 0 ), "OrderFrame::OrderNumber", "Order Number", ODADataType.INTEGER, true );
        // No search alias: the display name is the text after "::".
        assertColumn( columns.get( 1 ), "OrderFrame::Customer", "Customer", ODADataType.STRING, true );
        assertColumn( columns.get( 2 ), "OrderFrame::Notes", "Notes", ODADataType.STRING, false );
        assertColumn( columns.get( 3 ), "OrderFrame::Amount", "Amount", ODADataType.DOUBLE, true );
        // A search tag overrides both the class name and the search alias.
        assertColumn( columns.get( 4 ), "($Discount Rate)", "Discount Rate", ODADataType.DOUBLE, false );
        assertColumn( columns.get( 5 ), "OrderFrame::OrderDate", "Order Date", ODADataType.TIMESTAMP, true );
    }

    @Test
    public void occurrenceLimitStopsTheReadingAndPagesAreClamped() throws Exception
    {
        // The Manager control is only on the third row: a name seen again past the limit ends the
        // reading before it. Pages 5 to 9 are clamped to the report's single page.
        assertEquals( 2, columns( "/Sales/regions.roi", 5, 9, 0 ).size() );
        // Page 1 alone with a limit of 5 reaches the third row, so Manager is the third column.
        List<ActuateColumnObject> columns = columns( "/Sales/regions.roi", 1, 1, 5 );
        assertEquals( 3, columns.size() );
        assertEquals( "Manager", columns.get( 2 ).getDisplayName() );
    }

    @Test
    public void reportWithoutPagesIsAnError() throws Exception
    {
        try
        {
            columns( "/Archive/empty.roi", 1, 1, 2 );
            fail( "columns were read from a report without pages" );
        }
        catch( OdaException ex )
        {
            // The expected text is bound with the report path, so the message names the report.
            assertEquals( Messages.bind( Messages.dataExtractor_noReportPages, "/Archive/empty.roi" ), ex.getMessage() );
        }
    }
}
