package com.obvivio.data.oda.ereport.helper.util;

/**
 * Pairs a display name with an int type code. The codes equal the java.sql.Types values, for
 * example INTEGER is 4 and TIMESTAMP is 93, so both lookups below can take either form.
 */
public enum ODADataType
{
    STRING( "String", 1 ), //$NON-NLS-1$
    INTEGER( "Integer", 4 ), //$NON-NLS-1$
    DOUBLE( "Double", 8 ), //$NON-NLS-1$
    DECIMAL( "Decimal", 3 ), //$NON-NLS-1$
    BOOLEAN( "Boolean", 16 ), //$NON-NLS-1$
    DATE( "Date", 91 ), //$NON-NLS-1$
    TIME( "Time", 92 ), //$NON-NLS-1$
    TIMESTAMP( "Timestamp", 93 ), //$NON-NLS-1$
    BLOB( "BLOB", 2004 ), //$NON-NLS-1$
    CLOB( "CLOB", 2005 ); //$NON-NLS-1$

    private String name;

    private int type;

    private ODADataType( String name, int type )
    {
        this.name = name;
        this.type = type;
    }

    public String getName( )
    {
        return this.name;
    }

    public int getType( )
    {
        return this.type;
    }

    /**
     * Matching ignores case, so "string" and "STRING" both give STRING. Returns null when no name
     * matches or when optionName is null.
     */
    public static ODADataType fromName( String optionName )
    {
        for ( ODADataType option : ODADataType.values( ) )
        {
            if ( option.getName( )
                    .equalsIgnoreCase( optionName ) )
            {
                return option;
            }
        }

        return null;
    }

    /**
     * Returns null for any code not listed above.
     */
    public static ODADataType fromType( int optionType )
    {
        for ( ODADataType option : ODADataType.values( ) )
        {
            if ( option.getType( ) == optionType )
            {
                return option;
            }
        }

        return null;
    }
}
