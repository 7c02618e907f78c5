package com.obvivio.data.oda.ereport.helper;

import com.obvivio.data.oda.ereport.helper.impl.ParameterDefinitionEx;
import com.obvivio.data.oda.ereport.helper.util.ODADataType;
import com.obvivio.data.oda.ereport.helper.util.StringHelper;
import com.obvivio.data.oda.ereport.nls.Messages;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.datatools.connectivity.oda.IParameterMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.util.logging.Logger;

/**
 * Provides metadata about parameters defined for a data set.
 * 
 */
public abstract class AbstractParameterMetaData implements IParameterMetaData {
	private AbstractQuery query;
	/**
	 * Keys are upper-cased parameter names, and insertion order defines the 1-based positions used
	 * by the int overloads. This stays null until getParametersMap or setParametersMap is called;
	 * before that, the count, lookup, position and list methods throw NullPointerException.
	 */
	private LinkedHashMap<String,ParameterDefinitionEx> parametersMap;

	/**
	 * Creates the parameter metadata of the given query
	 * 
	 */
	public AbstractParameterMetaData(AbstractQuery query) {
		this.query = query;
	}

	/**
	 * Returns the query object
	 * 
	 * @return
	 */
	public AbstractQuery getQuery() {
		return query;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.datatools.connectivity.oda.IParameterMetaData#getParameterCount
	 * ()
	 */
	public int getParameterCount() throws OdaException {
		getLogger().finest("AbstractParameterMetaData#getParameterCount"); //$NON-NLS-1$
		return this.parametersMap.size();
	}

	/*
	 * Gets the parameter mode for a specified parameter.
	 * 
	 * @param int, Param The parameter position
	 * 
	 * @return The parameter mode.
	 */
	public int getParameterMode(int param) throws OdaException {
		getLogger().finer(
				Messages.bind(
						"AbstractParameterMetaData#getParameterMode({0})", param)); //$NON-NLS-1$
		// Every parameter is reported as input-only, and the position is never checked.
		return parameterModeIn;
	}

	/*
	 * Gets the column datatype for the parameter.
	 * 
	 * @param int, Param The parameter
	 * 
	 * @return The datatype of the parameter.
	 */
	public int getParameterType(int param) throws OdaException {
		getLogger().finer(
				Messages.bind(
						"AbstractParameterMetaData#getParameterType({0})", param)); //$NON-NLS-1$
		// A position outside 1..count yields a null key, so get returns null and getDataType()
		// throws NullPointerException.
		return this.parametersMap.get(findParameterKey(param)).getDataType();
	}

	/*
	 * Gets the column datatype for the parameter.
	 * 
	 * @param String ParamName, The parameter name
	 * 
	 * @return The datatype of the parameter.
	 */
	public int getParameterType(String param) throws OdaException {
		getLogger().finer(
				Messages.bind(
						"AbstractParameterMetaData#getParameterType({0})", param)); //$NON-NLS-1$
		// Lookup by name ignores case because keys are stored upper-cased. An unknown name throws
		// NullPointerException.
		return this.parametersMap.get(param.toUpperCase()).getDataType();
	}

	/*
	 * Gets the Parameter native dataType name of a specified parameter.
	 * 
	 * @param int, Param The Parameter position
	 * 
	 * @return The native parameter name
	 */
	public String getParameterTypeName(int param) throws OdaException {
		getLogger()
				.finer(Messages
						.bind("AbstractParameterMetaData#getParameterTypeName({0})", param)); //$NON-NLS-1$
		return ODADataType.fromType(this.getParameterType(param)).getName();
	}

	/*
	 * Gets the Parameter name for a specified parameter.
	 * 
	 * @param int, Param The Parameter position
	 * 
	 * @return The parameter name
	 */
	public String getParameterName(int param) throws OdaException {
		getLogger().finer(
				Messages.bind(
						"AbstractParameterMetaData#getParameterName({0})",
						param)); //$NON-NLS-1$
		return this.parametersMap.get(findParameterKey(param)).getName();
	}

	/*
	 * Gets the precision of the parameter.
	 * 
	 * @param int, Param The Parameter position
	 * 
	 * @return The parameter's precision
	 */
	public int getPrecision(int param) throws OdaException {
		getLogger().finer(
				Messages.bind(
						"AbstractParameterMetaData#getPrecision({0})", param)); //$NON-NLS-1$
		return -1;
	}

	/*
	 * Gets the scale of the parameter.
	 * 
	 * @param int, Param The Parameter position
	 * 
	 * @return The parameter scale
	 */
	public int getScale(int param) throws OdaException {
		getLogger().finer(
				Messages.bind("AbstractParameterMetaData#getScale({0})", param)); //$NON-NLS-1$
		return -1;
	}

	/*
	 * Gets the nullability of this parameter.
	 * 
	 * @param int, Param The Parameter position
	 * 
	 * @return The nullability
	 */
	public int isNullable(int param) throws OdaException {
		getLogger().finer(
				Messages.bind("AbstractParameterMetaData#isNullable({0})",
						param)); //$NON-NLS-1$
		ParameterDefinitionEx column = this.parametersMap
				.get(findParameterKey(param));
		// The result depends only on isRequired(). Parameters built from a command are always
		// required, so they report parameterNoNulls.
		if (column.isRequired())
			return parameterNoNulls;
		else
			return parameterNullable;
	}

	/**
	 * Returns the Hashmap of parameter definitions
	 * 
	 * @return
	 */
	public LinkedHashMap<String,ParameterDefinitionEx> getParametersMap() {
		getLogger().finest(
				"AbstractParameterMetaDat#getParametersMap"); //$NON-NLS-1$
		if (this.parametersMap == null)
			this.parametersMap = new LinkedHashMap<String,ParameterDefinitionEx>();
		return parametersMap;
	}

	/**
	 * Returns the ArrayList of parameter definitions
	 * 
	 * @return
	 */
	public List<ParameterDefinitionEx> getParametersList() {
		getLogger().finest("AbstractParameterMetaData#getParametersList"); //$NON-NLS-1$
		// Returns a copy in map order, so changes to the list do not alter the map.
		return new ArrayList<ParameterDefinitionEx>(
				this.parametersMap.values());
	}

	/**
	 * Returns the position of the parameter with this name
	 * 
	 * @param parameterName
	 * @return
	 */
	public int findPosition(String parameterName) {
		getLogger().finer(
				Messages.bind("AbstractParameterMetaData#findPosition({0})",
						parameterName)); //$NON-NLS-1$
		// Positions are 1-based, so the first key is 1. An unknown name returns -1. The name is
		// upper-cased before comparing, so "id" matches key "ID".
		int position = 1;
		String theKey = parameterName.toUpperCase();
		for (Iterator<String> iter = this.parametersMap.keySet().iterator(); iter
				.hasNext();) {
			String key = iter.next();
			if (theKey.equals(key))
				return position;
			position++;
		}
		return -1;
	}

	/**
	 * Returns the key at this position
	 * 
	 * @param position
	 * @return
	 */
	public String findParameterKey(int position) {
		getLogger().finer(
				Messages.bind(
						"AbstractParameterMetaData#findParameterKey({0})",
						position)); //$NON-NLS-1$
		// Position should start with 1 although 0-based arraylist index starts
		// with 0.
		position--;
		Iterator<String> keysEnum = this.parametersMap.keySet()
				.iterator();
		int i;
		// Skips position-1 keys. For example, position 3 skips two keys and returns the third.
		for (i = 0; (keysEnum.hasNext() && i < position); i++)
			keysEnum.next();

		// The i == position check returns null when the map has too few keys. Position 0 or below
		// becomes negative, the loop never runs, and since i (0) differs from position, null is
		// returned.
		if (keysEnum.hasNext() && i == position)
			return keysEnum.next();
		return null;
	}

	/**
	 * Sets the LinkedHashMap of parameterDefinitions
	 * 
	 * @param parameters
	 */
	public void setParametersMap(LinkedHashMap<String,ParameterDefinitionEx> parameters) {
		this.parametersMap = parameters;
	}

	/**
	 * Parses a command and adds parameters to our parameter map
	 * 
	 * @param command
	 *            the command to parse
	 * @param parmDelim
	 *            the ParameterDelimiter to be expected
	 * @param quoteChars
	 *            any quote characters we might encounter.
	 */
	public void setParametersFromCommand(String command, char parmDelim,
			char[] quoteChars) {
		this.setParametersMap(this.buildParametersFromCommand(command,
				parmDelim, quoteChars));
	}

	/**
	 * Parses a command and builds a parameter map from it
	 * 
	 * @param command
	 *            the command to parse
	 * @param parmDelim
	 *            the ParameterDelimiter to be expected
	 * @param quoteChars
	 *            any quote characters we might encounter.
	 */
	public LinkedHashMap<String,ParameterDefinitionEx> buildParametersFromCommand(
			String command, char parmDelim, char[] quoteChars) {
		return this.buildParametersFromCommand(command, parmDelim, quoteChars,
				true, true);
	}

	/**
	 * Parses a command and builds a parameter map from it
	 * 
	 * @param command
	 *            the command to parse
	 * @param parmDelim
	 *            the ParameterDelimiter to be expected
	 * @param quoteChars
	 *            any quote characters we might encounter.
	 * @param trim
	 *            should the parameter names be trimmed
	 * @param skipBlank
	 *            should we skip blank parameter names.
	 */
	public LinkedHashMap<String,ParameterDefinitionEx> buildParametersFromCommand(
			String command, char parmDelim, char[] quoteChars, boolean trim,
			boolean skipBlank) {
		// Names come back in command order. Each one becomes a required CHAR parameter stored with
		// its 1-based index.
		String[] theNames = StringHelper.getUnquotedWordNames(command,
				parmDelim, quoteChars, trim, skipBlank);
		LinkedHashMap<String,ParameterDefinitionEx> parameters = new LinkedHashMap<String,ParameterDefinitionEx>();
		if (theNames != null)
			for (int i = 0; i < theNames.length; i++) {
				ParameterDefinitionEx theParam = new ParameterDefinitionEx(
						getLogger());
				theParam.setName(theNames[i]);
				theParam.setDataType(Types.CHAR);
				theParam.setRequired(true);
				theParam.setPosition(i+1);

				// Names that differ only in case share one key. The later one replaces the value
				// but keeps the earlier entry's map order. For example, with names {"a", "B",
				// "A"}, the map holds A and B; A's stored position is 3, but findPosition("A")
				// returns 1.
				parameters.put(theNames[i].toUpperCase(), theParam);
				getLogger().finer("Added Parameter: " + theParam.getName()); //$NON-NLS-1$
			}
		return parameters;
	}

 	/**
	 * Returns the Logger of the query.
	 * @return Logger
	 */
	public Logger getLogger(){
		// Requires a non-null query; the constructor does not check for one.
		return query.getLogger();
	}


}
