/*
 * Adapts a query's rows for ODA. The full constructor installs the column metadata and a blocking
 * queue of rows into inherited state; each row is a list of column values.
 */
package com.obvivio.data.oda.ereport.helper.impl;

import com.obvivio.data.oda.ereport.helper.AbstractQuery;
import com.obvivio.data.oda.ereport.helper.AbstractResultSet;
import com.obvivio.data.oda.ereport.helper.AbstractResultSetMetaData;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;

public class ResultSet extends AbstractResultSet {

	public ResultSet(AbstractQuery query) {
		super(query);
	}
	
	public ResultSet(AbstractQuery query,
			AbstractResultSetMetaData metaData, 
			BlockingQueue<ArrayList<Object>> results) {
		// Chains to the query-only constructor so its setup runs before the metadata and rows are
		// set.
		this(query);
		setMetaData(metaData);
		setResults(results);
	}

}
