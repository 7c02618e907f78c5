package com.obvivio.data.oda.ereport.idapi.soap;

import com.obvivio.data.oda.ereport.nls.Messages;

import java.util.Iterator;

import javax.xml.soap.DetailEntry;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFault;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Actuate exception class Contains exception from error document
 */
public class SOAPFaultException extends Exception {

	/** Serial version of the exception */
	private static final long serialVersionUID = 1L;

	/** The SOAP fault */
	private SOAPFault soapFault;

	/**
	 * Constructor
	 * 
	 * @param soapFault
	 *            the SOAPFault node {@link SOAPFault}
	 */
	public SOAPFaultException(SOAPFault soapFault) {
		// Throws NullPointerException when soapFault is null, because the fault string is read
		// before the superclass is built.
		this(soapFault, soapFault.getFaultString());
	}

	/**
	 * Constructor
	 * 
	 * @param soapFault
	 *            the SOAPFault node {@link SOAPFault}
	 * @param message
	 *            the detail message
	 */
	public SOAPFaultException(SOAPFault soapFault, String message) {
		super(message);
		this.soapFault = soapFault;
	}

	/**
	 * Constructor
	 * 
	 * @param soapFault
	 *            the SOAPFault node {@link SOAPFault}
	 * @param message
	 *            the detail message
	 * @param cause
	 *            the cause throwable
	 */
	public SOAPFaultException(SOAPFault soapFault, String message,
			Throwable cause) {
		super(message, cause);
		this.soapFault = soapFault;
	}

	/**
	 * Constructor
	 * 
	 * @param soapFault
	 *            the SOAPFault node {@link SOAPFault}
	 * @param cause
	 *            the cause throwable
	 */
	public SOAPFaultException(SOAPFault soapFault, Throwable cause) {
		super(cause);
		this.soapFault = soapFault;
	}

	/**
	 * Returns the SOAPFault
	 * 
	 * @return the fault
	 */
	public SOAPFault getSoapFault() {
		return soapFault;
	}

	/**
	 * Returns the detail information of the SOAPFault
	 * 
	 * @return string of all details
	 */
	public String getFaultDetailReason() {
		// Each entry adds one "name: value" line; for example two entries give "A: 1\nB: 2" once
		// the last newline is removed.
		String rv = ""; //$NON-NLS-1$
		// A fault need not carry a detail element
		if (soapFault.getDetail() == null)
			return rv;
		// Create iterator from SOAPFault detail and iterate all entries
		for (Iterator iterator = soapFault.getDetail().getDetailEntries(); iterator
				.hasNext();) {
			DetailEntry de = (DetailEntry) iterator.next();
			// Check if Description tag available
			if (de.getLocalName().equals("Description") && de.hasChildNodes()) { //$NON-NLS-1$
				NodeList nl = de.getChildNodes();
				// Add description node names and values to fault reason
				for (int i = 0; i < nl.getLength(); i++) {
					Node n = nl.item(i);
					// Text and whitespace nodes have no local name and are skipped; every other
					// child is cast to SOAPElement.
					if (n.getLocalName() != null)
						rv += Messages.bind("{0}: {1}\n", n.getLocalName(), //$NON-NLS-1$
								((SOAPElement) n).getValue());
				}
			} else {
				// Add node name and value to fault reason
				rv += Messages.bind("{0}: {1}\n", de.getLocalName(), de //$NON-NLS-1$
						.getValue());
			}
		}
		// Remove last newline character
		if (rv.length() > 0)
			rv = rv.substring(0, rv.length() - 1);
		return rv;
	}

}
