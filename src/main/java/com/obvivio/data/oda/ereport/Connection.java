/*
 * Opens a session with a report server for ODA queries and keeps it until close. open() calls the
 * private connect(), which takes credentials either from a trusted application-context map (an
 * auth id plus server URL and volume) or from the connection properties. It then passes them to
 * connect(String...), which builds a ServerController and records the values it used. The
 * connected flag and the five connected* fields together feed isCurrentlyConnected. close()
 * releases the controller and clears the flag, and queries reach the controller through
 * getServerController().
 */
package com.obvivio.data.oda.ereport;

import com.obvivio.data.oda.ereport.helper.AbstractConnection;
import com.obvivio.data.oda.ereport.helper.AbstractDriver;
import com.obvivio.data.oda.ereport.helper.OdaExceptionEx;
import com.obvivio.data.oda.ereport.idapi.ServerController;
import com.obvivio.data.oda.ereport.idapi.soap.SOAPFaultException;
import com.obvivio.data.oda.ereport.nls.Messages;
import com.ibm.icu.util.ULocale;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.soap.SOAPException;

import org.eclipse.datatools.connectivity.IConnection;
import org.eclipse.datatools.connectivity.oda.IDataSetMetaData;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * Implementation class of IConnection for an ODA runtime driver.
 */
public class Connection extends AbstractConnection implements IConnection
{
    /**
     * Holds the most recent query from newQuery, which closes and replaces it on each call.
     */
    private Query query;
    private DataSetMetaData dataSetMetaData;

    /**
     * Built by connect(String...) and shared with queries through getServerController; null until
     * the first successful connect.
     */
    private ServerController serverController;

    /**
     * Cleared at the start of each connect() and set again only after it returns normally, so a
     * failed connect leaves it false.
     */
    private boolean connected = false;
    /**
     * Values from the last controller build, which isCurrentlyConnected compares with equals; they
     * start as empty strings rather than null.
     */
    private String connectedServerURL = "";
    private String connectedVolume = "";
    private String connectedUser = "";
    private String connectedPassword = "";
    private String connectedAuthId = "";

    /**
     * The constructor takes AbstractDriver parameter that creates the Connection.
     */
    public Connection( AbstractDriver creatingDriver )
    {
        super( creatingDriver );
    }

    @Override
    public void open() throws OdaException
    {
        getLogger().finest( "Connection#open" );
        // Marked unopened first, so an exception from connect() leaves the connection closed.
        this.setOpened(false);
        connect();
        this.setOpened(true);
    }

    private void connect() throws OdaException
    {
    	connected = false;

        if( getProperties() == null )
        {
            OdaException ex = new OdaException( Messages.connection_missingConnectionProperties );
            getLogger().severe(ex);
            throw ex;
        }
        
        String authId = null;
        String serverURL = null;
        String volume = null;
        String user = null;
        String password = null;
        
		// The trusted path applies only when the trusted property is exactly "yes"
		// (case-sensitive) and the application context carries the ODA connection map.
		if( Constants.YES_LITERAL.equals(m_connProperties.get( Constants.CONN_PROP_TRUSTED ))
        		&& this.getAppContextMap().containsKey(Constants.ODA_CONN_PROP) )
        {
        	// The cast assumes the context entry is a String-to-String HashMap; any other type
        	// fails with ClassCastException.
        	HashMap<String, String> oAppContext = (HashMap<String, String>) this.getAppContextMap().get(Constants.ODA_CONN_PROP);
        	
        	if( oAppContext.containsKey(Constants.ODA_CONN_PROP_AUTHID) )
        	{
        		authId = oAppContext.get(Constants.ODA_CONN_PROP_AUTHID);
        	}
        	
        	// Set fallback server and volume values if no server or volume is defined in the report
        	if( authId != null )
        	{
        		// Server URL and volume come only from the map here, and either is null if the map
        		// lacks it; user and password stay null.
        		serverURL = oAppContext.get(Constants.ODA_CONN_PROP_SERVER_URL);
        		volume = oAppContext.get(Constants.ODA_CONN_PROP_VOLUME);
        	}
        }
        
        // Property fallback runs when there is no auth id (not trusted, no map, or no auth id
        // entry), each value defaulting to an empty string; an empty auth id taken from the map
        // skips this block.
        if( authId == null )
        {
        	authId = Constants.EMPTY_STRING;
	        volume = getProperty(Constants.CONN_PROP_VOLUME, Constants.EMPTY_STRING);
	        serverURL = getProperty(Constants.CONN_PROP_SERVER_URL, Constants.EMPTY_STRING);
	        user = getProperty(Constants.CONN_PROP_USER, Constants.EMPTY_STRING);
	        password = getProperty(Constants.CONN_PROP_PASSWORD, Constants.EMPTY_STRING);
        }
        
        try
        {
        	connect(serverURL, volume, user, password, authId);
        }
        catch( OdaException ex )
        {
        	getLogger().severe(ex);
        	throw ex;
        }
        
        // Reached only when connect(String...) returns normally.
        connected = true;
    }

    private void connect( 
    		String serverURL, String volume, String user, String password, String authId 
    		) 
    			throws OdaException
    {
    	// The password is left out of the logged values.
    	getLogger().info(Messages.bind("Connection#connect: serverURL={0}, volume={1}, user={2}, authId={3}", 
    			new Object[]{serverURL, volume, user, authId}));
    	
		try
		{
			// isCurrentlyConnected needs connected to be true, and connect() clears it just before
			// calling here, so from open() this check is false and a new controller is built.
			if (!isCurrentlyConnected(serverURL, volume, user, password, authId))
			{	
				// Any previous controller is closed before the new one replaces it.
				closeController();
				
				// Falls back to the default ICU locale when none is set; the controller receives
				// its string form.
				ULocale locale = getLocale();
				if(null == locale)
				{
					locale = ULocale.getDefault();
				}
				String lcl = locale.toString();
				
				// An empty auth id selects the user/password constructor; otherwise the auth id is
				// used in place of user and password.
				if (authId.length() == 0)
				{
					getLogger().fine("Using Connection Properties");
					serverController = new ServerController(serverURL, volume, user, password, lcl);
				}
				else
				{
					getLogger().fine("Using Trusted Connection");
			        serverController = new ServerController(serverURL, volume, authId, lcl);
				}
				
				// save the connection properties
				this.connectedServerURL = serverURL;
				// Recorded only after the constructor returns, so an exception keeps the earlier
				// values.
				this.connectedVolume = volume;
				this.connectedUser = user;
				this.connectedPassword = password;
				this.connectedAuthId = authId;
				
				getLogger().finest( "Connection#connect - Successful" );
			}
			else
			{
				getLogger().finest( "Connection#connect - Already connected" );
			}
		}
		catch (MalformedURLException ex)
		{
			// Malformed URL, SOAP and SOAP fault failures all become the same connection error
			// with the cause attached; connect() logs and rethrows it.
			throw new OdaExceptionEx(Messages.connection_connectionError, ex);
		}
		catch (SOAPException ex)
		{
			throw new OdaExceptionEx(Messages.connection_connectionError, ex);
		}
		catch (SOAPFaultException ex)
		{
			throw new OdaExceptionEx(Messages.connection_connectionError, ex);
		}
    }
    
    /**
     * Check if the current connectio is the same as requested.
     */
    public boolean isCurrentlyConnected(Properties props)
    {
    	// Compares against an empty auth id, so it matches only a connection built from
    	// properties; missing keys default to empty strings, and props must not be null.
    	return isCurrentlyConnected(
    			props.getProperty(Constants.CONN_PROP_SERVER_URL, Constants.EMPTY_STRING)
    			, props.getProperty(Constants.CONN_PROP_VOLUME, Constants.EMPTY_STRING)
    			, props.getProperty(Constants.CONN_PROP_USER, Constants.EMPTY_STRING)
    			, props.getProperty(Constants.CONN_PROP_PASSWORD, Constants.EMPTY_STRING)
    			, Constants.EMPTY_STRING
    			);
    }

    /**
     * Check if the current connectio is the same as requested.
     */
    public boolean isCurrentlyConnected(
    		String serverURL, String volume, String user, String password, String authId
    		)
    {
		// All five values must match exactly (case-sensitive), and only while connected is true.
		return connected
			&& connectedServerURL.equals(serverURL)
			&& connectedVolume.equals(volume)
			&& connectedUser.equals(user)
			&& connectedPassword.equals(password)
			&& connectedAuthId.equals(authId);
    }

    @Override
    public void close()
    {
    	getLogger().finest( "Connection#close" );
    	
    	// The controller is released before the flags are cleared.
    	closeController();
    	connected = false;
    	this.setOpened(false);
    }
    
    private void closeController()
    {
    	if (serverController != null)
        {
            serverController.close();
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.datatools.connectivity.oda.IConnection#getMetaData(java.lang.String)
     */
    @Override
	public IDataSetMetaData getMetaData( String dataSetType ) throws OdaException
    {
        getLogger().finest( Messages.bind( "Connection#getMetaData({0})", dataSetType ) );
    	
        // Created once on first call and reused for every data set type; the argument only appears
        // in the log.
        if( dataSetMetaData == null )
            dataSetMetaData = new DataSetMetaData( this );
        return dataSetMetaData;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.datatools.connectivity.oda.IConnection#newQuery(java.lang.String)
     */
    @Override
	public IQuery newQuery( String query ) throws OdaException
    {
        getLogger().finest( Messages.bind( "Connection#newQuery({0})", query ) );

        // Recreate query object, if any.
    	if( this.query != null )
        {
            this.query.close();
            this.query = null;
        }
    	
        this.query  = new Query( this );
        return this.query;
    }

    /**
     * Null before the first successful open.
     */
    public ServerController getServerController()
	{
		return serverController;
	}
}
