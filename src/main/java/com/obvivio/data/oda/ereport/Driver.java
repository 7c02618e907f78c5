/*
 * Creates connections for the data source, but only when the consumer helper's expression-mapping
 * extension point is registered in the platform extension registry. The result of that check is
 * computed once and cached in a static field. The class also supplies a logger for the data source
 * id, created on first use and shared with static callers. It looks up native type names in the
 * driver's extension manifest for ParameterMetaData.
 */
package com.obvivio.data.oda.ereport;

import com.obvivio.data.oda.ereport.helper.AbstractDriver;
import com.obvivio.data.oda.ereport.helper.OdaExceptionEx;
import com.obvivio.data.oda.ereport.nls.Messages;

import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDriver;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.util.logging.LogManager;
import org.eclipse.datatools.connectivity.oda.util.logging.Logger;
import org.eclipse.datatools.connectivity.oda.util.manifest.DataSetType;
import org.eclipse.datatools.connectivity.oda.util.manifest.DataTypeMapping;
import org.eclipse.datatools.connectivity.oda.util.manifest.ExtensionManifest;
import org.eclipse.datatools.connectivity.oda.util.manifest.ManifestExplorer;

/**
 * Implementation class of IDriver for the Actuate e.Report data source.
 */
public class Driver extends AbstractDriver implements IDriver
{
    /**
     * The same id serves the logger, the manifest lookup and getDataSourceId.
     */
    static final String ODA_DATA_SOURCE_ID = "com.obvivio.data.oda.ereport"; //$NON-NLS-1$

    /**
     * Shared by every Driver and by static callers; volatile so a logger set under the lock is
     * visible to other threads.
     */
    private static volatile Logger log = null;

    private static final String COM_EXTENSION_POINT_A11_BUNDLE = "com.obvivio.oda.consumer.helper";
    private static final String COM_EXTENSION_POINT_A11_NAME = ".consumerExpressionMappings";
    /**
     * Null until the first getConnection, then holds the cached registry check; a later
     * registration is not picked up.
     */
    private static volatile Boolean sm_hasActvKey = null;

	@Override
	public String getDataSourceId()
	{
		return ODA_DATA_SOURCE_ID;
	}

	@Override
    public
    IConnection getConnection( String dataSourceType ) throws OdaException
    {
		// Refuses before any Connection exists when the check is false, logging and throwing the
		// same message.
		if (!hasActvKey())
		{
            String errorMsg = Messages.driver_unauthorizedUse;
            getLogger().severe(errorMsg);
            throw new OdaExceptionEx(errorMsg);
		}
        return new Connection(this);
    }

    private boolean hasActvKey()
    {
    	// Double-checked locking queries the registry at most once, even when several threads make
    	// the first call together.
    	if (sm_hasActvKey == null)
    	{
            synchronized( Driver.class )
            {
                if( sm_hasActvKey == null )
                {
                	sm_hasActvKey = isComExtPtRegistered();
                }
            }
    	}

    	return sm_hasActvKey;
    }

    /**
     * Checks whether the consumerExpressionMappings extension point of the
     * ODA consumer helper is registered.
     * 
     * @return true if the extension point is registered, false otherwise
     */
    private boolean isComExtPtRegistered()
    {
    	IExtensionRegistry extReg = Platform.getExtensionRegistry();
    	// A missing registry counts as not registered.
    	if (extReg == null)
    	{
    		return false;
    	}
    	
    	// The id looked up is the bundle name plus the suffix, giving
    	// "com.obvivio.oda.consumer.helper.consumerExpressionMappings".
    	IExtensionPoint exPt = extReg.getExtensionPoint(COM_EXTENSION_POINT_A11_BUNDLE + COM_EXTENSION_POINT_A11_NAME);

    	return exPt != null;
    }

	@Override
	protected Logger getLogger()
	{
		return logger(); 
	}

	static Logger logger()
    {
        // Reuses a logger already registered under the data source id; otherwise creates one under
        // the same id.
        if( log == null )
        {
            synchronized( Driver.class )
            {
                log = LogManager.getLogger( ODA_DATA_SOURCE_ID );
                if( log == null )
                {
                    log = LogManager.createLogger( ODA_DATA_SOURCE_ID,
                            Integer.MAX_VALUE, null, null, null );
                }
            }
        }

        return log;
    }
	
	/**
	 * Returns the driver's extension manifest.
	 * @return the driver's extension manifest
	 */
	static ExtensionManifest getManifest() throws OdaException
	{
		return ManifestExplorer.getInstance().getExtensionManifest( Driver.ODA_DATA_SOURCE_ID );
	}

	static String getNativeDataTypeName(int odaDataTypeCode) throws OdaException
	{
		// Passes null as the data set type id; a type code with no mapping yields the
		// driver_nonDefinedNativeType message text rather than null.
		DataSetType dataSetType = getManifest().getDataSetType(null); 
		DataTypeMapping typeMapping = dataSetType.getDataTypeMapping(odaDataTypeCode);
		
		return (typeMapping != null) ? typeMapping.getNativeType() : Messages.driver_nonDefinedNativeType;
	}
}
