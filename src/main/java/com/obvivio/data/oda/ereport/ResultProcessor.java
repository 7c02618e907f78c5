package com.obvivio.data.oda.ereport;

import com.obvivio.data.oda.ereport.helper.AbstractResultProcessor;
import com.obvivio.data.oda.ereport.helper.AbstractResultSetMetaData;
import com.obvivio.data.oda.ereport.helper.OdaExceptionEx;
import com.obvivio.data.oda.ereport.helper.impl.ResultSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.datatools.connectivity.oda.OdaException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ResultProcessor extends AbstractResultProcessor {
	private InputStream reportData;

	/**
	 * Creates a result processor for a query
	 * 
	 * @param query
	 *            the dataset query that will be executed
	 * @param reportData
	 *            the XML data stream to parse
	 * @throws OdaException
	 */
	public ResultProcessor(Query query, InputStream reportData) throws OdaException {
		super(query);
		this.reportData = reportData;
	}

	/**
	 * Perform the execution of the query
	 */
	@Override
	public void doExecute() throws OdaException {
		getLogger().finest("ResultProcessor#doExecute"); //$NON-NLS-1$
		// The result set is built on a queue bounded at DEFAULT_RESULTS_QUEUE_SIZE entries.
		// getQuery().getMetaData() must be an AbstractResultSetMetaData, or this cast throws
		// ClassCastException.
		ResultSet resultSet = new ResultSet(getQuery(), (AbstractResultSetMetaData) getQuery().getMetaData(),
				new ArrayBlockingQueue(DEFAULT_RESULTS_QUEUE_SIZE));
		ResultDataSaxParser resultDataParser = new ResultDataSaxParser(this, resultSet);

		try {
			getLogger().finest("Creating SAX Parser Factory"); //$NON-NLS-1$
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Keep external entities in the data stream from being resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$

			getLogger().finest("Creating SAX Parser"); //$NON-NLS-1$
			SAXParser parser = factory.newSAXParser();
			InputSource inputSrc = new InputSource(this.reportData);
			// The byte stream is always decoded as UTF-8.
			inputSrc.setEncoding("UTF-8"); //$NON-NLS-1$
			parser.parse(inputSrc, resultDataParser);

		} catch (ParserConfigurationException ex) {
			getLogger().severe(ex);
			throw new OdaExceptionEx(ex);
		} catch (SAXException ex) {
			// Reaching the maximum row count ends parsing without an error
			Exception innerEx = ex.getException();
			// Any other wrapped cause, or no cause at all, is logged and rethrown as
			// OdaExceptionEx.
			if (innerEx == null || !(innerEx instanceof ResultDataSaxParser.MaxRowsException)) {
				getLogger().severe(ex);
				throw new OdaExceptionEx(ex);
			}
		} catch (IOException ex) {
			getLogger().severe(ex);
			throw new OdaExceptionEx(ex);
		} catch (Throwable ex) {
			getLogger().severe(ex);
			throw new OdaExceptionEx(ex);
		}

		getLogger().finest("Finished Parsing Data Stream"); //$NON-NLS-1$
		// This point is reached both after a normal end and after a max-rows stop, so the result
		// set is finished in both cases. Every failure path throws before getting here.
		resultSet.finish();
		setResultSet(resultSet);
	}
}
