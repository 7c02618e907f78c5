/*
 * Presents rows that arrive on a blocking queue as an ODA result set. A producer fills the queue
 * given to setResults with one ArrayList per row, and finish puts an empty list that marks the
 * end. next takes one row at a time, waiting up to pollTime seconds for each, and stops at maxRows
 * or at the end marker. Every typed getter reads the current row by a 1-based column index, and
 * each name overload finds that index through findColumn against the metadata given to
 * setMetaData. Each getter records in lastWasNull whether it found a null or a type it could not
 * convert, and wasNull reports that flag.
 */
package com.obvivio.data.oda.ereport.helper;

import com.obvivio.data.oda.ereport.helper.impl.Blob;
import com.obvivio.data.oda.ereport.helper.impl.Clob;
import com.obvivio.data.oda.ereport.nls.Messages;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.datatools.connectivity.oda.IBlob;
import org.eclipse.datatools.connectivity.oda.IClob;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.util.logging.Level;
import org.eclipse.datatools.connectivity.oda.util.logging.Logger;

public abstract class AbstractResultSet implements IResultSet
{
	/**
	 * Seconds that next waits on the queue for a row before it throws.
	 */
	public static final int DEFAULT_POLL_TIME = 60;

	/**
	 * Source of the logger, so every method that logs needs this to be non-null.
	 */
	private AbstractQuery query;

	private AbstractResultSetMetaData resultSetMetaData = null;

	/**
	 * Queue that rows arrive on, where an empty list is the end marker. It must be set before next
	 * or finish is called.
	 */
	private BlockingQueue<ArrayList<Object>> results = null;

	/**
	 * Row most recently taken by next, which all getters index into, so next has to run before any
	 * getter.
	 */
	private ArrayList<Object> row;

	// Current row position starts at 0, so next row is 0!
	private int rowNum = -1;
	
	// Maximum rows for this query
	private int maxRows = 0;

	// Last column was Null flag
	private boolean lastWasNull = false;

	// Polltime for next method
	private int pollTime = DEFAULT_POLL_TIME;

	// Is there more records?
	private boolean moreRecords = true;

	public AbstractResultSet( AbstractQuery query )
	{
		this.query = query;
	}

	public AbstractQuery getQuery()
	{
		return query;
	}

	public int getMaxRows()
	{
		return maxRows;
	}

	/**
	 * 0 means no limit; setFetchSize writes the same field.
	 */
	public void setMaxRows( int max ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#setMaxRows(" + max + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		maxRows = max;
	}

	public IResultSetMetaData getMetaData( ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#getMetaData()" ); //$NON-NLS-1$
		}

		return resultSetMetaData;
	}

	public void setMetaData( AbstractResultSetMetaData metaData )
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#setMetaData()" ); //$NON-NLS-1$
		}

		this.resultSetMetaData = metaData;

	}

	/**
	 * Value is read as seconds by the poll in next.
	 */
	public int getPollTime( )
	{
		return pollTime;
	}

	public void setPollTime( int pollTime )
	{
		this.pollTime = pollTime;
	}

	public BlockingQueue<ArrayList<Object>> getResults( )
	{
		return results;
	}

	public void setResults( BlockingQueue<ArrayList<Object>> results )
	{
		this.results = results;
	}

	/**
	 * Queues the empty-list end marker after the last data row, so a reader blocked in next sees
	 * the end instead of timing out. An interrupt is wrapped in OdaExceptionEx.
	 */
	public void finish( ) throws OdaException
	{
		getLogger( ).finest( "AbstractResultSet#finish" ); //$NON-NLS-1$
		try
		{
			// put waits while a bounded queue is full, until the reader takes a row.
			results.put( new ArrayList<Object>( 0 ) );
		}
		catch ( InterruptedException e )
		{
			throw new OdaExceptionEx( e );
		}
	}

	public boolean next( ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#next" ); //$NON-NLS-1$
		}

		// Once the end marker has been seen, later calls return here without polling, so they
		// neither wait pollTime nor throw the timeout exception on an empty queue.
		if ( !moreRecords )
		{
			return false;
		}

		// rowNum is advanced before the limit check. With maxRows 2, the third call makes it 2 and
		// returns false without polling.
		rowNum++;

		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "Max Rows Set to: " + maxRows ); //$NON-NLS-1$
		}

		// 0 means no limit. With maxRows 2, rows 0 and 1 are read and the third call returns false.
		if ( maxRows != 0 && rowNum >= maxRows )
		{
			return false;
		}
		else
		{
			try
			{
				// Waits up to pollTime seconds and yields null if no row arrives in that time.
				row = results.poll( pollTime, TimeUnit.SECONDS );

				if ( row == null )
				{
					// The message ends with the 0-based number of the row being waited for, e.g. 0
					// when the first row never comes.
					throw new OdaException( Messages.abstractResultSet_timeoutReached
							+ rowNum + ")." ); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			catch ( InterruptedException e )
			{
				throw new OdaExceptionEx( e );
			}
			// An empty list is the end marker. It stays in row, so getters after a false return
			// index into an empty list.
			moreRecords = row.size( ) == 0 ? false : true;

			if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
			{
				getLogger( ).finest( "AbstractResultSet#next() returns: " //$NON-NLS-1$
						+ moreRecords );
			}

			return moreRecords;
		}
	}

	/**
	 * Counts the call that found the end marker. With three rows and then the marker, rowNum ends
	 * at 3 and this returns 4.
	 */
	public int getRow( ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#getRow()" ); //$NON-NLS-1$
		}

		// The row number returned by getRow is not 0 it's one through X
		return rowNum + 1;
	}

	/**
	 * Returns the list taken from the queue itself, not a copy.
	 */
	public ArrayList<Object> getDataRow( )
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#getDataRow()" ); //$NON-NLS-1$
		}

		return row;
	}

	/**
	 * Returns the entire result set as a list.
	 * 
	 * @param fetchSize
	 *            Maximum rows to include.
	 * @return a result set as a list
	 * @throws OdaException
	 */
	public ArrayList<ArrayList<Object>> getResultsList( int fetchSize )
			throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#getResultsList(int)" ); //$NON-NLS-1$
		}

		// fetchSize is only the initial capacity here; a negative value makes the ArrayList
		// constructor throw IllegalArgumentException.
		ArrayList<ArrayList<Object>> resultsList = new ArrayList<ArrayList<Object>>( fetchSize );

		int i = 0;

		// The count is checked before next(), so a full batch takes no row from the queue that it
		// does not return.
		while ( i < fetchSize && next( ) )
		{
			// Each entry is the row list that next polled.
			resultsList.add( getDataRow( ) );
			i++;
		}

		return resultsList;
	}

	/**
	 * Any non-null value becomes its toString; only a stored null sets wasNull.
	 */
	public String getString( int index ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#getString(" + index + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Index is 1-based. An index outside the row, including the -1 that findColumn gives for
		// an unknown name, makes the list throw IndexOutOfBoundsException.
		Object value = getDataRow( ).get( index - 1 );

		if ( value == null )
		{
			lastWasNull = true;
			return null;
		}
		else
		{
			lastWasNull = false;
			return value.toString( );
		}
	}

	public String getString( String columnName ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#getString(" + columnName + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return getString( findColumn( columnName ) );
	}

	/**
	 * Accepts Integer, Boolean (true 1, false 0) and Double. Any other type returns 0 with wasNull
	 * true, as a null does.
	 */
	public int getInt( int index ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#getInt(" + index + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		Object value = getDataRow( ).get( index - 1 );

		if ( value == null )
		{
			lastWasNull = true;
		}
		else
		{
			lastWasNull = false;

			if ( value instanceof Integer )
			{
				return ( Integer ) value;
			}

			// Boolean can be converted to int for SQL.
			if ( value instanceof Boolean )
			{
				return ( ( Boolean ) value ) ? 1 : 0;
			}

			// Convert a double value to int, just in case....
			if ( value instanceof Double )
			{
				// intValue truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
				return ( ( Double ) value ).intValue( );
			}

			// A type with no conversion is reported as null.
			lastWasNull = true;
		}

		return 0;
	}

	public int getInt( String columnName ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#getInt(" + columnName + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return getInt( findColumn( columnName ) );
	}

	/**
	 * Accepts Double and Integer; anything else, like null, returns 0.0 with wasNull true.
	 */
	public double getDouble( int index ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#getDouble(" + index + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		Object value = getDataRow( ).get( index - 1 );

		if ( value == null )
		{
			lastWasNull = true;
		}
		else
		{
			lastWasNull = false;
			if ( value instanceof Double )
			{
				return ( Double ) value;
			}

			// Convert an integer to a double for SQL.
			if ( value instanceof Integer )
			{
				return ( ( Integer ) value ).doubleValue( );
			}

			lastWasNull = true;
		}

		return 0.0;
	}

	public double getDouble( String columnName ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#getDouble(" + columnName + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return getDouble( findColumn( columnName ) );
	}

	/**
	 * Only a BigDecimal is returned; a null or any other type gives null and sets wasNull.
	 */
	public BigDecimal getBigDecimal( int index ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#getBigDecimal(" + index + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		Object value = getDataRow( ).get( index - 1 );
		if ( value != null && value instanceof BigDecimal )
		{
			lastWasNull = false;
			return ( BigDecimal ) value;
		}

		lastWasNull = true;
		return null;
	}

	public BigDecimal getBigDecimal( String columnName ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#getBigDecimal(" + columnName + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return getBigDecimal( findColumn( columnName ) );
	}

	/**
	 * Converts to java.sql.Date from several date forms; a null or an unmatched type returns null
	 * with wasNull true.
	 */
	public Date getDate( int index ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#getDate(" + index + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		Object value = getDataRow( ).get( index - 1 );

		if ( value == null )
		{
			lastWasNull = true;
		}
		else
		{
			lastWasNull = false;

			// Checked first because java.sql.Date is a subclass of java.util.Date, so such a value
			// is returned as the same object.
			if ( value instanceof Date )
			{
				return ( Date ) value;
			}

			// Also catches Timestamp and other java.util.Date subclasses, copying their
			// millisecond value into a new java.sql.Date.
			if ( value instanceof java.util.Date )
			{
				return new Date( ( ( java.util.Date ) value ).getTime( ) );
			}

			if ( value instanceof Calendar )
			{
				return new Date( ( ( Calendar ) value ).getTimeInMillis( ) );
			}

			if ( value instanceof Long )
			{
				// A Long is taken as milliseconds since the epoch, as the java.sql.Date
				// constructor expects.
				return new Date( ( ( Long ) value ).longValue( ) );
			}

			lastWasNull = true;
		}

		return null;
	}

	public Date getDate( String columnName ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#getDate(" + columnName + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return getDate( findColumn( columnName ) );
	}

	/**
	 * Only a Time instance is returned; a null or any other type gives null and sets wasNull.
	 */
	public Time getTime( int index ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#getTime(" + index + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		Object value = getDataRow( ).get( index - 1 );
		if ( value != null && value instanceof Time )
		{
			lastWasNull = false;
			return ( Time ) value;
		}

		lastWasNull = true;
		return null;
	}

	public Time getTime( String columnName ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#getTime(" + columnName + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return getTime( findColumn( columnName ) );
	}

	/**
	 * Only a Timestamp is returned; a java.util.Date or Long here gives null with wasNull true.
	 */
	public Timestamp getTimestamp( int index ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#getTimestamp(" + index + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		Object value = getDataRow( ).get( index - 1 );
		if ( value != null && value instanceof Timestamp )
		{
			lastWasNull = false;
			return ( Timestamp ) value;
		}

		lastWasNull = true;
		return null;
	}

	public Timestamp getTimestamp( String columnName ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#getTimestamp(" + columnName + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return getTimestamp( findColumn( columnName ) );
	}

	public boolean getBoolean( int index ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#getBoolean(" + index + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		Object value = getDataRow( ).get( index - 1 );

		if ( value == null )
		{
			lastWasNull = true;
		}
		else
		{
			lastWasNull = false;

			if ( value instanceof Boolean )
			{
				return ( Boolean ) value;
			}

			if ( value instanceof Integer )
			{
				// Any non-zero Integer is true, e.g. 2 or -1.
				return ( ( Integer ) value ) != 0 ? true : false;
			}

			lastWasNull = true;
		}

		return false;
	}

	public boolean getBoolean( String columnName ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#getBoolean(" + columnName + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return getBoolean( findColumn( columnName ) );
	}

	/**
	 * Accepts an IBlob as is, an ArrayList of Byte, or a ByteArrayOutputStream; other types give
	 * null with wasNull true.
	 */
	public IBlob getBlob( int index ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#getBlob(" + index + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		Object value = getDataRow( ).get( index - 1 );

		if ( value == null )
		{
			lastWasNull = true;
		}
		else
		{
			lastWasNull = false;

			if ( value instanceof IBlob )
			{
				return ( IBlob ) value;
			}

			if ( value instanceof ArrayList< ? > )
			{
				try
				{
					// Generics are erased, so the cast cannot be checked here; a list holding
					// non-Byte elements fails in toArray with ArrayStoreException.
					return new Blob( ( ( ArrayList<Byte> ) value ).toArray( new Byte[ 0 ] ) );
				}
				catch ( ClassCastException | ArrayStoreException e )
				{
					// A list that does not hold only Byte values is reported as null.
					lastWasNull = true;
					return null;
				}
			}

			if ( value instanceof ByteArrayOutputStream )
			{
				// toByteArray copies the stream's bytes at this moment, so later writes to the
				// stream do not reach the Blob.
				return new Blob( ( ( ByteArrayOutputStream ) value ).toByteArray( ) );
			}

			lastWasNull = true;
		}

		return null;
	}

	public IBlob getBlob( String columnName ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#getBlob(" + columnName + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return getBlob( findColumn( columnName ) );
	}

	/**
	 * Accepts an IClob as is or wraps a String; other types give null with wasNull true.
	 */
	public IClob getClob( int index ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#getClob(" + index + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		Object value = getDataRow( ).get( index - 1 );

		if ( value == null )
		{
			lastWasNull = true;
		}
		else
		{
			lastWasNull = false;

			if ( value instanceof IClob )
			{
				return ( IClob ) value;
			}

			if ( value instanceof String )
			{
				return new Clob( ( String ) value );
			}

			lastWasNull = true;
		}

		return null;
	}

	public IClob getClob( String columnName ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#getClob(" + columnName + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return getClob( findColumn( columnName ) );
	}

	/**
	 * Returns the stored value unchanged, whatever its type.
	 */
	public Object getObject( int index ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#getObject(" + index + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		Object value = getDataRow( ).get( index - 1 );

		if ( value == null )
		{
			lastWasNull = true;
			return null;
		}
		else
		{
			lastWasNull = false;
			return value;
		}
	}

	/**
	 * Gets a column value by column name.
	 */
	public Object getObject( String columnName ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#getObject(" + columnName + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return getObject( findColumn( columnName ) );
	}

	/**
	 * Reflects only the most recent getter call, including calls where the type could not be
	 * converted.
	 */
	public boolean wasNull( ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#wasNull()" ); //$NON-NLS-1$
		}

		return lastWasNull;
	}

	/**
	 * Finds the column index given the column name.
	 * 
	 * @param columnName
	 * @return 1 based index of the column, or -1 if not found.
	 * @throws OdaException
	 */
	public int findColumn( String columnName ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSet#findColumn(" + columnName + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Needs the metadata to be set. Names are compared ignoring case and the first match wins,
		// so for duplicate names the lower index is returned.
		int cnt = resultSetMetaData.getColumnCount( );
		for ( int i = 1; i <= cnt; ++i )
		{
			if ( columnName.equalsIgnoreCase( resultSetMetaData.getColumnName( i ) ) )
			{
				return i;
			}
		}

		// With no match, the name-based getters pass -1 on and the row lookup throws.
		return -1;
	}

	/**
	 * Drops the queue and the metadata but keeps row, so finish and findColumn need setResults and
	 * setMetaData again before use.
	 */
	public void close( ) throws OdaException
	{
		getLogger( ).finest( "AbstractResultSet#close()" ); //$NON-NLS-1$

		results = null;
		resultSetMetaData = null;
	}

	public void setFetchSize( long size ) throws OdaException
	{
		// The cast keeps the low 32 bits, e.g. 4294967296L becomes 0, which means no limit.
		maxRows = (int) size;
	}

	/**
	 * Every log call in this class goes through the query's logger.
	 */
	public Logger getLogger( )
	{
		return query.getLogger( );
	}
}
