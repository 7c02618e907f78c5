package example;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.eclipse.datatools.connectivity.oda.IDriver;
import org.eclipse.datatools.connectivity.oda.LogConfiguration;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.util.logging.Level;
import org.eclipse.datatools.connectivity.oda.util.manifest.ExtensionManifest;
import org.eclipse.datatools.connectivity.oda.util.manifest.JavaRuntimeInterface;
import org.eclipse.datatools.connectivity.oda.util.manifest.ManifestExplorer;

/**
 * Does the host's part, as an ODA consumer on an Eclipse platform would: it builds an extension
 * registry from the plug-in manifests on the class path, finds the data source, creates its driver
 * and asks it for a connection.
 */
public class Host
{
    public static final String DATA_SOURCE_ID = "com.obvivio.data.oda.ereport"; //$NON-NLS-1$

    private static final Object MASTER_TOKEN = new Object();

    /**
     * Builds the registry once, without OSGi: each plugin.xml on the class path is contributed
     * under the bundle symbolic name of the META-INF/MANIFEST.MF beside it.
     */
    public static synchronized IExtensionRegistry registry() throws Exception
    {
        // A registry already in place is returned as is, so plugin.xml files are read only on the
        // first call; synchronized keeps two first calls from both building one.
        if( RegistryFactory.getRegistry() != null )
            return RegistryFactory.getRegistry();

        // addContribution below must be given this same MASTER_TOKEN, because the registry accepts
        // contributions only with the token it was created with.
        IExtensionRegistry registry = RegistryFactory.createRegistry(
                new RegistryStrategy( null, null ), MASTER_TOKEN, null );
        Enumeration<URL> plugins = Host.class.getClassLoader().getResources( "plugin.xml" ); //$NON-NLS-1$
        while( plugins.hasMoreElements() )
        {
            URL plugin = plugins.nextElement();
            String location = plugin.toString();
            // The manifest sits beside plugin.xml, for example "jar:file:/p/a.jar!/plugin.xml"
            // becomes "jar:file:/p/a.jar!/META-INF/MANIFEST.MF".
            URL manifestUrl = new URL( location.substring( 0, location.length() - "plugin.xml".length() ) //$NON-NLS-1$
                    + "META-INF/MANIFEST.MF" ); //$NON-NLS-1$
            String bundleName;
            try( InputStream in = manifestUrl.openStream() )
            {
                // Only the text before the first ";" is kept, so "com.x.y;singleton:=true" gives
                // "com.x.y".
                bundleName = new Manifest( in ).getMainAttributes().getValue( "Bundle-SymbolicName" ) //$NON-NLS-1$
                        .split( ";" )[0].trim(); //$NON-NLS-1$
            }
            try( InputStream in = plugin.openStream() )
            {
                // The contribution is not persisted, and it has no translation bundle.
                registry.addContribution( in, ContributorFactorySimple.createContributor( bundleName ),
                        false, bundleName, null, MASTER_TOKEN );
            }
        }
        // Installing the provider lets later registry() calls and ManifestExplorer find this
        // registry.
        RegistryFactory.setDefaultRegistryProvider( () -> registry );
        return registry;
    }

    public static void main( String[] args ) throws Exception
    {
        registry();
        ExtensionManifest manifest = ManifestExplorer.getInstance().getExtensionManifest( DATA_SOURCE_ID );
        String driverClass = ( (JavaRuntimeInterface) manifest.getRuntimeInterface() ).getDriverClass();
        System.out.println( "Data source: " + manifest.getDataSourceElementID() //$NON-NLS-1$
                + " (ODA " + manifest.getOdaVersion() + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
        System.out.println( "Driver class: " + driverClass ); //$NON-NLS-1$

        // The class named in the manifest must have a public no-argument constructor.
        IDriver driver = (IDriver) Class.forName( driverClass ).getDeclaredConstructor().newInstance();
        driver.setLogConfiguration( new LogConfiguration( DATA_SOURCE_ID, Level.WARNING,
                System.getProperty( "java.io.tmpdir" ), "ereport", null ) ); //$NON-NLS-1$ //$NON-NLS-2$
        try
        {
            // A driver made this way is expected to fail the activation check, so the refusal is
            // printed rather than thrown.
            driver.getConnection( null );
            System.out.println( "Connection granted" ); //$NON-NLS-1$
        }
        catch( OdaException ex )
        {
            System.out.println( "Connection refused: " + ex.getMessage() ); //$NON-NLS-1$
        }
    }
}
