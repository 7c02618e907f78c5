package com.obvivio.data.oda.ereport.helper;

import com.obvivio.data.oda.ereport.helper.impl.ParameterDefinitionEx;
import com.obvivio.data.oda.ereport.helper.impl.ParameterMetaData;
import com.obvivio.data.oda.ereport.helper.util.StringHelper;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.IParameterMetaData;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.SortSpec;
import org.eclipse.datatools.connectivity.oda.spec.QuerySpecification;
import org.eclipse.datatools.connectivity.oda.util.logging.Logger;

/**
 * Base implementation of IQuery for an ODA runtime driver. <br>
 * Keeps the command string, the data set properties, the parameter values
 * and the prepared result set metadata; subclasses implement
 * {@link #prepare(String)} and {@link #executeQuery()}.
 */
public abstract class AbstractQuery implements IQuery
{

	private AbstractConnection connection;
	private Properties dsProperties;
	private Object appContext;
	/**
	 * Returned only while the prepared flag is true; a subclass's prepare must call
	 * setPrepared(true) or getMetaData stays null.
	 */
	private AbstractResultSetMetaData rsMetaData = null;
	private AbstractResultSet resultSet = null;
	/**
	 * Null until prepareReset or setParametersMap runs; every parameter getter and setter below
	 * dereferences it.
	 */
	private AbstractParameterMetaData paramMetaData = null;
	/**
	 * Holds the trimmed query text, and after determineSubstitutedCommandString the text with
	 * parameter values in place.
	 */
	private String commandString = "";
	/**
	 * Stored and returned only; nothing in this class limits rows by it.
	 */
	private int maxRows = 0;
	private boolean prepared = false;
	
	/**
	 * Constructor
	 * @param conn The AbstractConnection object
	 */
	public AbstractQuery( AbstractConnection conn )
	{
		// Must not be null: getLogger goes through it, and nearly every method logs first.
		this.connection = conn;
	}
	
	
	/**
	 * 
	 * @return The connection object
	 */
	public AbstractConnection getConnection()
	{
		return connection;
	}

	/**
	 * Prepares the specified query text for subsequent execution.
     * @param queryText A query text string.
     * @exception OdaException if an error occurs.
	 */
	public abstract void prepare( String queryText ) throws OdaException;
	
	/**
	 * Executes the prepared query with the parameters and returns a result set.
	 * @exception OdaException if an error occurs.
	 */
	public abstract IResultSet executeQuery() throws OdaException;
	
	/**
	 * Resets the previous prepared metadata, resultset, parameters, parameter
	 * metadata, and reset command string.
	 * @param queryText A query text string.
	 */
	public void prepareReset( String queryText )
	{
		setPrepared( false );
		setMetaData( null );
		setResultSet( null );
		// Dropping the parameter metadata before setting a null map makes setParametersMap build a
		// fresh ParameterMetaData instead of emptying the old one's map; swapping these two lines
		// would leave paramMetaData null.
		setParameterMetaData( null );
		setParametersMap( null );
		// A null queryText throws NullPointerException here, after all the state above has already
		// been cleared.
		setCommandString( queryText.trim( ) );
	}

	/**
	 * Returns true if already prepared
	 * @return true if prepared
	 */
	public boolean isPrepared()
	{
		return prepared;
	}


	/**
	 * Sets the prepared status.
	 * @param status true|false
	 */
	public void setPrepared(boolean status)
	{
		this.prepared = status;
	}


	/**
	 * Implementation of org.eclipse.datatools.connectivity.oda.IQuery.
	 * Sets the 'application context' to this this driver by the driver's consumer.
	 * This implementation saves the specified 'context' in its member field and does not use it.
	 */
	public void setAppContext( Object context )
	{
		this.appContext = context;
	}
	

	/**
	 * Gets the 'application context' set by the driver's consumer.
	 * @return 'application context' Object; or null if not set.
	 */
	public Object getAppContext()
	{
		return this.appContext;
	}

	/**
	 * Method that gets the MetaData set by the prepare method.
	 * @return metadata The prepared IResultSetMetaData, or null if not prepared
	 */
	public IResultSetMetaData getMetaData() throws OdaException
	{
		getLogger().finest("AbstractQuery#getMetaData");
		//Check if the result set has been prepared
		if ( ! isPrepared( ) )
		{
			return null;
		}
		
		return rsMetaData;
	}
	

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#getMetaData(java.lang.String)
	 * @param queryText A query text string.
     */
	public IResultSetMetaData getMetaData(String queryText) throws OdaException
	{
		getLogger().finest("AbstractQuery#getMetaData(<Command String>)");
		getLogger().finer("Command String: " + queryText);
		// Prepares queryText first, so the metadata returned belongs to this text and not to an
		// earlier prepare.
		prepare( queryText );
		return getMetaData( );
	}
	
	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#executeQuery(java.lang.String)
	 * @param queryText A query text string.
     */
	public IResultSet executeQuery(String queryText) throws OdaException
	{
		getLogger().finest("AbstractQuery#executeQuery(<Command String)");
		getLogger().finer("Command String: " + queryText);
		prepare( queryText );
		return executeQuery( );
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#execute()
	 */
	public boolean execute() throws OdaException
	{
		getLogger().finest("AbstractQuery#execute()");
		// Runs nothing; rows come only from executeQuery.
		return false;
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#execute(java.lang.String)
	 * @param queryText A query Text string.
	 */
	public boolean execute(String queryText) throws OdaException
	{
		getLogger().finest("AbstractQuery#execute(<Command String>");
		getLogger().finer("Command String: " + queryText);
		// Neither prepares nor runs queryText.
		return false;
	}

	/**
	 * Gets the ResultSet
	 * @return result returns the result set, or null if none is set
	 */
	public IResultSet getResultSet() throws OdaException
	{
		getLogger().finest("AbstractQuery#getResultSet()");
		return resultSet;
	}

	/**
	 * Sets the ResultSet 
	 * @param resultSet 
	 */
	public void setResultSet(AbstractResultSet resultSet)
	{
		getLogger().finest("AbstractQuery#setResultSet()");
		this.resultSet = resultSet;
	}

	/** @throws OdaException */
	public void close() throws OdaException
	{
		getLogger().finest("AbstractQuery#close()");
	}

	/**
	 * Sets Fetch Size
	 * @param size fetch size limit
	 */
	public void setFetchSize( long size ) throws OdaException
	{
		//Do Nothing
	}

	/**
	 * @return always 0
	 */
	public long getFetchSize() throws OdaException
	{
		return 0;
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#setMaxRows(int)
	 */
	public void setMaxRows(int max) throws OdaException
	{
		getLogger().finer("AbstractQuery#setMaxRows(" + max + ")");
		this.maxRows = max;
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#getMaxRows()
	 */
	public int getMaxRows() throws OdaException
	{
		getLogger().finer("AbstractQuery#getMaxRows()");
		return maxRows;
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#getMoreResults()
	 * @return always false
	 */
	public boolean getMoreResults() throws OdaException
	{
		getLogger().finer("AbstractQuery#getMoreResults()");
		return false;
	}


	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#findInParameter(java.lang.String)
	 * @param name The parameter's name as declared in the query command string
	 * @return The parameter position in the map
	 */
	public int findInParameter(String name) throws OdaException
	{
		getLogger().finest("AbstractQuery#findInParameter(" + name + ")");
		// Requires parameter metadata from prepareReset or setParametersMap; before that
		// paramMetaData is null and this throws NullPointerException.
		return paramMetaData.findPosition( name );
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#getParameterType(java.lang.String)
	 * @param name The parameter's name as declared in the query command string
	 * @return The parameter's data type code
	 */
	public int getParameterType(String name) throws OdaException
	{
		getLogger().finest("AbstractQuery#getParameterType(" + name + ")");
		return paramMetaData.getParameterType( name );
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#getParameterType(int)
	 */
	public int getParameterType(int index) throws OdaException
	{
		getLogger().finest("AbstractQuery#getParameterType(" + index + ")");
		return paramMetaData.getParameterType( index );
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#getParameterMetaData()
	 * @return A ParameterMetaData object that implements the IParameterMetaData 
	 * interface
	 */
	public IParameterMetaData getParameterMetaData() throws OdaException
	{
		getLogger().finest("AbstractQuery#getParameterMetaData()");
		return paramMetaData;
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#setInt(java.lang.String, int)
	 * @param parameterName A String that specifies the parameter name
	 * @param value An Integer that specifies the parameter value   
	 */
	public void setInt(String parameterName, int value) throws OdaException
	{
		getLogger().finer("AbstractQuery#setInt(" + parameterName + ", " + value);
		setParameterValue( parameterName, value );
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#setInt(int, int)
	 */
	public void setInt(int parameterId, int value) throws OdaException
	{
		getLogger().finer("AbstractQuery#setInt(" + parameterId + ", " + value);
		// The position is turned into the parameter key, so both overloads store under the same
		// upper-cased name in setParameterValue.
		setInt(paramMetaData.findParameterKey( parameterId ), value);
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#setDouble(java.lang.String, double)
	 */
	public void setDouble(String parameterName, double value) throws OdaException
	{
		getLogger().finer("AbstractQuery#setDouble(" + parameterName + ", " + value);
		setParameterValue( parameterName, value );
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#setDouble(int, double)
	 */
	public void setDouble(int parameterId, double value) throws OdaException
	{
		getLogger().finer("AbstractQuery#setDouble(" + parameterId + ", " + value);
		setDouble(paramMetaData.findParameterKey( parameterId ), value);
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#setBigDecimal(java.lang.String, java.math.BigDecimal)
	 */
	public void setBigDecimal(String parameterName, BigDecimal value) throws OdaException
	{
		getLogger().fine("AbstractQuery#setBigDecimal(" + parameterName + ", " + value);
		setParameterValue( parameterName, value );
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#setBigDecimal(int, java.math.BigDecimal)
	 */
	public void setBigDecimal(int parameterId, BigDecimal value) throws OdaException
	{
		getLogger().finer("AbstractQuery#setBigDecimal(" + parameterId + ", " + value);
		setBigDecimal(paramMetaData.findParameterKey( parameterId ), value);
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#setString(java.lang.String, java.lang.String)
	 */
	public void setString(String parameterName, String value) throws OdaException
	{
		getLogger().finer("AbstractQuery#setString(" + parameterName + ", " + value);
		setParameterValue( parameterName, value );
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#setString(int, java.lang.String)
	 */
	public void setString(int parameterId, String value) throws OdaException
	{
		getLogger().finer("AbstractQuery#setString(" + parameterId + ", " + value);
		setString(paramMetaData.findParameterKey( parameterId ), value);
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#setDate(java.lang.String, java.sql.Date)
	 */
	public void setDate(String parameterName, Date value) throws OdaException
	{
		getLogger().finer("AbstractQuery#setDate(" + parameterName + ", " + value);
		setParameterValue( parameterName, value );
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#setDate(int, java.sql.Date)
	 */
	public void setDate(int parameterId, Date value) throws OdaException
	{
		getLogger().finer("AbstractQuery#setDate(" + parameterId + ", " + value);
		setDate(paramMetaData.findParameterKey( parameterId ), value);
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#setTime(java.lang.String, java.sql.Time)
	 */
	public void setTime(String parameterName, Time value) throws OdaException
	{
		getLogger().finer("AbstractQuery#setTime(" + parameterName + ", " + value);
		setParameterValue( parameterName, value );
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#setTime(int, java.sql.Time)
	 */
	public void setTime(int parameterId, Time value) throws OdaException
	{
		getLogger().finer("AbstractQuery#setTime(" + parameterId + ", " + value);
		setTime(paramMetaData.findParameterKey( parameterId ), value);
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#setTimestamp(java.lang.String, java.sql.Timestamp)
	 */
	public void setTimestamp(String parameterName, Timestamp value) throws OdaException
	{
		getLogger().finer("AbstractQuery#setTimestamp(" + parameterName + ", " + value);
		setParameterValue( parameterName, value );
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#setTimestamp(int, java.sql.Timestamp)
	 */
	public void setTimestamp(int parameterId, Timestamp value) throws OdaException
	{
		getLogger().finer("AbstractQuery#setTimestamp(" + parameterId + ", " + value);
		setTimestamp(paramMetaData.findParameterKey( parameterId ), value);
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#setBoolean(java.lang.String, boolean)
	 */
	public void setBoolean(String parameterName, boolean value) throws OdaException
	{
		getLogger().finer("AbstractQuery#setBoolean(" + parameterName + ", " + value);
		setParameterValue( parameterName, value );
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#setBoolean(int, boolean)
	 */
	public void setBoolean(int parameterId, boolean value) throws OdaException
	{
		getLogger().finer("AbstractQuery#setBoolean(" + parameterId + ", " + value);
		setBoolean(paramMetaData.findParameterKey( parameterId ), value);
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#setObject(java.lang.String, java.lang.Object)
	 */
	public void setObject(String parameterName, Object value) throws OdaException
	{
		getLogger().finer("AbstractQuery#setObject(" + parameterName + ", " + value);
		setParameterValue( parameterName, value );
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#setObject(int, java.lang.Object)
	 */
	public void setObject(int parameterId, Object value) throws OdaException
	{
		getLogger().finer("AbstractQuery#setObject(" + parameterId + ", " + value);
		setObject(paramMetaData.findParameterKey( parameterId ), value);
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#setNull(java.lang.String)
	 */
	public void setNull(String parameterName) throws OdaException
	{
		getLogger().finer("AbstractQuery#setNull(" + parameterName + ")");
		// A null value clears both the string and the object value of the parameter.
		setParameterValue( parameterName, null );
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#setNull(int)
	 */
	public void setNull(int parameterId) throws OdaException
	{
		getLogger().finer("AbstractQuery#setNull(" + parameterId + ", "); 
		setNull(paramMetaData.findParameterKey( parameterId ) );
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#setProperty(java.lang.String, java.lang.String)
	 */
	public void setProperty(String name, String dataValue) throws OdaException
	{
		getLogger().finer("AbstractQuery#setProperty(" + name + ", " + dataValue + ")");
		if ( dsProperties == null )
			dsProperties = new Properties( );

		// Properties is a Hashtable and rejects null values, so null is stored as an empty string;
		// getProperty then returns "" rather than its default.
		if ( dataValue == null )
		{
			dataValue = "";
		}

		dsProperties.put( name, dataValue );
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#setPropertyInfo(java.util.Properties)
	 */
	public void setPropertyInfo(Properties prop) throws OdaException
	{
		getLogger().finest("AbstractQuery#setPropertyInfo()");
		if ( dsProperties == null )
			dsProperties = new Properties( );

		if ( prop != null )
		{
			getLogger().finer(prop.toString());
			// Merges: keys in prop overwrite existing ones, other keys stay. Only prop's own
			// entries are copied, not its defaults.
			dsProperties.putAll( prop );
		}
	}

	/**
	 * Gets vendor properties of the dataset
	 * @param propertyName 
	 * @return a String object
	 */
	public String getProperty( String propertyName )
	{
		// An absent property and an empty one both come back as "".
		return getProperty( propertyName, "" );
	}
	
	/**
	 * @see #getProperty(String)
	 * @param propertyName the vendor property name
	 * @param def default value of to be returned when property is not found.
	 * @return a String object
	 */
	public String getProperty( String propertyName, String def )
	{
		// No property was ever set, so every lookup falls back to def.
		if ( dsProperties == null )
			return def;
		
		String result = dsProperties.getProperty( propertyName );

		if ( result == null )
		{
			return def;
		}
		return result;
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#setSortSpec(org.eclipse.datatools.connectivity.oda.SortSpec)
	 */
	public void setSortSpec(SortSpec sortBy) throws OdaException
	{
		getLogger().finest("AbstractQuery#setSortSpec()");
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#getSortSpec()
	 */
	public SortSpec getSortSpec() throws OdaException
	{
		getLogger().finest("AbstractQuery#getSortSpec()");
		return null;
	}

	/**
	 * Not supported.
	 * @param querySpec 
	 * @throws OdaException 
	 * @throws UnsupportedOperationException always
	 */
	public void setSpecification(QuerySpecification querySpec)
			throws OdaException, UnsupportedOperationException
	{
		throw new UnsupportedOperationException( );
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#getSpecification()
	 */
	public QuerySpecification getSpecification()
	{
		return null;
	}

	/**
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#getEffectiveQueryText()
	 */
	public String getEffectiveQueryText()
	{
		// Returns the substituted text once determineSubstitutedCommandString has run, otherwise
		// the trimmed text given to prepareReset.
		return commandString;
	}

	/**
	 * Not supported.
	 * @throws OdaException 
	 * @throws UnsupportedOperationException always
	 * @see org.eclipse.datatools.connectivity.oda.IQuery#cancel()
	 */
	public void cancel() throws OdaException, UnsupportedOperationException
	{
		throw new UnsupportedOperationException( );
	}
	
	/**
	 * helper method
	 * 
	 * @param name
	 * 			String name of the parameter
	 * @param value
	 * 			Object value of the parameter
	 */
	public void setParameterValue( String name, Object value )
	{
		getLogger().finer("AbstractQuery#setParameterValue(" + name + ", " + value);
		// Upper-casing makes names case-insensitive: "custId" and "CUSTID" share one entry. A null
		// name throws NullPointerException.
		name = name.toUpperCase( );
		ParameterDefinitionEx param;
		// Requires a parameter map; with no metadata or a null map this throws
		// NullPointerException.
		LinkedHashMap<String, ParameterDefinitionEx> parameterMap = paramMetaData.getParametersMap( );
		
		if ( parameterMap.containsKey( name ) )
		{
			getLogger().finest("Parameter exists in map");
			param = parameterMap.get( name );
		}
		else
		{
			getLogger().finest("Parameter does not exists in map");
			// An unknown name is still accepted: a new definition is added at the end of the map's
			// insertion order.
			param = new ParameterDefinitionEx( getLogger() );
		}
		
		if ( value == null )
		{
			param.setValue( null );
		}
		else
		{
			// The text form is what gets substituted into the command string, e.g. a java.sql.Date
			// gives "2001-02-03" and a Double 1.5 gives "1.5".
			param.setValue( value.toString() );
		}
		// The original object is kept alongside the text for consumers that need the typed value.
		param.setObjectValue( value );
		// Re-putting an existing key keeps its position in the LinkedHashMap, so parameter
		// positions don't shift.
		parameterMap.put( name, param );
	}
	
	public void setMetaData( AbstractResultSetMetaData rsMetaData )
	{
		this.rsMetaData = rsMetaData;
	}
	
	public void setParameterMetaData( AbstractParameterMetaData paramMetaData )
	{
		this.paramMetaData = paramMetaData;
	}
	
	public LinkedHashMap<String, ParameterDefinitionEx> getParametersMap()
	{
		// Returns null, not an empty map, when there is no metadata or map; callers must check.
		if ( paramMetaData == null || paramMetaData.getParametersMap() == null )
			return null;
		
		return paramMetaData.getParametersMap();
	}
	
	public void setParametersMap( LinkedHashMap<String, ParameterDefinitionEx> parametersMap )
	{
		// Creates the metadata on first use; afterwards the same metadata object is kept and only
		// its map is replaced.
		if ( paramMetaData == null )
			paramMetaData = new ParameterMetaData( this, parametersMap );
		else
			paramMetaData.setParametersMap( parametersMap );
	}
	
	public String getCommandString()
	{
		return commandString;
	}
	
	public void setCommandString( String queryText )
	{
		commandString = queryText;
	}
	
	
	/**
	 * Replaces the parameter names in the command string by their values
	 * and stores the result as the new command string.
	 */
	public void determineSubstitutedCommandString( char prepareChar,
			char[] escapeChars )
	{
		getLogger().finest("AbstractQuery#determineSubstitutedCommandString()");
		// Keyed by the upper-cased parameter names; an unset parameter maps to null.
		Map<String, String> paramValues = new HashMap<String, String>( );
		Map.Entry<String, ParameterDefinitionEx> entryParams;
		String subsCommandString;

		// With no parameter map, getParametersMap returns null and this throws
		// NullPointerException.
		for ( Iterator<Map.Entry<String, ParameterDefinitionEx>> iter = getParametersMap()
				.entrySet().iterator( ); iter.hasNext( ); )
		{
			entryParams = iter.next( );
			ParameterDefinitionEx paramValue = entryParams.getValue( );
			paramValues.put( entryParams.getKey( ), paramValue
					.getValue( ) );
		}

		subsCommandString = StringHelper.substituteUnquotedWordsByName(
				getCommandString(), prepareChar, escapeChars, paramValues );
		
		getLogger().finer("Command String: " + subsCommandString);
		// Overwrites the command string, so a second call substitutes into already substituted
		// text; only prepareReset sets a fresh text.
		setCommandString( subsCommandString );
	}
	
	/**
	 * Clears the values of the IN parameters in the parameter map.
	 * 
	 * @throws OdaException 
	 */
	public void clearInParameters( ) throws OdaException
	{
		// With no map there is nothing to clear.
		if ( getParametersMap( ) == null )
			return;

		Map.Entry<String, ParameterDefinitionEx> entryParams;
		ParameterDefinitionEx parameterDef;

		for ( Iterator<Map.Entry<String, ParameterDefinitionEx>> iter = getParametersMap( )
				.entrySet( ).iterator( ); iter.hasNext( ); )
		{
			entryParams = iter.next( );
			parameterDef = entryParams.getValue( );

			// Entries stay in the map, so names and positions survive; only the values are
			// dropped.
			parameterDef.setValue( null );
			parameterDef.setObjectValue( null );
		}
	}
	
	
	
	/**
	 * @return the logger of the connection
	 */
	public Logger getLogger()
	{
		return connection.getLogger();
	}
}
