/*
 * Holds one query parameter's name, JDBC type code, position, display name, flags and values as a
 * mutable bean. Every accessor logs at finest level. Values are kept in two independent forms: a
 * string value with a string default, and an arbitrary object value. The required, password and
 * hidden flags each have a boolean setter and a string setter that parses text.
 */
package com.obvivio.data.oda.ereport.helper.impl;

import java.sql.Types;

import org.eclipse.datatools.connectivity.oda.util.logging.Logger;

/* A helper class for simplifying the Parameter definition handling.
 * 
 */
public class ParameterDefinitionEx {
	/**
	 * Must be non-null: the constructor logs through it at once, and every accessor uses it as
	 * well.
	 */
	private Logger log = null;
	
	// base element
	private String name = null;
	/**
	 * A java.sql.Types code, defaulting to VARCHAR until setDataType is called.
	 */
	private int dataType = Types.VARCHAR;
	
	/**
	 * Starts at -1, unlike the column position, which starts at zero.
	 */
	private int position = -1;
	private String displayName = null;
	private boolean required = false;
	private boolean password = false;
	private boolean hidden = false;
	/**
	 * The string value, its default and the object value are separate fields. No setter updates
	 * another, and getValue never falls back to the default.
	 */
	private String defaultValue = null;
	private String value = null;
	private Object objectValue = null;
	
	public ParameterDefinitionEx(Logger log) {
		this.log = log;
		this.log.finest("ParameterDefinitionHelper()");
	}
	
	public String getName() {
		log.finest("ParameterDefinitionHelper#getName()");
		
		return this.name;
	}

	public void setName(String name) {
		log.finest("ParameterDefinitionHelper#setName(" + name + ")");
		
		this.name = name;
	}
	
	public int getDataType() {
		log.finest("ParameterDefinitionHelper#getDataType()");
		
		return this.dataType;
	}

	public void setDataType(int dataType) {
		log.finest("ParameterDefinitionHelper#setDataType(" + dataType + ")");
		
		this.dataType = dataType;
	}
	
	public String getDefaultValue() {
		log.finest("ParameterDefinitionHelper#getDefaultValue()");
		
		return this.defaultValue;
	}

	public void setDefaultValue(String value) {
		log.finest("ParameterDefinitionHelper#setDefaultValue(" + value + ")");
		
		this.defaultValue = value;
	}
	
	public String getValue() {
		log.finest("ParameterDefinitionHelper#getValue()");
		
		return this.value;
	}

	public void setValue(String value) {
		log.finest("ParameterDefinitionHelper#setValue(" + value + ")");
		
		this.value = value;
	}
	
	public Object getObjectValue() {
		log.finest("ParameterDefinitionHelper#getObjectValue()");
		
		return this.objectValue;
	}

	public void setObjectValue(Object value) {
		// Avoids calling toString on a null value, which would throw. The logged text is then the
		// same as plain concatenation would give.
		String objectString = null;
		if (value != null) {
			objectString = value.toString();
		} else {
			objectString = "null";
		}
		
		log.finest("ParameterDefinitionHelper#setObjectValue(" + objectString + ")");
		
		this.objectValue = value;
	}
		
	public int getPosition() {
		log.finest("ParameterDefinitionHelper#getPosition()");
		
		return this.position;
	}

	public void setPosition(int position) {
		log.finest("ParameterDefinitionHelper#setPosition(" + position + ")");
		
		this.position = position;
	}
	
	
	public String getDisplayName() {
		log.finest("ParameterDefinitionHelper#getDisplayName()");
		
		return displayName;
	}

	public void setDisplayName(String displayName) {
		log.finest("ParameterDefinitionHelper#setDisplayName(" + displayName + ")");
		
		this.displayName = displayName;
	}
	
	public boolean isRequired() {
		log.finest("ParameterDefinitionHelper#isRequired");
		
		return required;
	}

	public void setRequired(boolean required) {
		log.finest("ParameterDefinitionHelper#setRequired(" + required + ")");
		
		this.required = required;
	}
	
	public void setRequired(String required) {
		log.finest("ParameterDefinitionHelper#setRequired(" + required + ")");
		
		// new Boolean(String) is true only for "true" in any letter case. null, "yes" or "1" all
		// give false, and the result is unboxed into the primitive field.
		this.required = new Boolean(required);
	}
	
	public boolean isPassword() {
		log.finest("ParameterDefinitionHelper#isPassword");
		
		return this.password;
	}

	public void setPassword(boolean password) {
		log.finest("ParameterDefinitionHelper#setPassword(" + password + ")");
		
		this.password = password;
	}
	
	public void setPassword(String password) {
		log.finest("ParameterDefinitionHelper#setPassword(" + password + ")");
		
		// Parsed like setRequired(String): only "true", in any case, sets the flag.
		this.password = new Boolean(password);
	}
	
	public boolean isHidden() {
		log.finest("ParameterDefinitionHelper#isHidden");
		
		return this.hidden;
	}

	public void setHidden(boolean hidden) {
		log.finest("ParameterDefinitionHelper#setHidden(" + hidden + ")");
		
		this.hidden = hidden;
	}
	
	public void setHidden(String hidden) {
		log.finest("ParameterDefinitionHelper#setHidden(" + hidden + ")");
		
		// Parsed the same way: any text other than "true", ignoring case, clears the flag.
		this.hidden = new Boolean(hidden);
	}
}
