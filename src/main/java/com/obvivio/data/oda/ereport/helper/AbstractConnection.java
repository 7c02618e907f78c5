package com.obvivio.data.oda.ereport.helper;

import com.obvivio.data.oda.ereport.nls.Messages;
import com.ibm.icu.util.ULocale;

import java.util.HashMap;
import java.util.Properties;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDataSetMetaData;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.util.logging.Logger;

/**
 * Provides the abstract implementation of a connection to a data source.
 * 
 */
public abstract class AbstractConnection implements IConnection {
	/**
	 * Stays false until the subclass's open() calls setOpened(true).
	 */
	private boolean m_isOpen = false;
	private AbstractDriver m_driver;
	protected Properties m_connProperties;
	private Object m_appContext; // optional
	private ULocale m_locale;
	
	/**
	 * Constructor. Constructs an instance of this class with the given parent driver instance.
	 */
	public AbstractConnection( AbstractDriver driver )
	{
		m_driver = driver;
	}
	
	/**
	 * Gets the parent driver that generated this Connection object
	 * @return AbstractDriver
	 */
	protected AbstractDriver getDriver()
	{
		return m_driver;
	}
	
	/**
	 * Stores the connection properties and calls open(). You must implement the method
	 * open() in your subclass!
	 * @see org.eclipse.datatools.connectivity.oda.IConnection#open(java.util.Properties)
	 */
	public void open( Properties connProperties ) throws OdaException
	{
		// Reset first so that an open() which throws, or never calls setOpened, leaves the
		// connection reported as closed. Properties are stored before open() so the subclass can
		// read them through getProperty.
		m_isOpen = false;
		m_connProperties = connProperties;
		open();
	}

	/*
	 * Opens a connection to the data source, using the 
	 * connection properties that were specified in a prior 
	 * call to this Connection instance's open(Properties) method.
	 */
	public abstract void open() throws OdaException;

	/**
	 *  Closes this Connection and its underlying physical connection to the data source.
	 */
	public abstract void close();
	
	/**
	 * Gets the maximum number of IQuery objects that can be concurrently active on this connection.
	 * @return A value of 0 indicates to driver that the max active queries is unlimited. The default implementation returns 0.
	 */
	public int getMaxQueries() throws OdaException
	{
		return 0;  // unlimited
	}

    /**
     * Returns null.
     * @return null
     */
    public Throwable getConnectException(){
    	return null;
    }

	/* 
	 * @see org.eclipse.datatools.connectivity.oda.IConnection#getMetaData(java.lang.String)
	 */
	public abstract IDataSetMetaData getMetaData(String dataSetType)
			throws OdaException;

	/* 
	 * @see org.eclipse.datatools.connectivity.oda.IConnection#newQuery(java.lang.String)
	 */
	public abstract IQuery newQuery(String dataSetType)
			throws OdaException;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IConnection#isOpen()
	 */
	public boolean isOpen() {
		return m_isOpen;
	}
	
	/**
	 * Sets the open status of this connection.
	 * This method should be called at the end of any implementation of 
	 * open() method, with the param set accordingly depending on 
	 * whether the open attempt is successful. 
	 * @param isOpen    open status of this connection
	 */
	public void setOpened( boolean isOpen )
	{
		m_isOpen = isOpen;
	}
	
    /**
     * The default implementation provides no connection profile.
     * @return null
     */
	public IConnectionProfile getConnectionProfile() {
		return null;
	}
	/**
	 * The default implementation provides no raw connection.
	 * @return null
	 */
	public Object getRawConnection() {
		return null;
	}
	/* 
	 * @see org.eclipse.datatools.connectivity.oda.IConnection#setAppContext(java.lang.Object)
	 */
	public void setAppContext(Object context) throws OdaException {
		m_appContext = context;
	}
	
    /**
     * Gets the appcontext object of this connection
     * @return the appcontext object of this connection
     */
	public Object getAppContext() {
		return m_appContext;
	}
		
    /**
     * Gets the appcontext map of this connection
     * @return HashMap if appcontext is a HashMap, else returns a new HashMap
     */
	public HashMap<String,Object> getAppContextMap(){
		// Only a HashMap app context is returned as the live object, so puts into it change the
		// context. For any other type, including null, the returned map is detached and writes to
		// it are lost.
		if(m_appContext instanceof HashMap)
			return (HashMap<String,Object>) m_appContext;
		else
			return new HashMap<String,Object>();
	}
	
	/**
	 * Gets the value of a specific connection property.
	 * @param propName	name of the property to get
	 * @return value of the specified property; returns empty string if it's unset
	 */
	public String getProperty( String propName )
	{
		// An unset property reads as "", so callers cannot tell unset apart from explicitly empty.
		return getProperty( propName, "" ); //$NON-NLS-1$
	}
	
	/**
	 * Gets the value of the specified property of this connection; if the
	 * specified property does not exist or is unset, returns the specified defaultValue. 
	 * @param propName
	 * @param defaultValue
	 * @return value of the specified property
	 */
	public String getProperty( String propName, String defaultValue )
	{
		if( m_connProperties == null )
			return defaultValue;	// probably being called before successful open()
		return m_connProperties.getProperty( propName, defaultValue );
	}
	
	/**
	 * Returns the Properties of this connection
	 * @return Properties of this connection; may be null if probably called before successful open()
	 */
	public Properties getProperties()
	{
		return m_connProperties;
	}
	
	/**
	 * The default implementation throws an OdaException.
	 */
	public void commit() throws OdaException
	{
		// Connections are non-transactional by default. A subclass that supports transactions has
		// to override both commit and rollback.
		throw new OdaException( Messages.abstractConnection_noCommit );
	}

	/**
	 * The default implementation throws an OdaException.
	 */
	public void rollback() throws OdaException
	{
		throw new OdaException( Messages.abstractConnection_noRollback );
	}

	/**
	 * {@inheritDoc}
	 */
	public ULocale getLocale(){
	   // Null until setLocale is called.
	   return m_locale;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setLocale(ULocale locale) throws OdaException{
	    m_locale = locale;
	}
	
 	/**
	 * Returns the Logger of the parent driver.
	 * @return Logger
	 */
	public Logger getLogger(){
		// Requires a non-null driver; the constructor does not check for one.
		return m_driver.getLogger();
	}
}
