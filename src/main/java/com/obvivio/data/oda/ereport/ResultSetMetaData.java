/*
 * Builds result-set column metadata from either parallel arrays of names, labels and type names or
 * a list of column objects. Each column becomes a definition with a 1-based position, its ODA data
 * type and a fixed display length chosen by type. The finished list is handed to the inherited
 * setColumns.
 */
package com.obvivio.data.oda.ereport;

import com.obvivio.data.oda.ereport.helper.AbstractQuery;
import com.obvivio.data.oda.ereport.helper.AbstractResultSetMetaData;
import com.obvivio.data.oda.ereport.helper.impl.ColumnDefinitionEx;
import com.obvivio.data.oda.ereport.helper.util.ODADataType;
import com.obvivio.data.oda.ereport.idapi.ActuateColumnObject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.util.logging.Logger;

public class ResultSetMetaData extends AbstractResultSetMetaData implements IResultSetMetaData {
	
	public ResultSetMetaData (AbstractQuery query){
		super(query);
		getDataTypeHelper().setLogger(getLogger());
	}

	/**
	 * The three arrays are read by the same index, so labels and dataTypes must be at least as
	 * long as names. Blank or whitespace-only names are skipped but still use up a position: for
	 * names {"A"," ","B"}, the columns get positions 1 and 3.
	 */
	public void setColumns(String[] names, String[] labels, String[] dataTypes) throws OdaException{
		getLogger().finest("ResultSetMetaData#setColumns"); //$NON-NLS-1$
		ArrayList<ColumnDefinitionEx> columnDefinitionList = new ArrayList<ColumnDefinitionEx>();
		for (int i = 0; i < names.length; i++) {
			String colName = names[i];
			if(colName.trim().length() == 0)
				continue;
						
			ColumnDefinitionEx columnDefinition = new ColumnDefinitionEx(getLogger());
			ODADataType odaDataType = ODADataType.fromName(dataTypes[i]);
			columnDefinition.setName(colName);
			columnDefinition.setDisplayName(labels[i]);
			columnDefinition.setDataType(odaDataType.getType());
			columnDefinition.setDisplayLength(getDisplayLengthForType(odaDataType));
			columnDefinition.setPosition(i+1);
			columnDefinitionList.add(columnDefinition);
		}
		setColumns(columnDefinitionList);
	}
	
	/**
	 * Positions follow list order with no gaps, and colPos is incremented before use so the first
	 * column is 1.
	 */
	public void setActuateColumns (List <ActuateColumnObject> columnObjects){
		getLogger().finest("ResultSetMetaData#setActuateColumns"); //$NON-NLS-1$
		
		int colPos=0;
		ArrayList <ColumnDefinitionEx> columnDefinitionList = new ArrayList <ColumnDefinitionEx>();
		for (ActuateColumnObject columnObject : columnObjects){
			ColumnDefinitionEx columnDefinition = new ColumnDefinitionEx(getLogger());
			colPos++;
			ODADataType odaDataType = columnObject.getODADataType();
			columnDefinition.setName(columnObject.getName());
			columnDefinition.setDisplayName(columnObject.getDisplayName());
			columnDefinition.setDataType(odaDataType.getType());
			columnDefinition.setDisplayLength(getDisplayLengthForType(odaDataType));
			columnDefinition.setPosition(colPos);
			columnDefinitionList.add(columnDefinition);
		}
		
		setColumns(columnDefinitionList);	
	}
	
	/**
	 * Types not listed fall back to the string width of 50.
	 */
	private int getDisplayLengthForType(ODADataType odaDataType){
		int displayLength;
		switch (odaDataType){
			case STRING:
				displayLength = 50;
				break;
			case INTEGER:
				displayLength = 7;
				break;
			case DOUBLE:
				displayLength = 10;
				break;
			case DECIMAL:
				displayLength = 10;
				break;
			case DATE:
				displayLength = 22;
				break;
			case TIME:
				displayLength = 11;
				break;
			case TIMESTAMP:
				displayLength = 15;
				break;
			default:
				displayLength = 50;
				break;
		}
		
		return displayLength;
	}

	@Override
	public Logger getLogger() {
		// With no query attached, logging uses the driver's logger instead of the inherited one.
		if (this.getQuery() == null)
			return Driver.logger();

		return super.getLogger();
	}

}
