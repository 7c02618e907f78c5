package com.obvivio.data.oda.ereport.helper.util;

import java.sql.Types;

/**
 * Pairs a display name with an int type code. The codes are java.sql.Types values, STRING being
 * CHAR, so both lookups below can take either form.
 */
public enum ODADataType
{
    STRING( "String", Types.CHAR ), //$NON-NLS-1$
    INTEGER( "Integer", Types.INTEGER ), //$NON-NLS-1$
    DOUBLE( "Double", Types.DOUBLE ), //$NON-NLS-1$
    DECIMAL( "Decimal", Types.DECIMAL ), //$NON-NLS-1$
    BOOLEAN( "Boolean", Types.BOOLEAN ), //$NON-NLS-1$
    DATE( "Date", Types.DATE ), //$NON-NLS-1$
    TIME( "Time", Types.TIME ), //$NON-NLS-1$
    TIMESTAMP( "Timestamp", Types.TIMESTAMP ), //$NON-NLS-1$
    BLOB( "BLOB", Types.BLOB ), //$NON-NLS-1$
    CLOB( "CLOB", Types.CLOB ); //$NON-NLS-1$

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
