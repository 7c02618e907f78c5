package com.obvivio.data.oda.ereport;

import com.obvivio.data.oda.ereport.helper.impl.ColumnDefinitionEx;
import com.obvivio.data.oda.ereport.helper.impl.ResultSet;
import com.obvivio.data.oda.ereport.helper.util.ODADataType;
import com.obvivio.data.oda.ereport.helper.util.StringHelper;
import com.obvivio.data.oda.ereport.nls.Messages;

import java.util.ArrayList;

import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.util.logging.Level;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ResultDataSaxParser parses the report data from the data stream
 * returned for the report request.
 */
public class ResultDataSaxParser extends DefaultHandler
{
	/*
	 * The HEADER_TAG, ROW_TAG, and DATA_TAG are used to describe the data stream 
	 * that is returned for the report request. The report
	 * data in the stream is represented in an HTML table format. 
	 */
    private static final String HEADER_TAG = "TH";	//$NON-NLS-1$
    
    private static final String ROW_TAG = "TR";	//$NON-NLS-1$
    
    private static final String DATA_TAG = "TD";	//$NON-NLS-1$
    
    /*
     * The following constants are used to convert the text format given in the
     * TH element of a date/time column into a date format pattern that is set
     * on the column definition.
     */
    private static final String COLUMN_FORMAT_YEAR = "Y";
    
    private static final String DATE_FORMAT_YEAR = "y";
    
    private static final String COLUMN_FORMAT_DAY_IN_MONTH = "D";
    
    private static final String DATE_FORMAT_DAY_IN_MONTH = "d";
    
    private static final String COLUMN_FORMAT_AMPM = "t";
    
    public static final String DATE_FORMAT_AMPM = "a";
    
    
    private ResultProcessor processor;
    private ResultSet resultSet;
    private int curRow=0;
    private int curCol=0;
    private int maxRows=0;
    private int columnCount = 0;
    private ArrayList<Object> row;
    private String val;
    
    /**
     * Thrown wrapped in a SAXException to stop parsing once the row limit is reached.
     */
    public class MaxRowsException extends Exception
	{
		private static final long serialVersionUID = 1L;
	}
    
	private StringBuffer m_dataBuffer = new StringBuffer();
	private boolean m_hasNonAsciiChar = false;
    
    public ResultDataSaxParser(
    		ResultProcessor processor, ResultSet result) 
    			throws OdaException
    {
    	if (processor.getLogger().isLoggable(Level.FINEST_LEVEL))
    	{
    		processor.getLogger().finest("ResultDataSaxParser()");
    	}
        this.processor = processor;
        this.resultSet = result;
        this.maxRows = processor.getQuery().getMaxRows();
        // Zero or negative max rows means no limit.
        if ( this.maxRows <= 0 )
        {
        	this.maxRows = Integer.MAX_VALUE;
        }
        
        this.columnCount = processor.getQuery().getMetaData().getColumnCount();
    }
    
    @Override
    public void startElement( String uri, String localName, String qName, Attributes atts )
    		throws SAXException
    {
		m_hasNonAsciiChar = false;
        if( qName.equals( HEADER_TAG ) )
        {
            try
            {
                // Each TH moves to the next column definition in document order, and TH headers
                // must come before the rows.
                ColumnDefinitionEx column = ((ResultSetMetaData)this.resultSet.getMetaData()).getColumn(curCol++);
                ODADataType odaDataType = column.getODADataType();
                if (odaDataType == ODADataType.TIMESTAMP || odaDataType == ODADataType.DATE || odaDataType == ODADataType.TIME)
                {
                	// Convert the column's text format into a date format pattern.
                	String format = atts.getValue(2)
							.replaceAll(COLUMN_FORMAT_AMPM, DATE_FORMAT_AMPM)
							.replaceAll(COLUMN_FORMAT_YEAR, DATE_FORMAT_YEAR)
							.replaceAll(COLUMN_FORMAT_DAY_IN_MONTH, DATE_FORMAT_DAY_IN_MONTH)
							;
                	column.setTextFormat(format);
                }
            }
            catch (OdaException ex)
            {
                ex.printStackTrace();
            }
        }
        else if( qName.equals( ROW_TAG ) )
        {
            row = new ArrayList<Object>( columnCount );
            curCol = 0;
            curRow++;
            // curRow counts from 1, so with maxRows 10 parsing stops at the 11th TR and 10 rows
            // are queued.
            if( curRow > maxRows )
            {
				throw new SAXException( new MaxRowsException() );
            }
        }
        else if( qName.equals( DATA_TAG ) )
        {
            val = "";
			m_dataBuffer.setLength(0);
        }
    }
    
    @Override
    public void endElement( String uri, String localName, String name )
    		throws SAXException
    {
        if( name.equals(ROW_TAG) )
        {
            if(processor.getLogger().isLoggable(Level.FINEST_LEVEL))
            {
                processor.getLogger().finest("Creating Record: " + curRow);
            }
            try
            {
				// put() may block on the results queue until a consumer takes rows.
				resultSet.getResults().put(row);
			}
            catch (InterruptedException ex)
            {
				throw new SAXException(Messages.resultDataSaxParser_resultsQueueError 
						+ ex.getLocalizedMessage(), ex);
			}
            // Publishes the result set after the first row is queued, so the caller can start
            // reading while parsing continues.
            if( curRow == 1 )
            {
                processor.setResultSet(resultSet);
            }
        }
        else if( name.equals(DATA_TAG) )
        {
			if (m_hasNonAsciiChar)
			{
				// convert UTF-8 and get the string to val
				try
				{
					val = StringHelper.convertMultiByteValues(m_dataBuffer);
				}
				catch (Exception ex)
				{
					val = m_dataBuffer.toString();
				}
			}
			else
			{
				val = m_dataBuffer.toString();
			}
			m_dataBuffer.setLength(0);
			m_hasNonAsciiChar = false; // reset for next token

            try
            {
                // The literal "<null>", matched case-insensitively, maps to a Java null.
                if( val.equalsIgnoreCase("<null>") )
                {
                    row.add(null);
                }
                else
                {
                    row.add(((ResultSetMetaData)this.resultSet.getMetaData()).getODADataTypedValue(curCol, val));
                }
            }
            catch (OdaException ex)
            {
                ex.printStackTrace();
                row.add(null);
            }
            curCol++;
        }
    }

	@Override public void characters(char[] ch, int start, int length)
	throws SAXException {
		// Only a single-char callback above 127 sets the flag; characters delivered in larger
		// chunks are never flagged.
		if (length == 1 && !m_hasNonAsciiChar && ch[start] > 127)
		{
			// Loose way to determine a character may be encoded with UTF-8.
			m_hasNonAsciiChar = true;
		}
		m_dataBuffer.append(ch, start, length);
	}
}
