/*
 * Runs queries on the orders report and checks how values are typed, how row limits apply, how
 * batches are filled and how filters work. Each query is prepared from text built by
 * ServerTestBase.command, which takes columns as triples of name, display name and type. Results
 * are read by column index through read. The counts and lists below rely on the report holding
 * twelve orders numbered from 1001.
 */
package com.obvivio.data.oda.ereport;

import static org.junit.Assert.*;

import com.obvivio.data.oda.ereport.helper.AbstractResultSet;
import com.obvivio.data.oda.ereport.nls.Messages;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.junit.Test;

public class QueryRulesTest extends ServerTestBase
{
    private static final String ORDERS = "/Sales/orders.roi";

    /**
     * Opens a new connection for each query, so the tests share no session.
     */
    private static Query prepared( String... columns ) throws Exception
    {
        Query query = (Query) open().newQuery( null );
        query.prepare( command( ORDERS, columns ) );
        return query;
    }

    /**
     * Order number comes first, so read's getInt(1) takes it. Customer and Notes are selected only
     * so the filters have columns to match.
     */
    private static Query orderNumbers() throws Exception
    {
        return prepared( "OrderFrame::OrderNumber", "Order Number", "Integer",
                "OrderFrame::Customer", "Customer", "String", "OrderFrame::Notes", "Notes", "String" );
    }

    private static List<Integer> read( IResultSet rows ) throws OdaException
    {
        List<Integer> numbers = new ArrayList<Integer>();
        while( rows.next() )
            numbers.add( rows.getInt( 1 ) );
        return numbers;
    }

    @Test
    public void badQueryTextIsAnError() throws Exception
    {
        // The text has three "#;#"-separated parts, where command builds five. QueryModel must
        // reject it and name the whole text in the message.
        String text = "11_0_1#;#" + ORDERS + "#;#OrderFrame::Customer#:#";
        try
        {
            new QueryModel( text );
            fail( "query text with three parts was taken" );
        }
        catch( OdaException ex )
        {
            assertEquals( Messages.bind( Messages.queryModel_invalidQueryFormat, text ), ex.getMessage() );
        }
    }

    @Test
    public void valuesAreTypedByTheirColumns() throws Exception
    {
        IResultSet rows = prepared( "OrderFrame::OrderNumber", "Order Number", "Integer",
                "OrderFrame::Notes", "Notes", "String", "($Discount Rate)", "Discount Rate", "Decimal",
                "OrderFrame::OrderDate", "Order Date", "Timestamp" ).executeQuery();
        assertTrue( rows.next() );
        // Column 3 is typed Decimal, so the discount rate comes back as a BigDecimal.
        // BigDecimal.equals also compares scale, so the value must be 0.1 with scale 1.
        assertEquals( new BigDecimal( "0.1" ), rows.getBigDecimal( 3 ) );
        assertTrue( rows.next() );
        // The column's text format "MM/DD/YYYY h:mm t" reads the afternoon hour.
        assertEquals( Timestamp.valueOf( "2024-01-17 14:05:00" ), rows.getTimestamp( 4 ) );
        // On the third row, order 1003 has an empty Notes value. getString gives null for it, and
        // wasNull reports it.
        assertTrue( rows.next() );
        assertEquals( 1003, rows.getInt( 1 ) );
        assertNull( rows.getString( 2 ) );
        assertTrue( rows.wasNull() );
    }

    @Test
    public void maxRowsOfTheQueryGivesExactlyThatMany() throws Exception
    {
        Query query = orderNumbers();
        // Ten is fewer than the twelve rows, so the limit, not the end of the data, stops the
        // reading.
        query.setMaxRows( 10 );
        assertEquals( 10, read( query.executeQuery() ).size() );
    }

    @Test
    public void maxRowsOfTheResultSetGivesExactlyThatMany() throws Exception
    {
        IResultSet rows = orderNumbers().executeQuery();
        // A limit set on the result set after execution still caps next().
        rows.setMaxRows( 3 );
        assertEquals( 3, read( rows ).size() );
    }

    @Test
    public void batchesHoldEveryRowInOrder() throws Exception
    {
        AbstractResultSet rows = (AbstractResultSet) orderNumbers().executeQuery();
        List<Integer> numbers = new ArrayList<Integer>();
        // Calls getResultsList(5) until it returns an empty batch. The twelve rows arrive as 5, 5
        // and 2, and the loop below checks that they stay in order from 1001 to 1012.
        for( ArrayList<ArrayList<Object>> batch = rows.getResultsList( 5 ); !batch.isEmpty(); batch = rows.getResultsList( 5 ) )
            for( ArrayList<Object> row : batch )
                numbers.add( (Integer) row.get( 0 ) );
        assertEquals( 12, numbers.size() );
        for( int i = 0; i < numbers.size(); i++ )
            assertEquals( Integer.valueOf( 1001 + i ), numbers.get( i ) );
    }

    @Test
    public void filtersKeepRowsMatchingEveryComponent() throws Exception
    {
        Query query = orderNumbers();
        // The query model's filter map is keyed by column name. A '*' in the pattern matches any
        // text, so every customer starting with "Acme" is kept.
        query.getQueryModel().getFilters().put( "OrderFrame::Customer", "Acme*" );
        assertEquals( List.of( 1001, 1004, 1007, 1012 ), read( query.executeQuery() ) );

        query = orderNumbers();
        query.getQueryModel().getFilters().put( "OrderFrame::Customer", "Acme*" );
        // A second filter narrows the first. Only rows matching both patterns remain, here the
        // single order 1004.
        query.getQueryModel().getFilters().put( "OrderFrame::Notes", "Rep*" );
        assertEquals( List.of( 1004 ), read( query.executeQuery() ) );
    }
}
