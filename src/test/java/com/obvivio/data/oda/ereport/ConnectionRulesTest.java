/*
 * Checks how Connection.open fails and how a trusted connection takes its settings, against the
 * server that ServerTestBase starts. A failed open must throw OdaException and leave the
 * connection closed. The error's message and cause are then compared with Messages texts and with
 * the server's fault reason. Trusted connections are built through ServerTestBase.trusted, which
 * adds the trusted flag to the properties before opening.
 */
package com.obvivio.data.oda.ereport;

import static org.junit.Assert.*;

import com.obvivio.data.oda.ereport.idapi.FileLister;
import com.obvivio.data.oda.ereport.idapi.soap.SOAPFaultException;
import com.obvivio.data.oda.ereport.nls.Messages;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.OdaException;
import org.junit.Test;

public class ConnectionRulesTest extends ServerTestBase
{
    /**
     * Opens a fresh connection with the given properties and returns the OdaException it throws,
     * after checking that the connection stayed closed. An open that succeeds fails the test with
     * an AssertionError.
     */
    private static OdaException openFails( Properties props )
    {
        Connection conn = new Connection( new Driver() );
        try
        {
            conn.open( props );
        }
        catch( OdaException ex )
        {
            assertFalse( conn.isOpen() );
            return ex;
        }
        throw new AssertionError( "the connection opened" );
    }

    @Test
    public void openWithoutPropertiesFails()
    {
        assertEquals( Messages.connection_missingConnectionProperties, openFails( null ).getMessage() );
    }

    @Test
    public void openWithMalformedUrlFails()
    {
        Properties props = props( "alice", "wonderland" );
        // The URL has no scheme, so it cannot be parsed. The test expects the
        // MalformedURLException as the cause, under the general connection-error message.
        props.setProperty( Constants.CONN_PROP_SERVER_URL, "127.0.0.1:8900" );
        OdaException ex = openFails( props );
        assertEquals( Messages.connection_connectionError, ex.getMessage() );
        assertTrue( ex.getCause() instanceof MalformedURLException );
    }

    @Test
    public void refusedLoginCarriesTheServerReason()
    {
        // "looking-glass" is not alice's password ("wonderland" in ServerTestBase.open). The
        // server's login fault reaches the caller as a SOAPFaultException cause, with its detail
        // reason prefixed "Message: ".
        OdaException ex = openFails( props( "alice", "looking-glass" ) );
        assertEquals( Messages.connection_connectionError, ex.getMessage() );
        assertEquals( "Message: Invalid user name or password",
                ( (SOAPFaultException) ex.getCause() ).getFaultDetailReason() );
    }

    @Test
    public void trustedConnectionSendsTheGivenAuthIdUnchecked() throws Exception
    {
        HashMap<String, String> context = new HashMap<String, String>();
        context.put( Constants.ODA_CONN_PROP_AUTHID, "forged" );
        context.put( Constants.ODA_CONN_PROP_SERVER_URL, server.url() );
        context.put( Constants.ODA_CONN_PROP_VOLUME, server.volume() );
        // Open succeeds even with a made-up AuthId. The refusal only shows at the first server
        // request, and the server's reason becomes the exception message.
        Connection conn = trusted( context, new Properties() );
        assertTrue( conn.isOpen() );
        try
        {
            new FileLister( conn.getServerController() ).getFileList( "/Sales" );
            fail( "the server took a forged AuthId" );
        }
        catch( OdaException ex )
        {
            assertEquals( "Message: Invalid or expired AuthId", ex.getMessage() );
        }
    }

    @Test
    public void trustedConnectionWithoutAuthIdLogsInWithProperties() throws Exception
    {
        HashMap<String, String> context = new HashMap<String, String>();
        // This URL names port 1, where the server is not listening. With no AuthId in the context,
        // the listing can only succeed if open uses the server URL and the bob login from the
        // properties.
        context.put( Constants.ODA_CONN_PROP_SERVER_URL, "http://127.0.0.1:1/" );
        Connection conn = trusted( context, props( "bob", "builder" ) );
        assertEquals( 2, new FileLister( conn.getServerController() ).getFileList( "/Sales" ).size() );
    }
}
