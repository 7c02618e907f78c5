package com.obvivio.data.oda.ereport.idapi;

import com.obvivio.data.oda.ereport.idapi.soap.SOAPFaultException;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * 
 * This class adapts specific actions in communicating with the ACTUATE BIRT server.
 *
 */
public abstract class BaseAction
{
	protected ServerController controller;
	
	/**
	 * Constructor that creates a new base object from a server controller.
	 * @param controller
	 * 		The controller within which this object resides.
	 */
	public BaseAction( ServerController controller )
	{
		this.controller = controller;
	}

	/**
	 * Creates a new un-prefixed XML element name using the specified name.
	 * @param name
	 * 		The name of the XML element.
	 * @return
	 * 		The resulting XML element name.
	 * @throws SOAPException
	 */
	protected Name createName( String name ) throws SOAPException
	{
		return controller.createName( name );
	}

	/**
	 * Creates a new prefixed XML element name using the specified name.
	 * @param name
	 * 		The name of the XML element.
	 * @return
	 * 		The resulting XML element name.
	 * @throws SOAPException
	 */
	protected Name createNamePrefixed( String name ) throws SOAPException
	{
		return controller.createNamePrefixed( name );
	}

	/**
	 * Creates a new un-prefixed XML element using the specified name.
	 * @param name
	 * 		The name of the XML element.
	 * @return
	 * 		The resulting XML element.
	 * @throws SOAPException
	 */
	protected SOAPElement createElement( String name ) throws SOAPException
	{
		return controller.createElement( name );
	}

	/**
	 * Creates a new prefixed XML element using the specified name.
	 * @param name
	 * 		The name of the XML element.
	 * @return
	 * 		The resulting XML element.
	 * @throws SOAPException
	 */
	protected SOAPElement createElementPrefixed( String name ) throws SOAPException
	{
		return controller.createElementPrefixed( name );
	}

	/**
	 * Creates a new request message using the specified method.
	 * @param method
	 * 		The method name.
	 * @return
	 * 		The resulting request message.
	 * @throws SOAPException
	 */
	protected SOAPMessage createRequestMessage( String method ) throws SOAPException
	{
		return controller.createRequestMessage( method );
	}
	
	/**
	 * Creates a new request message from an XML element.
	 * @param element
	 * 		The XML element used to create the message.
	 * @return
	 * 		The resulting SOAP message.
	 * @throws SOAPException
	 */
	protected SOAPMessage createRequestMessage( SOAPElement element ) throws SOAPException
	{
		return controller.createRequestMessage( element );
	}
	
	/**
	 * Calls the API using the specified request message.
	 * @param requestMessage
	 * 		The request message to submit.
	 * @return
	 * 		The response message.
	 * @throws SOAPException 
	 */
	protected SOAPMessage call( SOAPMessage requestMessage ) throws SOAPException
	{
		return controller.call( requestMessage );
	}

	/**
	 * Calls the API using the specified request element.
	 * @param requestElement
	 * 		The request element to submit.
	 * @param responseType
	 * 		The response type.  This is usually of the form: <Action>Response.
	 * @param newSession
	 * 		If true, a new session is started.  Otherwise, the session is re-used.
	 * @return
	 * 		The response element.
	 * @throws SOAPException
	 * @throws SOAPFaultException 
	 */
	protected SOAPElement call( SOAPElement requestElement, String responseType,
			boolean newSession ) throws SOAPFaultException, SOAPException
	{
		// A null file type is passed, so no attachment type is set on the request.
		return controller.call( requestElement, null, responseType, newSession );
	}

	/**
	 * Calls the API using the specified request element.
	 * @param requestElement
	 * 		The request element to submit.
	 * @param fileType
	 * 		The file type for the attachment parts.
	 * @param responseType
	 * 		The response type.  This is usually of the form: <Action>Response.
	 * @param newSession
	 * 		If true, a new session is started.  Otherwise, the session is re-used.
	 * @return
	 * 		The response element.
	 * @throws SOAPException
	 * @throws SOAPFaultException 
	 */
	protected SOAPElement call( SOAPElement requestElement, String fileType, String responseType,
			boolean newSession ) throws SOAPFaultException, SOAPException
	{
		return controller.call( requestElement, fileType, responseType, newSession );
	}

	/**
	 * Calls the API using the specified request element.
	 * @param requestElement
	 * 		The request element to submit.
	 * @param fileType
	 * 		The file type for the attachment parts.
	 * 		If the request does not have attachment parts, this value can be null.
	 * @param newSession
	 * 		If true, a new session is started.  Otherwise, the session is re-used.
	 * @return
	 * 		The response message.
	 * @throws SOAPException
	 * @throws SOAPFaultException
	 */
	protected SOAPMessage callMessage( SOAPElement requestElement, String fileType,
			boolean newSession ) throws SOAPFaultException, SOAPException
	{
		return controller.callMessage( requestElement, fileType, newSession );
	}
}
