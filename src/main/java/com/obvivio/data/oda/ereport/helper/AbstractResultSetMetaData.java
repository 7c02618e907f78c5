package com.obvivio.data.oda.ereport.helper;

import com.obvivio.data.oda.ereport.helper.impl.ColumnDefinitionEx;
import com.obvivio.data.oda.ereport.helper.util.ODADataTypeHelper;
import com.ibm.icu.util.ULocale;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;

import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.util.logging.Level;
import org.eclipse.datatools.connectivity.oda.util.logging.Logger;

/**
 * Column descriptions for a result set, kept as a list of definitions that public accessors reach
 * by 1-based index.
 */
public abstract class AbstractResultSetMetaData implements IResultSetMetaData
{
	public static final String DEFAULT_NAME = "ResultSet0"; //$NON-NLS-1$

	// Part of the parent.
	private AbstractQuery query;

	// Name of the meta data
	private String name;

	private ArrayList<ColumnDefinitionEx> columns;

	private ODADataTypeHelper m_dataTypeHelper;

	public AbstractResultSetMetaData( AbstractQuery query )
	{
		this.query = query;
		// A null query skips the connection's locale and uses the default locale, but getLogger()
		// still needs a query, so most other methods fail without one.
		ULocale locale = query != null
				? query.getConnection( ).getLocale( )
				: null;
		if ( locale == null )
			locale = ULocale.getDefault( );
		m_dataTypeHelper = new ODADataTypeHelper( locale.toLocale( ) );
	}

	/**
	 * Returns the query given to the constructor; it may be null.
	 */
	public AbstractQuery getQuery( )
	{
		return query;
	}

	/**
	 * Built once in the constructor with the connection locale, or the default locale if none.
	 */
	protected ODADataTypeHelper getDataTypeHelper( )
	{
		return m_dataTypeHelper;
	}

	/**
	 * Returns the name of the meta data.
	 * 
	 * @return name of metadata
	 */
	public String getName( )
	{
		if ( name == null )
		{
			// Falls back to the fixed default name when none was set.
			return DEFAULT_NAME;
		}
		else
		{
			return name;
		}
	}

	public void setName( String name )
	{
		this.name = name;
	}

	/**
	 * Returns the number of columns in the ResultSet.
	 * 
	 * @return number of columns in the ResultSet
	 */
	public int getColumnCount( ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSetMetaData#getColumnCount()" ); //$NON-NLS-1$
		}

		// Throws until setColumns has supplied a list.
		return columns.size( );
	}

	/**
	 * Returns the name of the indexed column in the ResultSet.
	 * 
	 * @param index
	 *            index of column to retrieve name for. Index is 1 based.
	 * @return String name of column
	 */
	public String getColumnName( int index ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSetMetaData#getColumnName(" //$NON-NLS-1$
					+ index + ")" ); //$NON-NLS-1$
		}

		// The public metadata accessors take 1-based indexes and subtract one before reading the
		// list.
		return columns.get( index - 1 ).getName( );
	}

	/**
	 * Returns the label of the indexed column in the ResultSet.
	 * 
	 * @param index
	 *            index of column to retrieve name for. Index is 1 based.
	 * @return String label of column
	 */
	public String getColumnLabel( int index ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSetMetaData#getColumnLabel(" //$NON-NLS-1$
					+ index + ")" ); //$NON-NLS-1$
		}

		return columns.get( index - 1 ).getDisplayName( );
	}

	/**
	 * Returns the data type of the indexed column.
	 * 
	 * @param index
	 *            index of column to retrieve name for. Index is 1 based.
	 * @return The data type of the indexed column.
	 */
	public int getColumnType( int index ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSetMetaData#getColumnType(" //$NON-NLS-1$
					+ index + ")" ); //$NON-NLS-1$
		}

		return columns.get( index - 1 ).getDataType( );
	}

	/**
	 * Returns the ODA data type name of the indexed column.
	 * 
	 * @param index
	 *            index of column to retrieve name for. Index is 1 based.
	 * @return The ODA data type name of the indexed column.
	 */
	public String getColumnTypeName( int index ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSetMetaData#getColumnTypeName(" //$NON-NLS-1$
					+ index + ")" ); //$NON-NLS-1$
		}

		return columns.get( index - 1 ).getODADataType( ).getName( );
	}

	/**
	 * Returns the display length of the indexed column.
	 * 
	 * @param index
	 *            index of column to retrieve name for. Index is 1 based.
	 * @return The display length of the indexed column.
	 */
	public int getColumnDisplayLength( int index ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSetMetaData#getColumnDisplayLength(" //$NON-NLS-1$
					+ index + ")" ); //$NON-NLS-1$
		}

		return columns.get( index - 1 ).getDisplayLength( );
	}

	/**
	 * Returns the number of digits in the indexed column; always 0.
	 * 
	 * @param index
	 *            index of column to retrieve name for. Index is 1 based.
	 * @return 0
	 */
	public int getPrecision( int index ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSetMetaData#getPrecision(" //$NON-NLS-1$
					+ index + ")" ); //$NON-NLS-1$
		}

		// Precision and scale are not tracked; callers always get 0.
		return 0;
	}

	/**
	 * Returns the number of digits after the decimal point in the indexed
	 * column; always 0.
	 * 
	 * @param index
	 *            index of column to retrieve name for. Index is 1 based.
	 * @return 0
	 */
	public int getScale( int index ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSetMetaData#getScale(" + index //$NON-NLS-1$
					+ ")" ); //$NON-NLS-1$
		}

		return 0;
	}

	/**
	 * Returns whether the indexed column can contain nulls or not.
	 * 
	 * @param index
	 *            index of column to retrieve name for. Index is 1 based.
	 * @return always ResultSetMetaData.columnNullableUnknown
	 */
	public int isNullable( int index ) throws OdaException
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSetMetaData#isNullable(" //$NON-NLS-1$
					+ index + ")" ); //$NON-NLS-1$
		}

		return ResultSetMetaData.columnNullableUnknown;
	}

	/**
	 * Unlike the accessors above, this takes a 0-based index straight into the list.
	 */
	public ColumnDefinitionEx getColumn( int index )
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSetMetaData#getColumn(" //$NON-NLS-1$
					+ index + ")" ); //$NON-NLS-1$
		}

		return columns.get( index );
	}

	/**
	 * Index is 0-based, as in getColumn; converts the text value for that column with the
	 * locale-aware helper.
	 */
	public Object getODADataTypedValue( int index, String sValue )
	{
		return getDataTypeHelper( ).getODADataTypedValue( columns.get( index ),
				sValue );
	}

	public String toString( )
	{
		StringBuffer buf = new StringBuffer( );
		for ( int i = 0; i < columns.size( ); i++ )
		{
			buf.append( columns.get( i ).getName( ) );
			if ( i < columns.size( ) - 1 )
			{
				buf.append( ", " ); //$NON-NLS-1$
			}
		}
		return buf.toString( );
	}

	/**
	 * Returns the held list itself, so changes made through it are seen by this metadata.
	 */
	public ArrayList<ColumnDefinitionEx> getColumns( )
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSetMetaData#getColumns()" ); //$NON-NLS-1$
		}

		return columns;
	}

	public void setColumns( ArrayList<ColumnDefinitionEx> columns )
	{
		if ( getLogger( ).isLoggable( Level.FINEST_LEVEL ) )
		{
			getLogger( ).finest( "AbstractResultSetMetaData#setColumns(ArrayList)" ); //$NON-NLS-1$
		}

		this.columns = columns;
	}

	public Logger getLogger( )
	{
		return query.getLogger( );
	}
}
