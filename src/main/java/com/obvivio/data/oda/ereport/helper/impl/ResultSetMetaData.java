/*
 * Builds result-set metadata from an ordered list of column definitions, optionally with a name,
 * and stores both through inherited setters.
 */
package com.obvivio.data.oda.ereport.helper.impl;

import com.obvivio.data.oda.ereport.helper.AbstractQuery;
import com.obvivio.data.oda.ereport.helper.AbstractResultSetMetaData;

import java.util.ArrayList;

public class ResultSetMetaData extends AbstractResultSetMetaData {

	public ResultSetMetaData(AbstractQuery query, ArrayList<ColumnDefinitionEx> columns) {
		super(query);
		this.getLogger().finest("ResultSetMetaData()");
		setColumns(columns);
	}
	
	public ResultSetMetaData(AbstractQuery query, ArrayList<ColumnDefinitionEx> columns, String name) {
		// Reuses the two-argument constructor, so logging and column setup happen before the name
		// is set.
		this(query, columns);
		setName(name);
	}

}
