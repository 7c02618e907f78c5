/*
 * Reads report content from the server through the controller-backed helpers of BaseAction.
 * getReportDataStream sends a SearchReport request built from a QueryModel and returns the first
 * response attachment as a stream. getReportDataColumns first asks for the page count and clamps
 * the requested page range. It then sends a SelectPage request for XMLDisplay output and scans the
 * attached document line by line into column descriptors. The scan expects each control start tag
 * and each attribute on a line of its own, and SOAP errors and faults are rethrown as
 * OdaExceptionEx.
 */
package com.obvivio.data.oda.ereport.idapi;

import com.obvivio.data.oda.ereport.QueryModel;
import com.obvivio.data.oda.ereport.helper.OdaExceptionEx;
import com.obvivio.data.oda.ereport.helper.impl.ColumnDefinitionEx;
import com.obvivio.data.oda.ereport.helper.util.ODADataType;
import com.obvivio.data.oda.ereport.helper.util.StringHelper;
import com.obvivio.data.oda.ereport.idapi.soap.SOAPFaultException;
import com.obvivio.data.oda.ereport.idapi.soap.SOAPUtils;
import com.obvivio.data.oda.ereport.nls.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.eclipse.datatools.connectivity.oda.OdaException;

public class DataExtractor extends BaseAction
{
	/**
	 * These are attribute prefixes matched at the start of a line; the value is everything after
	 * the prefix except the final character, which is the closing quote.
	 */
	private static final String CLASS_NAME_TAG = "ClassName=\"";
	private static final String SEARCH_ALIAS_TAG = "SearchAlias=\"";
	private static final String SEARCH_TAG = "SearchTag=\"";
	private static final String IS_SEARCHABLE_TAG = "Searchable=\"True\"";
	private static final String NON_SELECTABLE_TAG = "Selectable=\"False\"";

	private static final String END_CONTROL_ELEMENT_TAG_PREFIX = "</";
	private static final String END_CONTROL_ELEMENT_TAG_SUFFIX = ">";

	public DataExtractor( ServerController controller )
	{
		super( controller );
	}
	
	/**
	 * Returns null when the response carries no attachment. The returned stream is not closed
	 * here, so the caller owns it. A fault is reported by its detail reason.
	 */
	public InputStream getReportDataStream( QueryModel qm ) throws OdaException
	{
		try
		{
			SOAPElement requestElement = createSearchReportElement( qm );		
			String fileType = getFileType( qm.getReportName() );
			SOAPMessage responseMessage = callMessage( requestElement, fileType, true );
			Iterator<?> it = responseMessage.getAttachments();
			return it.hasNext() ?
					( (AttachmentPart) it.next() ).getDataHandler().getInputStream() :
						null;
		}
		catch( SOAPException e )
		{
			throw new OdaExceptionEx( e );
		}
		catch( SOAPFaultException e )
		{
			throw new OdaExceptionEx( e.getFaultDetailReason() );
		}
		catch( IOException e )
		{
			throw new OdaExceptionEx( e );
		}
	}

	/**
	 * Returns null if the response has no attachment, and a report with zero pages is an error.
	 * Page numbers past the end are pulled back to the last page: with 5 pages, a request for 7 to
	 * 9 becomes 5-5. createSelectPageElement then raises a start below 1 to 1 and lifts an end
	 * below the start up to the start.
	 */
	public ArrayList<ActuateColumnObject> getReportDataColumns( String reportName,
			int startPageNumber, int endPageNumber, int maxOccurrences ) throws OdaException
	{
		ArrayList<ActuateColumnObject> columns = null;

		try
		{
			int pageCount = getPageCount( reportName );
			
			if( pageCount == 0 )
			{
				throw new OdaExceptionEx( Messages.bind(
						Messages.dataExtractor_noReportPages, reportName ) );
			}

			if( startPageNumber > pageCount )
			{
				startPageNumber = pageCount;
			}

			if( endPageNumber > pageCount )
			{
				endPageNumber = pageCount;
			}

			SOAPElement requestElement = createSelectPageElement( reportName,
					startPageNumber, endPageNumber );
			String fileType = getFileType( reportName );
			SOAPMessage responseMessage = callMessage( requestElement, fileType, true );
			Iterator<?> it = responseMessage.getAttachments();
			InputStream inputStream = null;
			
			if ( it.hasNext() )
			{
				AttachmentPart attachmentPart = (AttachmentPart) it.next();
				inputStream = attachmentPart.getDataHandler().getInputStream();
			}
			
			if ( inputStream != null )
			{
				try
				{
					columns = parseReportData( inputStream, maxOccurrences );
				}
				finally
				{
					// The stream is closed here even if parsing throws, since nothing else holds
					// it.
					inputStream.close();
				}
			}
		}
		catch( SOAPException e )
		{
			throw new OdaExceptionEx( e );
		}
		catch( SOAPFaultException e )
		{
			throw new OdaExceptionEx( e.getFaultDetailReason() );
		}
		catch( IOException e )
		{
			throw new OdaExceptionEx( e );
		}

		return columns;
	}

	/**
	 * Builds SearchReport with the report name, XMLDisplay format, column headers and quote
	 * delimiters turned off, and one ComponentIdentifier per metadata column in the select list.
	 */
	private SOAPElement createSearchReportElement( QueryModel qm ) throws SOAPException
	{
		SOAPElement element = createElement( "SearchReport" );
		
		SOAPElement packedElement = createElement( "Object" );
		SOAPElement elementChild = createElement( "Name" );
		elementChild.addTextNode( qm.getReportName() );
		packedElement.addChildElement( elementChild );
		element.addChildElement( packedElement );
		
		packedElement = createElement( "ViewParameter" );
		elementChild = createElement( "Format" );
		elementChild.addTextNode( "XMLDisplay" );
		packedElement.addChildElement( elementChild );
		element.addChildElement( packedElement );
		
		packedElement = createElement( "OutputProperty" );
		elementChild = createElement( "EnableColumnHeaders" );
		elementChild.addTextNode( "false" );
		packedElement.addChildElement( elementChild );
		elementChild = createElement( "UseQuoteDelimiter" );
		elementChild.addTextNode( "false" );
		packedElement.addChildElement( elementChild );
		element.addChildElement( packedElement );
		
		packedElement = createElement( "SelectList" );
		for ( ColumnDefinitionEx columnDef : qm.getMetaData().getColumns() )
		{
			SOAPElement subElement = createElement( "ComponentIdentifier" );
			elementChild = createElement( "Name" );
			elementChild.addTextNode( columnDef.getName() );
			subElement.addChildElement( elementChild );
			packedElement.addChildElement( subElement );
		}
		element.addChildElement( packedElement );
		
		// The SearchList element is left out entirely when there are no filters.
		if ( qm.getFilters().size() > 0 )
		{
			packedElement = createElement( "SearchList" );
			for ( Map.Entry<String, String> entry : qm.getFilters().entrySet() )
			{
				SOAPElement subElement = createElement( "Component" );
				subElement.addChildElement( "Name" ).addTextNode( entry.getKey() );
				subElement.addChildElement( "Value" ).addTextNode( entry.getValue() );
				packedElement.addChildElement( subElement );
			}
			element.addChildElement( packedElement );
		}
		
		return element;
	}
	
	/**
	 * Collects columns in first-seen order, keeping one entry per name, while names counts how
	 * often each name has appeared. Scanning stops when a name turns up again after its count
	 * already exceeds maxOccurrences. With maxOccurrences 2, the fourth control named "A" ends the
	 * scan; with 0, the second one does. The reader is not closed here; the caller closes the
	 * underlying stream.
	 */
	private ArrayList<ActuateColumnObject> parseReportData( InputStream inputStream,
			int maxOccurrences ) throws IOException
	{
		ArrayList<ActuateColumnObject> columns = new ArrayList<ActuateColumnObject>();
		HashMap<String, Integer> names = new HashMap<String, Integer>();
		LineNumberReader lnReader = new LineNumberReader(
				new InputStreamReader( inputStream, "UTF-8" ) );

		String line;

		while ((line = lnReader.readLine()) != null)
		{
			String controlType = getControlType( line );

			if (controlType != null)
			{
				// A null column, one with no name or marked not selectable, is skipped and not
				// counted.
				ActuateColumnObject column = getColumn( lnReader, controlType );
				
				if (column == null)
					continue;
				
				int occurrences = 0;

				if (names.containsKey(column.getName()))
				{
					occurrences = names.get(column.getName());

					if (occurrences > maxOccurrences)
						break;
				}
				else
				{
					columns.add(column);
				}

				names.put(column.getName(), ++occurrences );
			}
		}
		
		return columns;
	}

	/**
	 * Reads the lines after a control start tag up to the matching closing tag, for example a line
	 * ending in "</TextControl>", or to end of input. ClassName and SearchAlias only fill a value
	 * that is still empty, so the first occurrence wins.
	 */
	private ActuateColumnObject getColumn( LineNumberReader lineNumberReader, String controlType )
	throws IOException
	{
		String line;
		String closingTag = END_CONTROL_ELEMENT_TAG_PREFIX + controlType + END_CONTROL_ELEMENT_TAG_SUFFIX;
		ActuateColumnObject column = new ActuateColumnObject();

		while ((line = lineNumberReader.readLine()) != null)
		{
			if (line.endsWith(closingTag))
				break;

			if (line.startsWith(CLASS_NAME_TAG))
			{
				if ( column.getName() == null )
				{
					String name = line.substring(CLASS_NAME_TAG.length(), line.length() - 1);
					name = CharRefDecoder.decodeCharSequence(name);
					column.setName(name);
				}
			
				continue;
			}

			if (line.startsWith(SEARCH_ALIAS_TAG))
			{
				if ( column.getDisplayName() == null )
				{
					String displayName = line.substring(SEARCH_ALIAS_TAG.length(), line.length() - 1);
					displayName = CharRefDecoder.decodeCharSequence(displayName);
					column.setDisplayName(displayName);
				}
				
				continue;
			}

			// A non-empty SearchTag replaces both the name and the display name, even ones set
			// earlier. SearchTag="Total" gives the name "($Total)" and the display name "Total",
			// and a later ClassName no longer applies because the name is already set.
			if (line.startsWith(SEARCH_TAG))
			{
				String dn = line.substring( SEARCH_TAG.length(), line.length() - 1 );

				if ( dn.length() > 0 )
				{
					dn = CharRefDecoder.decodeCharSequence( dn );
					column.setName( "($" + dn + ")" );
					column.setDisplayName( dn );
				}
				
				continue;
			}

			if (line.equals( IS_SEARCHABLE_TAG ) )
			{
				column.setSearchable(true);
				continue;
			}
			
			// Returning here leaves the reader inside this control, so parseReportData resumes
			// scanning from its remaining lines.
			if (line.equals( NON_SELECTABLE_TAG ) )
			{
				return null;
			}
		}

		// getControlType only passes the six known types, so the type is always one of those
		// mapped in getDataType.
		column.setODADataType(getDataType(controlType));
		String name = column.getName();
		
		// A control without a usable name yields no column.
		if ( name == null || name.length() == 0 )
			return null;
		
		if ( column.getDisplayName() == null || column.getDisplayName().length() == 0 )
		{
			// With no display name, the text after the last "::" is used, so "Detail::Amount"
			// gives "Amount". When the separator is absent (-1, raised to 0) or sits at position
			// 0, the whole name is used.
			int pos = Math.max( name.lastIndexOf(ActuateColumnObject.FRAME_SEPARATOR), 0);

			if ( pos > 0 )
			{
				column.setDisplayName( name.substring(pos + ActuateColumnObject.FRAME_SEPARATOR.length()) );
			}
			else
			{
				column.setDisplayName( name );
			}
		}
		
		// The numeric character reference decoder leaves the named &apos; entity in place, so it
		// is turned into an apostrophe here for every display name.
		column.setDisplayName( column.getDisplayName().replace("&apos;", "'") );
		
		return column;
	}

	/**
	 * Matches only a line that is exactly one of the six start tags, with attributes on later
	 * lines. It returns the type without the leading "<", for example "TextControl".
	 */
	private String getControlType( String line )
	{
		if (line.equals( "<TextControl" ) || line.equals( "<DynamicTextControl" ) ||
				line.equals( "<IntegerControl" ) || line.equals( "<DoubleControl" ) || 
				line.equals( "<CurrencyControl" ) || line.equals( "<DateTimeControl" ) )
		{
			return line.substring( 1 );
		}

		return null;
	}

	/**
	 * Text and dynamic text map to STRING, integer to INTEGER, double and currency to DOUBLE, and
	 * date-time to TIMESTAMP; any other type gives null.
	 */
	private ODADataType getDataType( String controlType )
	{
		if (controlType.equals( "TextControl" ) )
			return ODADataType.STRING;

		if (controlType.equals( "DynamicTextControl" ) )
			return ODADataType.STRING;

		if (controlType.equals( "IntegerControl" ) )
			return ODADataType.INTEGER;

		if (controlType.equals( "DoubleControl" ) )
			return ODADataType.DOUBLE;

		if (controlType.equals( "CurrencyControl" ) )
			return ODADataType.DOUBLE;

		if (controlType.equals( "DateTimeControl" ) )
			return ODADataType.TIMESTAMP;

		return null;
	}
	
	/**
	 * Requests the pages in XMLDisplay format using a Range text such as "2-4"; a start of 0 with
	 * an end of 0 becomes "1-1".
	 */
	private SOAPElement createSelectPageElement( String reportName, int startPageNumber, int endPageNumber )
			throws SOAPException
	{
		if( startPageNumber <= 0 )
			startPageNumber = 1;

		if( endPageNumber < startPageNumber )
			endPageNumber = startPageNumber;

		SOAPElement selectElement = createElement( "SelectPage" );
		SOAPElement packedElement = selectElement.addChildElement( createElement( "Object" ) );
		packedElement.addChildElement( createElement( "Name" ) ).addTextNode( reportName );
		packedElement = selectElement.addChildElement( createElement( "ViewParameter" ) );
		packedElement.addChildElement( createElement( "Format" ) )
			.addTextNode( "XMLDisplay" );

		packedElement = selectElement.addChildElement( createElement( "Page" ) );
		packedElement.addChildElement( createElement( "Range" ) ).addTextNode(
				startPageNumber + "-" + endPageNumber );
		
		return selectElement;
	}
	
	/**
	 * Sends GetPageCount in a new session and parses the PageCount element of the
	 * GetPageCountResponse as a decimal integer.
	 */
	private int getPageCount( String reportName ) throws SOAPException, SOAPFaultException
	{
		SOAPElement getPageCountElement = createElement( "GetPageCount" );
		SOAPElement objectElement = getPageCountElement.addChildElement( createElement( "Object" ) );
		objectElement.addChildElement( createElement( "Name" ) ).addTextNode( reportName );
		SOAPElement responseElement = call( getPageCountElement, getFileType( reportName ),
				"GetPageCountResponse", true );
		SOAPElement countElement = SOAPUtils.findNodeInElement( responseElement,
				createName( "PageCount" ) );
		return Integer.parseInt( countElement.getValue() );
	}
	

	/**
	 * Example: "sales.rpt" gives "RPT". A null name, a name with no dot, or a name ending in a dot
	 * gives null.
	 */
	private String getFileType( String reportName )
	{
		if ( reportName == null )
			return null;
		
		int pos = reportName.lastIndexOf( '.' ) + 1 ;
		
		if ( pos <=0 || pos >= reportName.length() )
			return null;
		
		return reportName.substring( pos ).toUpperCase();
	}
	
	/**
	 * Turns decimal (&#66;) and hexadecimal (&#x42;) numeric character references in attribute
	 * values back into characters.
	 */
	static class CharRefDecoder
	{
		static final private String CHAR_REF_PREFIX = "&#";

		static final private String CHAR_REF_TERMINATOR = ";";
		
		/**
		 * Decodes numeric character references and converts the result's
		 * multi-byte values; returns the source unchanged if nothing was decoded.
		 */
		static String decodeCharSequence(String src)
		{
			StringBuffer sb = decodeCharReferences(src);
			// Each decoded reference replaces at least four characters with one, so an unchanged
			// length means nothing was decoded. If the conversion throws, the source is returned
			// as it was.
			if (sb != null && sb.length() != src.length())
			{
				try
				{
					return StringHelper.convertMultiByteValues(sb);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return src;
		}

		/**
		 * Returns null for null or empty input and for any reference whose number does not parse,
		 * which makes decodeCharSequence fall back to the source. Example: "A&#66;C" becomes
		 * "ABC".
		 */
		private static StringBuffer decodeCharReferences(String src)
		{
			if ( ( src == null ) || ( src.length( ) == 0 ) )
			{
				return null;
			}

			StringBuffer result = new StringBuffer( );
			int position = 0;
			int start = 0;

			while ( position < src.length( ) )
			{
				start = src.indexOf( CHAR_REF_PREFIX, position );

				if ( start == -1 )
				{
					result.append( src.substring( position ) );
					break;
				}

				result.append( src.substring( position, start ) );
				position = src.indexOf( CHAR_REF_TERMINATOR, start );

				if ( position != -1 )
				{
					String intString = src.substring( start
							+ CHAR_REF_PREFIX.length( ), position );
					boolean hexFormat = false;
					char firstCh = intString.charAt( 0 );

					if ( ( firstCh == 'x' ) || ( firstCh == 'X' ) )
					{
						intString = intString.substring( 1 );
						hexFormat = true;
					}

					try
					{
						char refChar = (char) Integer.parseInt( intString,
								hexFormat ? 16 : 10 );
						result.append( refChar );
					}
					catch ( NumberFormatException ex )
					{
						ex.printStackTrace( );
						return null;
					}

					// Steps past the ';' so the next search starts after this reference.
					position++;
				}
				else
				{
					// A prefix with no terminator after it is copied through unchanged, together
					// with the rest of the text.
					result.append( src.substring( start ) );
					break;
				}
			}

			return result;
		}
	}
}
