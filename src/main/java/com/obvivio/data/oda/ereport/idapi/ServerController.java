package com.obvivio.data.oda.ereport.idapi;

import com.obvivio.data.oda.ereport.idapi.soap.SOAPFaultException;
import com.obvivio.data.oda.ereport.idapi.soap.SOAPUtils;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Major SOAP connection interface class Implements the connection mechanism
 * using the SAAJ framework. All calls go through this class.
 */
public class ServerController {

	/** Default target Actuate namespace} */
	public static final String ACTUATE_NAMESPACE_PREFIX = "ACTU"; //$NON-NLS-1$
	/**
	 * Every name and element this class builds uses this URI, so requests and the response lookups
	 * in call() only match when the server answers in the same namespace.
	 */
	public static final String ACTUATE_NAMESPACE_URI = "http://schemas.obvivio.com/actuate10"; //$NON-NLS-1$

	/** Targe volume element name } */
	private static final String ELEMENT_NAME_TARGET_VOLUME = "TargetVolume"; //$NON-NLS-1$

	/** Authentication id element name } */
	private static final String ELEMENT_NAME_AUTH_ID = "AuthId"; //$NON-NLS-1$

	/** Locale element name */
	private static final String ELEMENT_NAME_LOCALE = "Locale"; //$NON-NLS-1$

	/** SOAPConnection */
	private SOAPConnection soapConnection;

	/** Server URL } */
	private URL serverURL = null;

	/** Target volume } */
	private String volume = null;

	/** Login user name } */
	private String user = null;

	/** Login password } */
	private String password = null;

	/** AuthId token } */
	private String authId = null;

	/** Locale */
	private String m_locale;

	/**
	 * Constructor Creates new soap connection using the given authentication
	 * id. This contructor uses already authentication key and
	 * serverController does not try authenticate to InfomationDelivery API.
	 * 
	 * @param url
	 *            the server address
	 * @param volume
	 *            the target volume
	 * @param authId
	 *            the authentication id
	 * @param locale
	 *            the locale string, like "fi", "en", "en-US",...
	 * @throws SOAPException
	 *             if soap protocol fails
	 */
	public ServerController(String url, String volume, String authId,
			String locale) throws SOAPException, MalformedURLException {
		super();
		
		// Throws MalformedURLException before any connection is opened, so a bad address leaves no
		// connection to close.
		this.serverURL = new URL(url);
		this.volume = volume;
		// The token is used as given and never checked here; it is only sent later in the AuthId
		// header of each request.
		this.authId = authId;
		
		setLocale(locale);

		// Create soap connection
		SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory
				.newInstance();
		// Every request goes over this connection, and it stays open until close() is called.
		soapConnection = soapConnectionFactory.createConnection();
	}

	/**
	 * Constructor Creates new soap connection and logins to the server with
	 * given credentials.
	 * 
	 * @param url
	 *            the server address
	 * @param volume
	 *            the target volume
	 * @param user
	 *            the login
	 * @param password
	 *            the password
	 * @param locale
	 *            the locale string, like "fi", "en", "en-US",...
	 * @throws SOAPException
	 *             if soap protocol fails
	 * @throws SOAPFaultException
	 *             if user authentication fails
	 */
	public ServerController(String url, String volume, String user,
			String password, String locale) throws SOAPException, MalformedURLException, SOAPFaultException {
		super();
		
		// URL and credentials are stored before login() runs, because login() reads user, password
		// and volume from the fields.
		this.serverURL = new URL(url);
		this.volume = volume;
		this.user = user;
		this.password = password;
		
		// The locale must be set before login(), since the login request already carries it in its
		// header.
		setLocale(locale);

		// Create soap connection
		SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory
				.newInstance();
		soapConnection = soapConnectionFactory.createConnection();

		// A missing AuthId in the reply leaves authId null without throwing; only the boolean
		// return of login() reports it, and the constructor discards it. A failed login closes
		// the connection, since no object is returned to close it later.
		try {
			login();
		} catch (SOAPException | SOAPFaultException e) {
			close();
			throw e;
		}
	}
	
	/**
	 * Sets convenience locale, like "fi", "en", "en-US",...
	 * @param locale
	 */
	public void setLocale(String locale) {
		m_locale = locale;
	}
	
	/**
	 * Internal login method
	 * @return Success of login
	 * @throws SOAPException
	 * @throws SOAPFaultException
	 */
	public boolean login()  throws SOAPException, SOAPFaultException {
		// Create login message
		SOAPElement login = createElement("Login"); //$NON-NLS-1$
		
		// Add user
		SOAPElement userEl = login.addChildElement(createElement("User")); //$NON-NLS-1$
		// User is always added, even when null; only Password and Domain are left out when their
		// fields are null.
		userEl.addTextNode(user);
		
		// Add password if not null
		if(password != null) {
			SOAPElement passEl = login.addChildElement(createElement("Password")); //$NON-NLS-1$
			passEl.addTextNode(password);
		}
		
		// Add target Domain
		if(volume != null) {
			SOAPElement domain = login.addChildElement(createElement("Domain")); //$NON-NLS-1$
			domain.addTextNode(volume);
		}
		
		// Call login
		SOAPElement loginRsp = SOAPUtils.findNodeInElement(
				call(login, null, "LoginResponse", true), createName("AuthId")); //$NON-NLS-1$ //$NON-NLS-2$
		// Reached when the reply has no LoginResponse element or no AuthId inside it; the old
		// token is cleared so later requests carry no AuthId header.
		if(loginRsp == null){
			setAuthId(null);
			return false;
		}

		// Every request built after this carries the new token in its AuthId header.
		setAuthId(loginRsp.getValue());
		return true;
	}

	/**
	 * Returns the target volume
	 * 
	 * @return the target volume
	 */
	public String getVolume() {
		return volume;
	}

	/**
	 * Sets authentication id
	 * 
	 * @param authId
	 *            the authentication id
	 */
	public void setAuthId(String authId) {
		this.authId = authId;
	}

	/**
	 * Returns authentication id
	 * 
	 * @return the authentication id
	 */
	public String getAuthId() {
		return authId;
	}

	/**
	 * Closes the soap connection
	 */
	public void close() {
		// The exception is printed and swallowed, so close() never throws and is safe to call more
		// than once.
		if(soapConnection != null)
			try {
				soapConnection.close();
			} catch (SOAPException e) {
				e.printStackTrace();
			}
	}

	// //////////////////
	// SOAP Factory methods
	// //////////////////

	/**
	 * Creates a name in the target Actuate namespace without prefix
	 * 
	 * @param name
	 *            the local name
	 * @return the name
	 * @throws SOAPException
	 *             if name creation fails
	 */
	public Name createName(String name) throws SOAPException {
		// The empty prefix puts the name in the default namespace, while createNamePrefixed binds
		// the same URI to the ACTU prefix; both match the same elements by URI.
		return SOAPUtils.getSOAPFactory().createName(name, "", //$NON-NLS-1$
				ACTUATE_NAMESPACE_URI);
	}

	/**
	 * Creates a name in the target Actuate namespace with the Actuate prefix
	 * 
	 * @param name
	 *            the local name
	 * @return the name
	 * @throws SOAPException
	 *             if name creation fails
	 */
	public Name createNamePrefixed(String name) throws SOAPException {
		return SOAPUtils.getSOAPFactory().createName(name,
				ACTUATE_NAMESPACE_PREFIX, ACTUATE_NAMESPACE_URI);
	}

	/**
	 * Creates a mini soap document builder element
	 * 
	 * @param name
	 *            the name of the element
	 * @return the mini dom element
	 * @throws SOAPException
	 *             if element creation fails
	 */
	public SOAPElement createElement(String name) throws SOAPException {
		// Create mini dom element with target actuate namespace
		return SOAPUtils.getSOAPFactory().createElement(name, "", //$NON-NLS-1$
				ACTUATE_NAMESPACE_URI);
	}

	/**
	 * Creates a mini soap document builder element
	 * 
	 * @param name
	 *            the name of the element
	 * @return the mini dom element
	 * @throws SOAPException
	 *             if element creation fails
	 */
	public SOAPElement createElementPrefixed(String name) throws SOAPException {
		// Create mini dom element with target actuate namespace
		return SOAPUtils.getSOAPFactory().createElement(name,
				ACTUATE_NAMESPACE_PREFIX, ACTUATE_NAMESPACE_URI);
	}

	/**
	 * Creates empty soap message document with element name. The element is
	 * located on the SOAP Body.
	 * 
	 * @param elementName
	 *            the name of the body element
	 * @throws SOAPException
	 *             if element creation fails
	 */
	public SOAPMessage createRequestMessage(String elementName)
			throws SOAPException {
		// The element is unprefixed, in the Actuate namespace.
		return createRequestMessage(createElement(elementName));
	}

	/**
	 * Creates a soap message with the given body element
	 * 
	 * @param element
	 *            the element on the SOAP Body
	 * @return the soap message document
	 * @throws SOAPException
	 *             if element creation fails
	 */
	public SOAPMessage createRequestMessage(SOAPElement element)
			throws SOAPException {
		// Create message document with element
		SOAPMessage rv = SOAPUtils.getMessageFactory().createMessage();

		// Add target volume node
		if (volume != null && volume.length() != 0)
			rv.getSOAPHeader().addChildElement(
					createName(ELEMENT_NAME_TARGET_VOLUME)).addTextNode(volume);

		// Add Auth token
		if (authId != null && authId.length() != 0)
			rv.getSOAPHeader().addChildElement(
					createName(ELEMENT_NAME_AUTH_ID)).addTextNode(authId);
		
		// Set locale
		if (m_locale != null && m_locale.length() > 0)
			rv.getSOAPHeader().addChildElement(createName(ELEMENT_NAME_LOCALE)).addTextNode(m_locale);

		// Add the report body node
		rv.getSOAPBody().addChildElement(element);

		// Headers are added only for non-empty values, in this order: TargetVolume, AuthId,
		// Locale. Before login authId is null, so the Login request carries no AuthId.
		return rv;
	}

	/**
	 * Creates a soap message with the given body element
	 * 
	 * @param element
	 *            the element on the SOAP Body
	 * @param fileType
	 *            archive file type (.rpt, .pagx, ...)
	 * @return the soap message document
	 * @throws SOAPException
	 *             if element creation fails
	 */
	public SOAPMessage createRequestMessage(SOAPElement element, String fileType)
			throws SOAPException {
		SOAPMessage rv = createRequestMessage(element);
		if (fileType != null && fileType.length() > 0){
			// FileType is added after the other headers, so it is always last in the header.
			rv.getSOAPHeader().addChildElement(createName("FileType")).addTextNode(fileType);
		}
		return rv;
	}

	/**
	 * Sends SOAPMessage to the server
	 * 
	 * @param message
	 *            the soap message document
	 * @return the received soap message document
	 * @throws SOAPException
	 *             if element creation fails
	 */
	public SOAPMessage call(SOAPMessage message) throws SOAPException {
		// Send the SOAPMessage to the provider and return the reply.
		return soapConnection.call(message, serverURL);
	}

	/**
	 * Creates and sends SOAPMessage to the server. Checks also error message
	 * from response.
	 * 
	 * @param element
	 *            the soap body element
	 * @param fileType
	 *            archive report type (.rpt, .pagx, ...)
	 * @param responseName
	 *            the response body element
	 * @param checkFault
	 *            whether a fault in the response is thrown
	 * @return the body element from received soap message document
	 * @throws SOAPException
	 *             if element creation fails
	 * @throws SOAPFaultException
	 *             if server error
	 */
	public SOAPElement call(SOAPElement element, String fileType,
			String responseName, boolean checkFault) throws SOAPFaultException,
			SOAPException {
		// Call message and return the body part from received message

		return SOAPUtils.findNodeInElement(callMessage(element, fileType,
				checkFault).getSOAPBody(), createNamePrefixed(responseName));
	}

	/**
	 * Creates and sends SOAPMessage to the server. Checks also error message
	 * from response.
	 * 
	 * @param element
	 *            the soap body element
	 * @param fileType
	 *            archive report type (.rpt, .pagx, ...)
	 * @param checkFault
	 *            whether a fault in the response is thrown
	 * @return the received soap message document
	 * @throws SOAPException
	 *             if element creation fails
	 * @throws SOAPFaultException
	 *             if server error
	 */
	public SOAPMessage callMessage(SOAPElement element, String fileType,
			boolean checkFault) throws SOAPException, SOAPFaultException {
		// Create the request message and return response
		SOAPMessage rsp = call(createRequestMessage(element, fileType));

		// Check fault
		if (checkFault && rsp.getSOAPBody().hasFault())
			throw new SOAPFaultException(rsp.getSOAPBody().getFault());

		// With checkFault false, a fault reply is returned as is, and call() then usually finds no
		// response element and returns null.
		return rsp;
	}

}
