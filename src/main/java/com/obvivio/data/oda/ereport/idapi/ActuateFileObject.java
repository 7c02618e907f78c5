package com.obvivio.data.oda.ereport.idapi;

import com.obvivio.data.oda.ereport.idapi.soap.SOAPUtils;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

/**
 * 
 * This class represents an ACTUATE BIRT file.
 *
 */
public class ActuateFileObject
{
	static final String OBJECT_ELEMENT_NAME = "Object";
	static final String ID_ELEMENT = "Id";
	static final String NAME_ELEMENT = "Name";
	static final String FILE_TYPE_ELEMENT = "FileType";
	static final String PAGE_COUNT_ELEMENT = "PageCount";
	private static final String ROOT_FILE_TYPE = "root";
	private static final String SLASH = "/";

	private String id, name, type, path;
	
	/**
	 * Constructor that creates a new ACTUATE BIRT file object.
	 * @param id
	 * 		The unique ID for this file.
	 * @param name
	 * 		The name of the file.
	 * @param type
	 * 		The file type, for example root.
	 * @param path
	 * 		The directory path where the file resides.
	 */
	public ActuateFileObject( String id, String name, String type, String path )
	{
		this.id = id;
		this.name = name;
		this.type = type;
		this.path = path;
	}

	/**
	 * Reads Id, Name and FileType from an Object element; path is the folder that was listed, not
	 * read from the element.
	 */
	public ActuateFileObject( SOAPElement objectElement, String path, FileLister lister ) throws SOAPException
	{
		this.id = SOAPUtils.findNodeInElement( objectElement,
				lister.createName( ID_ELEMENT ) ).getValue();
		this.name = SOAPUtils.findNodeInElement( objectElement,
				lister.createName( NAME_ELEMENT ) ).getValue();
		this.type = SOAPUtils.findNodeInElement( objectElement,
				lister.createName( FILE_TYPE_ELEMENT ) ).getValue();
		this.path = path;
	}

	public String getId()
	{
		return this.id;
	}

	public String getName()
	{
		return this.name;
	}

	public String getType()
	{
		return this.type;
	}

	public String getPath()
	{
		return this.path;
	}
	
	/**
	 * A "root" type always maps to "/". Otherwise one slash joins path and name, so "/a/" or "/a"
	 * with "r.rox" both give "/a/r.rox".
	 */
	public String getFullPath()
	{
		if ( type.equalsIgnoreCase( ROOT_FILE_TYPE ) )
			return SLASH;
		
		return path.endsWith( SLASH ) ?
				path + name :
				path + SLASH + name;
	}
	
	public String toString()
	{
		return name;
	}
}
