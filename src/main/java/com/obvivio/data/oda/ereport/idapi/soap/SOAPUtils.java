package com.obvivio.data.oda.ereport.idapi.soap;

import com.obvivio.data.oda.ereport.nls.Messages;

import java.util.Iterator;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;

/**
 * The class implements several SOAP manipulation methods Creates and maintains
 * MessageFactory and SOAPFactory.
 */
public class SOAPUtils {

	/** The SOAPFactory instance {@link SOAPFactory} */
	private static SOAPFactory soapFactory = null;

	/** The MessageFactory instance {@link MessageFactory} */
	private static MessageFactory messageFactory = null;

	/**
	 * Returns the SOAPFactory singleton
	 * 
	 * @return soapFactory {@link SOAPFactory}
	 * @throws SOAPException
	 *             the exception if soap factory creation fails
	 */
	public static SOAPFactory getSOAPFactory() throws SOAPException {
		// Lazy creation without locking; two threads may each build a factory, and the last one
		// written is kept.
		if (soapFactory == null)
			soapFactory = SOAPFactory.newInstance();
		return soapFactory;
	}

	/**
	 * Returns the MessageFactory singleton
	 * 
	 * @return messageFactory {@link MessageFactory}
	 * @throws SOAPException
	 *             the exception if message factory creation fails
	 */
	public static MessageFactory getMessageFactory() throws SOAPException {
		// Singleton idiom
		if (messageFactory == null)
			messageFactory = MessageFactory.newInstance();
		// Same lazy rule as getSOAPFactory: not synchronized, and the instance is shared by every
		// caller.
		return messageFactory;
	}

	/**
	 * Returns the first node within the given node with given name.
	 * 
	 * @param element
	 *            the node element
	 * @param name
	 *            the name of the element
	 * @return first found node null if the node does not exists
	 */
	public static SOAPElement findNodeInElement(SOAPElement element, Name name) {
		return findNodeInElement(element, name, 1);
	}

	/**
	 * Returns the nth (index) node within the given node with given name.
	 * Indexes start from 1.
	 * 
	 * @param element
	 *            the node element
	 * @param name
	 *            the name of the element
	 * @param index
	 *            the index of the node
	 * @return the found node, null if the node does not exists
	 */
	public static SOAPElement findNodeInElement(SOAPElement element, Name name,
			int index) {
		// Indexes are 1-based; zero or negative values are treated as 1, so asking for index 0
		// returns the first match.
		if (index <= 0)
			index = 1;
		// Get children from node which have name local name
		Iterator iterator = element.getChildElements(name);

		// Start iterating over found nodes
		int nodeCount = 1;
		// The loop returns null when fewer than index matching children exist, for example index 3
		// with only 2 matches.
		while (iterator.hasNext()) {
			if (nodeCount == index) // Get node at index
				return (SOAPElement) iterator.next();
			iterator.next();
			nodeCount++;
		}

		return null;
	}

	/**
	 * Adds child nodes to given element with given name. Automatically add only
	 * missing elements to node starting from first
	 * 
	 * @param element
	 *            the parent node
	 * @param name
	 *            the name of the child node
	 * @param expected
	 *            nodes after operation
	 * @return last created element
	 * @throws SOAPException
	 *             if element creation failed
	 */
	public static SOAPElement addNodesToElement(SOAPElement element,
			Name name, int expected) throws SOAPException {
		SOAPElement rv = null;
		// Zero or negative counts are treated as 1, so at least one node is always expected.
		if (expected <= 0)
			expected = 1;
		// Get children from node which have name local name
		Iterator iterator = element.getChildElements(name);

		// Start iterating over found nodes
		int count = 0;
		while (iterator.hasNext()) {
			iterator.next();
			count++;
		}

		// Get how many nodes are missing
		int diff = expected - count;
		// Throws when enough nodes already exist, so callers must not ask for a count already
		// reached; for example 2 existing and 2 expected throws.
		if (diff <= 0)
			throw new SOAPException(Messages.soapUtils_invalidNodeIndex);

		// Add nodes missing
		for (int i = 0; i < diff; i++)
			rv = element.addChildElement(name);

		// Returns the last added child; for example 1 existing and 3 expected adds two children
		// and returns the second of them.
		return rv;
	}

}
