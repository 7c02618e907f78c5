/*
 * Lists the items of one server folder as ActuateFileObject values. getFileList builds a
 * GetFolderItems request and sends it in a new session, expecting GetFolderItemsResponse. It turns
 * each File child of the response's ItemList into a file object whose path is the folder name
 * passed in. An absent ItemList yields an empty list. SOAP errors and faults are rethrown as
 * OdaExceptionEx, a fault by its detail reason.
 */
package com.obvivio.data.oda.ereport.idapi;

import com.obvivio.data.oda.ereport.helper.OdaExceptionEx;
import com.obvivio.data.oda.ereport.idapi.soap.SOAPFaultException;
import com.obvivio.data.oda.ereport.idapi.soap.SOAPUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * 
 * This class lists the ACTUATE BIRT files in a folder.
 *
 */
public class FileLister extends BaseAction
{
	/**
	 * Names the element that wraps each result field requested in ResultDef.
	 */
	private static final String STRING_LITERAL = "String";

	/**
	 * Constructor that creates a new file lister.
	 * @param controller
	 * 		The server controller used to create this object.
	 */
	public FileLister( ServerController controller )
	{
		super( controller );
	}
	
	public List<ActuateFileObject> getFileList( String objectName ) throws OdaException
	{
		List<ActuateFileObject> files = new ArrayList<ActuateFileObject>();

		try
		{
			String responseName = "GetFolderItemsResponse";
			SOAPElement requestElement = createGetFolderItemsElement( objectName );
			SOAPElement responseElement = call( requestElement, responseName, true );
			SOAPElement packedElement = SOAPUtils.findNodeInElement( responseElement,
					createName( "ItemList" ) );
			
			if ( packedElement == null )
				return files;
			
			Iterator<?> it = packedElement.getChildElements( createName( "File" ) );

			if( it == null )
				return files;

			while( it.hasNext() )
			{
				SOAPElement fileElement = (SOAPElement) it.next();
				// The lister is passed so the file object can build the Id, Name and FileType
				// element names it reads from fileElement.
				files.add( new ActuateFileObject( fileElement, objectName, this ) );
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

		return files;
	}

	/**
	 * Requests the Id, Name, FileType and PageCount fields for the latest version of each item
	 * whose name matches "*", with hidden objects excluded.
	 */
	private SOAPElement createGetFolderItemsElement( String objectName ) throws SOAPException
	{
		SOAPElement actionElement = createElement( "GetFolderItems" );
		SOAPElement packedElement = actionElement.addChildElement( createElement( "FolderName" ) );
		packedElement.addTextNode( objectName );
		packedElement = actionElement.addChildElement( createElement( "ResultDef" ) );
		packedElement.addChildElement( createElement( STRING_LITERAL ) ).addTextNode(
				ActuateFileObject.ID_ELEMENT );
		packedElement.addChildElement( createElement( STRING_LITERAL ) ).addTextNode(
				ActuateFileObject.NAME_ELEMENT );
		packedElement.addChildElement( createElement( STRING_LITERAL ) ).addTextNode(
				ActuateFileObject.FILE_TYPE_ELEMENT );
		packedElement.addChildElement( createElement( STRING_LITERAL ) ).addTextNode(
				ActuateFileObject.PAGE_COUNT_ELEMENT );
		actionElement.addChildElement( createElement( "LatestVersionOnly" ) ).addTextNode( "true" );
		packedElement = actionElement.addChildElement( createElement( "Search" ) );
		
		// The search condition matches on the Name field; the "*" pattern is sent as plain text
		// for the server to interpret.
		SOAPElement subElement = packedElement.addChildElement( createElement( "Condition" ) );
		subElement.addChildElement( createElement( "Field" ) ).addTextNode(ActuateFileObject.NAME_ELEMENT );
		subElement.addChildElement( createElement( "Match" ) ).addTextNode( "*" );
		packedElement.addChildElement( createElement( "IncludeHiddenObject" ) ).addTextNode( "false" );

		return actionElement;
	}	
}
