/*
 * Describes one report column by internal name, display name, searchable flag and ODA data type,
 * with equality, hashing and toString built on those values. Equality and the hash both use the
 * name, display name and data type, and both ignore the searchable flag and the frame, so two
 * columns that differ only in searchability compare equal. The frame name is the part of the
 * internal name before the first "::" separator. It is worked out on the first request and then
 * kept.
 */
package com.obvivio.data.oda.ereport.idapi;

import com.obvivio.data.oda.ereport.helper.impl.ColumnDefinitionEx;
import com.obvivio.data.oda.ereport.helper.util.ODADataType;

public class ActuateColumnObject
{
	private String name;
	private String displayName;
	private boolean searchable;
	private ODADataType odaDataType;
	private String frame;
	
	public static final String FRAME_SEPARATOR = "::";

	public ActuateColumnObject()
	{
	}
	
	/**
	 * Copies the name, display name and data type from the column definition; searchable stays
	 * false.
	 */
	public ActuateColumnObject( ColumnDefinitionEx cd )
	{
		this.name = cd.getName();
		this.displayName = cd.getDisplayName();
		this.odaDataType = cd.getODADataType();
	}
	
	public ActuateColumnObject( String name, String displayName, boolean searchable, ODADataType odaDataType )
	{
		this.name = name;
		this.displayName = displayName;
		this.searchable = searchable;
		this.odaDataType = odaDataType;
	}

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName( String displayName )
	{
		this.displayName = displayName;
	}

	public boolean isSearchable()
	{
		return searchable;
	}

	public void setSearchable( boolean searchable )
	{
		this.searchable = searchable;
	}

	public ODADataType getODADataType()
	{
		return odaDataType;
	}

	public void setODADataType( ODADataType odaDataType )
	{
		this.odaDataType = odaDataType;
	}

	public String toString()
	{
		return displayName;
	}

	/**
	 * Hashes the same three fields that equals compares, so equal columns always get equal hash
	 * codes.
	 */
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ( ( displayName == null ) ? 0 : displayName.hashCode() );
		result = prime * result + ( ( name == null ) ? 0 : name.hashCode() );
		result = prime * result + ( ( odaDataType == null ) ? 0 : odaDataType.hashCode() );
		return result;
	}

	public boolean equals( Object obj )
	{
		if ( ! ( obj instanceof ActuateColumnObject ) )
        {
	        return false;
        }
		
		ActuateColumnObject aco = (ActuateColumnObject) obj;
		
		return aco.getName().equals( this.name ) && 
		aco.getDisplayName().equals( this.displayName ) &&
		aco.getODADataType().equals( this.odaDataType );
	}
	
	/**
	 * Example: the name "Detail::Amount" gives "Detail", and a name with no "::" is its own frame.
	 * The name must be set before the first call.
	 */
	public String getFrameName()
	{
		if( this.frame == null )
		{
			frame = name.split( FRAME_SEPARATOR )[0];
		}
		
		return frame;
	}
}
