package com.obvivio.data.oda.ereport.helper;

import org.eclipse.datatools.connectivity.oda.IDataSetMetaData;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.util.logging.Logger;

/**
 * Provides the abstract implementation of the metadata about a data set defined for a report.
 * 
 */
public abstract class AbstractDataSetMetaData implements IDataSetMetaData {

	private AbstractConnection m_connection;
	
	/** 
	 * Constructor. Constructs an instance of this class with the given parent connection instance. 
	 */
	public AbstractDataSetMetaData( AbstractConnection connection )
	{
		// Stored without a null check, but getLogger() dereferences it.
		m_connection = connection;
	}
	
	/**
	 * Returns the parent connection instance of this metadata instance. 
	 */
	public AbstractConnection getConnection() throws OdaException
	{
		return m_connection;
	}

	/* 
	 * @see org.eclipse.datatools.connectivity.oda.IDataSetMetaData#getDataSourceObjects(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public IResultSet getDataSourceObjects(String catalog, String schema,
			String objectNamePattern, String objectTypePattern)
			throws OdaException {
		// This throws an unchecked UnsupportedOperationException rather than the declared
		// OdaException, so callers that catch only OdaException will not catch it.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Returns the SQL State type of this driver. 
	 * 
	 * @return an integer representing the XOpen SQL state type by default.
	 * 
	 * @throws OdaException
	 */
	public int getSQLStateType() throws OdaException
	{
		// Uses the XOpen constant from java.sql.DatabaseMetaData rather than the SQL:2003 one.
		return java.sql.DatabaseMetaData.sqlStateXOpen;
	}
	
	/**
	 * Returns false by default.
	 * 
	 * @return False.
	 * 
	 * @throws OdaException
	 */
	public boolean supportsMultipleOpenResults() throws OdaException
	{
		// Every capability flag defaults to false: one result set per query, no named results, and
		// no parameters. A subclass that accepts parameters needs to override the matching flags.
		return false;
	}
	
	/**
	 * Returns false by default.
	 * 
	 * @return False.
	 * 
	 * @throws OdaException
	 */
	public boolean supportsMultipleResultSets() throws OdaException
	{
		return false;
	}
	
	/**
	 * Returns false by default.
	 * 
	 * @return False.
	 * 
	 * @throws OdaException
	 */
	public boolean supportsNamedResultSets() throws OdaException{
		return false;
	}
	
	/**
	 * Returns false by default.
	 * 
	 * @return False.
	 * 
	 * @throws OdaException
	 */
	public boolean supportsNamedParameters() throws OdaException
	{
		return false;
	}
	
	/**
	 * Returns false by default.
	 * 
	 * @return False.
	 * 
	 * @throws OdaException
	 */
	public boolean supportsInParameters() throws OdaException
	{
		return false;
	}
	
	/**
	 * Returns false by default.
	 * 
	 * @return False.
	 * 
	 * @throws OdaException
	 */
	public boolean supportsOutParameters() throws OdaException
	{
		return false;
	}
	
	/**
	 * The default implementation returns sortModeNone.
	 * It indicates that the result set supports no sorting.
	 */
	public int getSortMode()
	{
		return sortModeNone;
	}
	
 	/**
	 * Returns the Logger of the parent connection.
	 * @return Logger
	 */
	public Logger getLogger(){
		return m_connection.getLogger();
	}
}
