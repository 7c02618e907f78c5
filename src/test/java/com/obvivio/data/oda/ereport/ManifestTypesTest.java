/*
 * Checks the type mapping read from the plug-in manifest, through the registry that Host builds,
 * and checks that every Messages field has loaded text. Each ODADataType must map by code to its
 * upper-cased name, and back from its lower-cased name to its code. Unknown codes and names fall
 * back to the Messages texts.
 */
package com.obvivio.data.oda.ereport;

import static org.junit.Assert.*;

import com.obvivio.data.oda.ereport.helper.util.ODADataType;
import com.obvivio.data.oda.ereport.helper.util.ODADataTypeHelper;
import com.obvivio.data.oda.ereport.nls.Messages;

import java.lang.reflect.Field;
import java.sql.Types;

import org.eclipse.datatools.connectivity.oda.OdaException;
import org.junit.BeforeClass;
import org.junit.Test;

import example.Host;

public class ManifestTypesTest
{
    @BeforeClass
    public static void buildRegistry() throws Exception
    {
        Host.registry();
    }

    @Test
    public void everyTypeIsMappedByNameInAnyCaseAndByCode() throws Exception
    {
        for( ODADataType type : ODADataType.values() )
        {
            assertEquals( type.getName().toUpperCase(), Driver.getNativeDataTypeName( type.getType() ) );
            assertEquals( type.getType(), ODADataTypeHelper.getTypeCode( type.getName().toLowerCase(), Driver.ODA_DATA_SOURCE_ID ) );
        }
        // A blank name gives VARCHAR, and the name "null" gives Types.NULL, rather than being
        // refused.
        assertEquals( Types.VARCHAR, ODADataTypeHelper.getTypeCode( " ", Driver.ODA_DATA_SOURCE_ID ) );
        assertEquals( Types.NULL, ODADataTypeHelper.getTypeCode( "null", Driver.ODA_DATA_SOURCE_ID ) );
    }

    @Test
    public void unknownTypesAreRefusedOrNamedUndefined() throws Exception
    {
        assertEquals( Messages.driver_nonDefinedNativeType, Driver.getNativeDataTypeName( 12345 ) );
        try
        {
            ODADataTypeHelper.getTypeCode( "Money", Driver.ODA_DATA_SOURCE_ID );
            fail( "an unknown type name was mapped" );
        }
        catch( OdaException ex )
        {
            assertEquals( Messages.odaDataTypeHelper_invalidDataType + "Money", ex.getMessage() );
        }
    }

    @Test
    public void everyMessageHasItsText() throws Exception
    {
        // Reads each public static field of Messages. A text starting "NLS missing message" is
        // what NLS gives a field with no entry in the bundle, and the field's name becomes the
        // failure message.
        for( Field field : Messages.class.getFields() )
        {
            String text = (String) field.get( null );
            assertFalse( field.getName(), text.startsWith( "NLS missing message" ) );
        }
    }
}
