/*
 * Holds localized message texts in public static String fields, which Eclipse NLS fills once when
 * the class is first loaded. SOAPUtils reads soapUtils_invalidNodeIndex as its exception text.
 * SOAPFaultException uses the inherited bind to fill the {0} and {1} placeholders.
 */
package com.obvivio.data.oda.ereport.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Running message using PropertyResourceBundles (property files)
 *
 */
public class Messages extends NLS {

	/**
	 * Base name of the properties bundle. NLS matches each key in it to the field of the same
	 * name, so a field and its key must be renamed together.
	 */
	private static final String BUNDLE_NAME = "com.obvivio.data.oda.ereport.nls.messages"; //$NON-NLS-1$

	// Messages accessors
	public static String abstractConnection_noCommit;
	public static String abstractConnection_noRollback;
	public static String abstractResultProcessor_executeError;
	public static String abstractResultSet_timeoutReached;
	public static String connection_connectionError;
	public static String connection_missingConnectionProperties;
	public static String dataExtractor_noReportPages;
	public static String dataSetMetaData_dataSourceName;
	public static String driver_nonDefinedNativeType;
	public static String driver_unauthorizedUse;
	public static String odaDataTypeHelper_noDate;
	public static String odaDataTypeHelper_noDecimal;
	public static String odaDataTypeHelper_noDouble;
	public static String odaDataTypeHelper_noInteger;
	public static String odaDataTypeHelper_noTime;
	public static String odaDataTypeHelper_noTimestamp;
	public static String odaDataTypeHelper_invalidDataType;
	public static String queryModel_invalidQueryFormat;
	public static String resultDataSaxParser_resultsQueueError;
	/**
	 * Text of the SOAPException from addNodesToElement when the element already has at least the
	 * expected number of children, so no node would be added.
	 */
	public static String soapUtils_invalidNodeIndex;
	public static String stringHelper_cannotConvertCharToByte;
	public static String stringHelper_invalidUnquoted;

	/**
	 * Constructor
	 */
	private Messages() {
	}

	// bind messages to class methods
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
