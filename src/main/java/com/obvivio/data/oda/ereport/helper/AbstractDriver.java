package com.obvivio.data.oda.ereport.helper;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDriver;
import org.eclipse.datatools.connectivity.oda.LogConfiguration;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.util.logging.LogManager;
import org.eclipse.datatools.connectivity.oda.util.logging.Logger;

/**
 * Provides the abstract implementation of a data source extension driver
 */
public abstract class AbstractDriver implements IDriver {

	/**
	 * Only stored and returned by getAppContext; nothing in this class reads it.
	 */
	private Object m_appContext;

	/*
	 * Returns the id of the data source extension of this driver.
	 * It is also used as the name of the logger configured by
	 * setLogConfiguration.
	 * 
	 * @return String    data source extension id for this implementation
	 */
	protected abstract String getDataSourceId();

	/**
	 *  Gets the Logger being used for logging.
	 */	
	protected abstract Logger getLogger();

    /**
     * Returns the connection instance of a requested Connection implementation class.
     * @see org.eclipse.datatools.connectivity.oda.IDriver#getConnection(java.lang.String)
     */
	public abstract IConnection getConnection( String connectionClass )
	    throws OdaException;
	
	/**
	 * Default implementation return unlimited connections. Subclass should override this default implementation if necessary.
	 * @see org.eclipse.datatools.connectivity.oda.IDriver#getMaxConnections()
	 */
	public int getMaxConnections() throws OdaException
	{
		// 0 means no limit on connections, the same convention getMaxQueries uses in
		// AbstractConnection.
		return 0;
	}

	/* 
	 * @see org.eclipse.datatools.connectivity.oda.IDriver#setAppContext(java.lang.Object)
	 */
	public void setAppContext( Object context ) throws OdaException
	{
		m_appContext = context;
	}

    /**
     * Gets this driver's appContext reference. 
     * 
     * @return Object    The appContext that has been set to this driver
     */
    public Object getAppContext()
    {
        return m_appContext;
    }
	
    /**
	 * Sets up the configuration parameters by LogConfiguration to the Logger of this driver.
	 * It relies on getDataSourceId() for the logger name.
     */
	public void setLogConfiguration( LogConfiguration logConfig )
            throws OdaException
    {
		// The returned Logger is discarded here. The configuration only reaches a subclass whose
		// getLogger() asks LogManager for the same getDataSourceId() name.
		LogManager.getLogger( getDataSourceId(), 
							  logConfig.getLogLevel(), 
							  logConfig.getLogDirectory(), 
							  logConfig.getLogPrefix(), 
							  logConfig.getFormatterClassName() );
    }

}
