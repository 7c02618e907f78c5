/*
 * Describes one fixed input parameter for every query: mode IN, no name, and JDBC CHAR type whose
 * native name is looked up through the driver manifest. Precision and scale are -1 and nullability
 * is unknown. Each method ignores its index argument, so every index, including out-of-range ones,
 * gets the same answer.
 */
package com.obvivio.data.oda.ereport;

import java.sql.Types;

import org.eclipse.datatools.connectivity.oda.IParameterMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;

public class ParameterMetaData implements IParameterMetaData 
{
	public int getParameterCount() throws OdaException 
	{
		return 1;
	}

	public int getParameterMode(int param) throws OdaException 
	{
		return IParameterMetaData.parameterModeIn;
	}

	public String getParameterName(int param) throws OdaException 
	{
		return null;
	}

	public int getParameterType(int param) throws OdaException 
	{
		// ODA string type code
		return Types.CHAR;
	}

	public String getParameterTypeName(int param) throws OdaException 
	{
		return Driver.getNativeDataTypeName(getParameterType(param));
	}

	public int getPrecision(int param) throws OdaException
	{
		return -1;
	}
	
	public int getScale(int param) throws OdaException 
	{
		return -1;
	}
	
	/**
	 * parameterNullableUnknown is returned for every index.
	 */
	public int isNullable(int param) throws OdaException 
	{
        return IParameterMetaData.parameterNullableUnknown;
	}

}
