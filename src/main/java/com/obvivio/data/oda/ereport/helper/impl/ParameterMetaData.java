/*
 * Builds parameter metadata for a query in one of three ways. It can start empty, come from a
 * name-keyed map of definitions, or be derived from command text with an opening character and a
 * set of closing characters. All three store their results through inherited setters.
 */
package com.obvivio.data.oda.ereport.helper.impl;

import com.obvivio.data.oda.ereport.helper.AbstractParameterMetaData;
import com.obvivio.data.oda.ereport.helper.AbstractQuery;

import java.util.LinkedHashMap;

public class ParameterMetaData extends AbstractParameterMetaData {

	public ParameterMetaData(AbstractQuery query) {
		super(query);
	}
	
	public ParameterMetaData(AbstractQuery query, LinkedHashMap<String,ParameterDefinitionEx> parameters) {
		super(query);
		// Because the map is a LinkedHashMap, its parameters keep their insertion order.
		setParametersMap(parameters);
	}
	
	public ParameterMetaData(AbstractQuery query, String commandText, char openingChar, char[] closingChars) {
		super(query);
		this.getLogger().finest("ParameterMetaData()");
		setParametersFromCommand(commandText, openingChar, closingChars);
	}
}
