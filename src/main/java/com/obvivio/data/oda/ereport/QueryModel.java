/*
 * Holds a report query as a report name plus column metadata and converts it to and from a
 * delimited command string. parse splits the command on "#;#" into an optional leading format
 * version, the report name, column names, display names and ODA type names. It splits each column
 * part on "#:#" into a ResultSetMetaData. buildCommand writes the same layout back with version
 * "11_0_1". Changing the report name drops the metadata, and copy round-trips through
 * buildCommand, which also replaces the stored command.
 */
package com.obvivio.data.oda.ereport;

import com.obvivio.data.oda.ereport.helper.impl.ColumnDefinitionEx;
import com.obvivio.data.oda.ereport.nls.Messages;

import java.util.HashMap;

import org.eclipse.datatools.connectivity.oda.OdaException;

public class QueryModel
{
	private Query query;
	private String command;
	private String reportName;
	private ResultSetMetaData metaData;
	private HashMap<String, String> filters;
	
	private static final String FORMAT_VERSION_1101 = "11_0_1"; //$NON-NLS-1$
	private static final String COMMAND_PARTS_DELIMITER = "#;#"; //$NON-NLS-1$
	private static final String COMMAND_ITEMS_DELIMITER = "#:#"; //$NON-NLS-1$
	
	public QueryModel()
	{
	}

	public QueryModel(String command) throws OdaException
	{
		this.command = command;
    	parse();
	}
	
	public QueryModel(String command, Query query) throws OdaException
	{
		this.command = command;
		this.query = query;
    	parse();
	}
	
	public String getCommand()
	{
		return this.command;
	}
	
	public String buildCommand() throws OdaException
	{
		return this.buildCommand(false);
	}

	public String buildCommand(boolean returnOnly) throws OdaException
	{
		// With no report name the result is an empty string, and it is not stored even when
		// returnOnly is false.
		if (this.reportName == null || this.reportName.length() == 0)
		{
			return "";
		}
		
		String command = FORMAT_VERSION_1101 + COMMAND_PARTS_DELIMITER;
		
		// Report Name
		command += this.reportName;
		command += COMMAND_PARTS_DELIMITER;
		
		// Each column item ends with "#:#", so columns A and B give "A#:#B#:#", and the last part
		// has no closing "#;#".
		boolean hasMetaData = !(this.metaData == null || this.metaData.getColumnCount() == 0);
		if (hasMetaData)
		{
			// column Names
			for (ColumnDefinitionEx column : metaData.getColumns())
			{
				command += column.getName();
				command += COMMAND_ITEMS_DELIMITER;
			}
			command += COMMAND_PARTS_DELIMITER;
			
			// column Display Names
			for (ColumnDefinitionEx column : metaData.getColumns())
			{
				command += column.getDisplayName();
				command += COMMAND_ITEMS_DELIMITER;
			}
			command += COMMAND_PARTS_DELIMITER;
			
			// column ODATypes
			for (ColumnDefinitionEx column : metaData.getColumns())
			{
				command += column.getODADataType().getName();
				command += COMMAND_ITEMS_DELIMITER;
			}
		}
		else
		{
			// With no columns each column part is one space, e.g. "11_0_1#;#R#;# #;# #;# ", which
			// still splits into five parts; an empty part would be lost as a trailing empty
			// string.
			command += Constants.SPACE;
			command += COMMAND_PARTS_DELIMITER;
			command += Constants.SPACE;
			command += COMMAND_PARTS_DELIMITER;
			command += Constants.SPACE;
		}
		
		if (returnOnly)
		{
			return command;
		}
		else
		{
			this.command = command;
			return this.command;
		}
	}

	private void parse() throws OdaException
	{
		if (this.command == null || this.command.length() == 0)
		{
			return;
		}
		
		// split takes a regex, but "#;#" has no special characters and splits literally; trailing
		// empty strings are dropped.
		String[] parts = this.command.split(COMMAND_PARTS_DELIMITER); 
		
		if (!(parts.length == 4 || parts.length == 5))
		{
			throw new OdaException(Messages.bind(Messages.queryModel_invalidQueryFormat, this.command));
		}

		// extract version
		String version = null;
		if (parts.length == 5)
		{
			version = parts[0];
		}

		// Four parts means no version, so "R#;#A#:##;#Alpha#:##;#T#:#" puts the report name at
		// index 0; five parts shift everything by one.
		int offset = 1;
		if (parts.length == 4)
		{
			offset = 0;
		}

		// Report name
		this.setReportName(parts[offset + 0]);

		// columns
		String[] columnNames = parts[offset + 1].split(COMMAND_ITEMS_DELIMITER);
		String[] columnDisplayNames = parts[offset + 2].split(COMMAND_ITEMS_DELIMITER);
		String[] columnTypes = parts[offset + 3].split(COMMAND_ITEMS_DELIMITER);
		// The trailing "#:#" leaves no empty last element, so "A#:#B#:#" yields two names; the
		// three arrays are handed over without comparing their lengths here.
		this.metaData = new ResultSetMetaData(this.query);
		this.metaData.setColumns(columnNames, columnDisplayNames, columnTypes);
		
		// Reset to an empty map on every parse that gets past the empty-command check; the
		// constructors that skip parsing leave filters null.
		this.filters = new HashMap<String, String>();
	}

	public String getReportName()
	{
		return reportName;
	}

	public void setReportName(String reportName)
	{
		if (reportName == null)
		{
			this.reportName = null;
			this.metaData = null;
		}
		else
		{
			// Metadata survives only when the trimmed name matches the old one ignoring case, so
			// "Sales " after "sales" keeps it; the new trimmed spelling is still stored.
			if (!reportName.trim().equalsIgnoreCase(this.reportName))
			{
				this.metaData = null;
			}
			this.reportName = reportName.trim();
		}
	}

	public ResultSetMetaData getMetaData()
	{
		return metaData;
	}

	public void setMetaData(ResultSetMetaData metaData)
	{
		this.metaData = metaData;
	}

	public HashMap<String, String> getFilters()
	{
		return filters;
	}

	public void setFilters(HashMap<String, String> filters)
	{
		this.filters = filters;
	}
	
	public QueryModel copy() throws OdaException
	{
		// Stores this model's rebuilt command, then parses it into a new model sharing the same
		// Query; with no report name the copy has null name, metadata and filters.
		return new QueryModel(this.buildCommand(), this.query);
	}
}
