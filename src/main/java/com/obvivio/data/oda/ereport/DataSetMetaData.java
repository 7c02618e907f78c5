/*
 * Reports fixed product information for the data source. The name comes from the message bundle,
 * and the version string and the major and minor numbers are constants that do not depend on the
 * connected server. Everything else is left to AbstractDataSetMetaData, which is given the owning
 * Connection.
 */
package com.obvivio.data.oda.ereport;

import com.obvivio.data.oda.ereport.helper.AbstractDataSetMetaData;
import com.obvivio.data.oda.ereport.nls.Messages;

import org.eclipse.datatools.connectivity.oda.IDataSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * Implementation class of IDataSetMetaData for an ODA runtime driver.
 */ 
public class DataSetMetaData extends AbstractDataSetMetaData implements IDataSetMetaData
{
    /**
     * Constructor
     */
    public DataSetMetaData(Connection conn)
    {
    	super( conn );
    }

    @Override
    public String getDataSourceProductName() 
    {
        return Messages.dataSetMetaData_dataSourceName;
    }

    @Override
    public String getDataSourceProductVersion() throws OdaException 
    {
        return "11.0.1"; //$NON-NLS-1$

    }

    @Override
    public int getDataSourceMajorVersion() throws OdaException 
    {
        return 1;
    }

    @Override
    public int getDataSourceMinorVersion() throws OdaException 
    {
        return 0;
    }
}
