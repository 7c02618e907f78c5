/*
 * Holds one result column's name, JDBC type code and display attributes as a mutable bean. Every
 * getter and setter logs at finest level through the logger passed to the constructor. The type
 * code defaults to VARCHAR and is turned into an ODA type only when asked. ResultSetMetaData
 * receives these objects as an ordered list.
 */
package com.obvivio.data.oda.ereport.helper.impl;

import com.obvivio.data.oda.ereport.helper.util.ODADataType;

import java.sql.Types;

import org.eclipse.datatools.connectivity.oda.util.logging.Logger;

/* A helper class for simplifying the Column definition handling.
 * 
 */
public class ColumnDefinitionEx {
	/**
	 * Must be non-null: the constructor logs through it at once, so a null logger throws
	 * NullPointerException there. Every accessor also uses it.
	 */
	private Logger log = null;
	
	// base element
	private String name = null;
	/**
	 * Holds a java.sql.Types code, not an ODA code; getODADataType translates it on each call.
	 */
	private int dataType = Types.VARCHAR;
	
	/**
	 * Starts at zero. The setter stores any int without checking its range.
	 */
	private int position = 0;
	/**
	 * Starts at -1 rather than zero. setDisplayLength stores whatever int it is given.
	 */
	private int displayLength = -1;
	/**
	 * These display attributes stay null until set. They are kept as free-form strings and not
	 * validated here.
	 */
	private String displayName = null;
	private String displayFormat = null;
	private String horizontalAlignment = null;
	private String textFormat = null;
	private String wrap = null;
	private String description = null; 
	private String heading = null;
	private String helpText = null;
	
	public ColumnDefinitionEx(Logger log) {
		this.log = log;
		// Log messages use the prefix ColumnDefinitionHelper, so search log output for that text
		// rather than the class name.
		this.log.finest("ColumnDefinitionHelper()");
	}
	
	public String getName() {
		log.finest("ColumnDefinitionHelper#getName()");
		
		return this.name;
	}

	public void setName(String name) {
		// String concatenation turns a null name into the text null in the log, so logging never
		// throws here.
		log.finest("ColumnDefinitionHelper#setName(" + name + ")");
		
		this.name = name;
	}
	
	public int getDataType() {
		log.finest("ColumnDefinitionHelper#getDataType()");
		
		return this.dataType;
	}

	public void setDataType(int dataType) {
		log.finest("ColumnDefinitionHelper#setDataType(" + dataType + ")");
		
		this.dataType = dataType;
	}
	
	public ODADataType getODADataType() {
		log.finest("ColumnDefinitionHelper#getOdaDataType()");
		
		// The value is derived from the stored code on every call, so a later setDataType changes
		// the result. How unknown codes are treated is decided by ODADataType.fromType.
		return ODADataType.fromType(this.dataType);
	}
	
	public int getPosition() {
		log.finest("ColumnDefinitionHelper#getPosition()");
		
		return this.position;
	}

	public void setPosition(int position) {
		log.finest("ColumnDefinitionHelper#setPosition(" + position + ")");
		
		this.position = position;
	}

	public int getDisplayLength() {
		log.finest("ColumnDefinitionHelper#getDisplayLength()");
		
		return this.displayLength;
	}

	/**
	 * Any int is accepted, including zero and negatives; nothing here ties it to the column's
	 * data.
	 */
	public void setDisplayLength(int length) {
		log.finest("ColumnDefinitionHelper#setDisplayLength(" + length + ")");
		
		this.displayLength = length;
	}

	public String getDisplayName() {
		log.finest("ColumnDefinitionHelper#getDisplayName()");
		
		return displayName;
	}

	public void setDisplayName(String displayName) {
		log.finest("ColumnDefinitionHelper#setDisplayName(" + displayName + ")");
		
		this.displayName = displayName;
	}

	public String getDisplayFormat() {
		log.finest("ColumnDefinitionHelper#getDisplayFormat()");
		
		return displayFormat;
	}

	public void setDisplayFormat(String displayFormat) {
		log.finest("ColumnDefinitionHelper#setDisplayFormat(" + displayFormat + ")");
		
		this.displayFormat = displayFormat;
	}

	public String getHorizontalAlignment() {
		log.finest("ColumnDefinitionHelper#getHorizontalAlignment()");
		
		return horizontalAlignment;
	}

	public void setHorizontalAlignment(String horizontalAlignment) {
		log.finest("ColumnDefinitionHelper#setHorizontalAlignment(" + horizontalAlignment + ")");
		
		this.horizontalAlignment = horizontalAlignment;
	}

	public String getTextFormat() {
		log.finest("ColumnDefinitionHelper#getTextFormat()");
		
		return textFormat;
	}

	public void setTextFormat(String textFormat) {
		log.finest("ColumnDefinitionHelper#setTextFormat(" + textFormat + ")");
		
		this.textFormat = textFormat;
	}

	public String getWrap() {
		log.finest("ColumnDefinitionHelper#getWrap()");
		
		return wrap;
	}

	public void setWrap(String wrap) {
		log.finest("ColumnDefinitionHelper#setWrap(" + wrap + ")");
		
		this.wrap = wrap;
	}

	public String getDescription() {
		log.finest("ColumnDefinitionHelper#getDescription()");
		
		return description;
	}

	public void setDescription(String description) {
		log.finest("ColumnDefinitionHelper#setDescription(" + description + ")");
		
		this.description = description;
	}

	public String getHeading() {
		log.finest("ColumnDefinitionHelper#getHeading()");
		
		return heading;
	}

	public void setHeading(String heading) {
		log.finest("ColumnDefinitionHelper#setHeading(" + heading + ")");
		
		this.heading = heading;
	}
	
	public String getHelpText() {
		log.finest("ColumnDefinitionHelper#getHelpText()");
		
		return helpText;
	}

	public void setHelpText(String helpText) {
		log.finest("ColumnDefinitionHelper#setHelpText(" + helpText + ")");
		
		this.helpText = helpText;
	}

}
