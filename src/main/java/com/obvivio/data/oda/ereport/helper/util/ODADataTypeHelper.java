package com.obvivio.data.oda.ereport.helper.util;

import com.obvivio.data.oda.ereport.helper.impl.ColumnDefinitionEx;
import com.obvivio.data.oda.ereport.nls.Messages;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.util.logging.Level;
import org.eclipse.datatools.connectivity.oda.util.logging.Logger;
import org.eclipse.datatools.connectivity.oda.util.manifest.DataSetType;
import org.eclipse.datatools.connectivity.oda.util.manifest.DataTypeMapping;
import org.eclipse.datatools.connectivity.oda.util.manifest.ExtensionManifest;
import org.eclipse.datatools.connectivity.oda.util.manifest.ManifestExplorer;

/**
 * Provides utility methods to parse data type.
 */

public class ODADataTypeHelper
{
    // list of static value definitions for JDBC Type class type codes
    /**
     * JDBC constant specifying Type.STRING
     */
    static final int TYPE_STRING = java.sql.Types.VARCHAR;
    static final int TYPE_NULL = java.sql.Types.NULL;

    static final String NULL_LITERAL = "NULL";

    private static final String FORMAT_yyyyMMdd = "yyyy-MM-dd";
    private static final String FORMAT_MMddyyyy = "MM/dd/yyyy";
    private static final String FORMAT_TIME = "HH:mm:ss";
    private static final String FORMAT_yyyyMMdd_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_MMddyyyy_TIME = "MM/dd/yyyy HH:mm:ss";

    private static final String TIME_PATTERN_SEPARATOR_LOWER = " h"; // lower 'h' //$NON-NLS-1$
    private static final String TIME_PATTERN_SEPARATOR_UPPER = " H"; // upper 'H' //$NON-NLS-1$
    private static final String AMPM_PATTERN_SEPARATOR = " a"; //$NON-NLS-1$

    private Locale m_locale;
    private DataFormatHolder m_formatHolder; // contains formatter object cache
    private Logger m_logger;
    private ColumnDefinitionEx m_forColumnDefn;

    /**
     * Constructs a data type helper instance for the specified Locale
     * 
     * @param locale
     *            a locale
     */
    public ODADataTypeHelper( Locale locale )
    {
        setLocale( locale );
    }

    private void setLocale( Locale locale )
    {
        // A null locale falls back to the JVM default, so m_locale is never null after
        // construction.
        m_locale = ( locale != null ) ? locale : Locale.getDefault( );
    }

    private DataFormatHolder getFormatHolder( )
    {
        if ( m_formatHolder == null )
        {
            m_formatHolder = new DataFormatHolder( );
        }
        return m_formatHolder;
    }

    public void setLogger( Logger logger )
    {
        m_logger = logger;
    }

    /**
     * Converts the string value into an object of the ODA data type
     * identified by the specified type code.
     * 
     * @param typeCode
     *            an ODA data type code
     * @param value
     *            the string value to convert
     * @param textFormat
     *            a text format for the ODA data type
     */
    public Object getODADataTypedValue( int typeCode, String value, String textFormat )
    {
        return getODADataTypedValue( ODADataType.fromType( typeCode ), value, textFormat );
    }

    /**
     * m_forColumnDefn is set only for the duration of this call, so that parseDatetimeFormatData
     * can write back a corrected format. This makes the helper stateful and not reentrant.
     */
    public Object getODADataTypedValue( ColumnDefinitionEx column, String value )
    {
        m_forColumnDefn = column;
        Object data = getODADataTypedValue( ODADataType.fromType( column.getDataType( ) ),
                value,
                column.getTextFormat( ) );
        m_forColumnDefn = null;
        return data;
    }

    public Object getODADataTypedValue( ODADataType dataType, String value, String textFormat )
    {
        if ( value == null )
        {
            return null;
        }

        try
        {
            // An unknown type code reaches here as null, and a switch on a null enum throws
            // NullPointerException, which neither catch below handles.
            switch ( dataType )
            {
                case BLOB:
                case CLOB:
                case STRING:
                default:
                    // default sits beside the string cases, so any type without its own case
                    // returns the raw string unchanged.
                    return value;

                case DOUBLE:
                    return parseNumericData( value, textFormat ).doubleValue( );
                case INTEGER:
                    Number number;
                    // Without a text format, the locale's integer formatter is tried first. Only
                    // if it fails does parsing fall through the number, currency and percent
                    // chain.
                    if ( textFormat != null )
                    {
                        number = parseNumericData( value, textFormat );
                    }
                    else
                    {
                        try
                        {
                            NumberFormat numberFormat = getFormatHolder( ).getIntegerFormat( m_locale );
                            number = numberFormat.parse( value );
                        }
                        catch ( ParseException e )
                        {
                            // just fallback to default
                            number = parseDefaultNumericFormat( value );
                        }
                    }
                    // intValue truncates the fraction and wraps silently on overflow. For example,
                    // 3000000000 becomes -1294967296.
                    return number.intValue( );

                case DECIMAL:
                    number = parseNumericData( value, textFormat );
                    // Built from the number's text, so "0.1" gives 0.1 without binary rounding.
                    return new BigDecimal( number.toString( ) );

                case DATE:
                    Date datetime;
                    datetime = ( textFormat != null ) ? parseDateFormatData( value, textFormat )
                            : parseDefaultDateFormat( value, FORMAT_yyyyMMdd, FORMAT_MMddyyyy );
                    return new java.sql.Date( datetime.getTime( ) );

                case TIME:
                    // TIME has no alternate default pattern and no English retry for values
                    // without a space. It always parses as HH:mm:ss unless a format is given.
                    String pattern = ( textFormat != null ) ? textFormat : FORMAT_TIME;
                    datetime = parseDateFormatData( value, pattern );
                    return new Time( datetime.getTime( ) );

                case TIMESTAMP:
                    datetime = ( textFormat != null ) ? parseDatetimeFormatData( value, textFormat )
                            : parseDefaultDateFormat( value,
                                    FORMAT_yyyyMMdd_TIME,
                                    FORMAT_MMddyyyy_TIME );
                    return new Timestamp( datetime.getTime( ) );
            }
        }
        catch ( ClassCastException e )
        {
            if ( m_logger != null
                    && m_logger.isLoggable( Level.INFO_LEVEL ) )
            {
                // log error msg in trace but not return it to caller
                m_logger.info( e.getMessage( ) );
            }
            return value;
        }
        catch ( NumberFormatException e )
        {
            if ( m_logger != null
                    && m_logger.isLoggable( Level.INFO_LEVEL ) )
            {
                // log error msg in trace but not return it to caller
                m_logger.info( e.getMessage( ) );
            }
            return value;
        }
    }

    private Number parseNumericData( String value, String textFormat ) throws NumberFormatException
    {
        if ( textFormat == null )
        {
            return parseDefaultNumericFormat( value );
        }

        // parse numeric data with the tightly-coupled format string
        Locale locale = m_locale;
        // A new DecimalFormat is built on every call because custom patterns are not cached. The
        // locale's symbols decide the grouping and decimal characters.
        DecimalFormat decimalFormat = new DecimalFormat( textFormat,
                new DecimalFormatSymbols( locale ) );
        try
        {
            // DecimalFormat.parse stops at the first character it cannot use. For example, "12abc"
            // yields 12 with no error.
            return decimalFormat.parse( value );
        }
        catch ( ParseException e )
        {
            throw new NumberFormatException( Messages.bind( "Unable to parse the data value ({0}) into a number using format pattern ({1}) for locale ({2}).", //$NON-NLS-1$
                    new Object[]{
                            value, textFormat, locale
                    } ) );
        }
    }

    private Number parseDefaultNumericFormat( String value ) throws NumberFormatException
    {
        // data value has no format specified: try the default numeric format,
        // then the currency format, then the percent format
        Locale locale = m_locale;
        Number number;

        try
        {
            // The order matters: plain number, then currency, then percent. A value such as "50%"
            // fails the number formatter at index 0 and then matches as percent, giving 0.5.
            number = getFormatHolder( ).getNumberStyleFormat( locale ).parse( value );
        }
        catch ( ParseException e )
        {
            try
            {
                number = getFormatHolder( ).getCurrencyFormat( locale ).parse( value );
            }
            catch ( ParseException e1 )
            {
                try
                {
                    number = getFormatHolder( ).getPercentFormat( locale ).parse( value );
                }
                catch ( ParseException e2 )
                {
                    throw new NumberFormatException( Messages.bind( "Unable to parse the data value ({0}) into a number for locale ({1}).", //$NON-NLS-1$
                            value,
                            locale ) );
                }
            }
        }
        return number;
    }

    /**
     * The English retry happens only when the value contains a space, on the assumption that text
     * such as month names sits between spaced fields. If the retry also fails, the original
     * locale's exception is rethrown.
     */
    private Date parseDateFormatData( String value, String textFormat )
            throws ClassCastException
    {
        try
        {
            // parse date data with the tightly-coupled format string
            // if the format is specified in the connection locale language but
            // the actual data value is in English, the parsing will fail
            return parseDateFormatData( value, textFormat, m_locale );
        }
        catch ( ClassCastException e )
        {
            // no space in date string
            int spaceIndex = value.indexOf( ' ' );
            if ( spaceIndex < 0 )
            {
                throw e;
            }

            // then parse with en format
            try
            {
                // if data format and locale language mismatches
                return parseDateFormatData( value, textFormat, Locale.ENGLISH );
            }
            catch ( ClassCastException e1 )
            {
                // give up, report the failure with the original locale
                throw e;
            }
        }
    }

    private Date parseDateFormatData( String value, String textFormat, Locale locale )
            throws ClassCastException
    {
        // The cached DateFormat is lenient by default, so out-of-range fields roll over, for
        // example month 13 moves into the next year.
        DateFormat dateFormat = getFormatHolder( ).getDateFormat( textFormat, locale );
        try
        {
            return dateFormat.parse( value );
        }
        catch ( ParseException e )
        {
            throw new ClassCastException( Messages.bind( "Unable to parse the data value ({0}) into a date using format pattern ({1}) for locale ({2}).", //$NON-NLS-1$
                    new Object[]{
                            value, textFormat, locale
                    } ) );
        }
    }

    /**
     * Each format gets its own English retry through parseDateFormatData. If both fail, only the
     * second format's exception propagates.
     */
    private Date parseDefaultDateFormat( String value, String textFormat, String textFormat2 )
            throws ClassCastException
    {
        // data value has no format specified, use default date format in order
        Date datetime;
        try
        {
            // parse date data with the first format
            datetime = parseDateFormatData( value, textFormat );
        }
        catch ( ClassCastException e )
        {
            // try again with second format
            datetime = parseDateFormatData( value, textFormat2 );
        }
        return datetime;
    }

    /**
     * When the full pattern fails, it retries with the time portion removed. For example,
     * "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd".
     */
    private Date parseDatetimeFormatData( String value, String textFormat )
            throws ClassCastException
    {
        Date datetime = null;
        try
        {
            // parse data value with tightly-coupled format specified
            datetime = parseDateFormatData( value, textFormat );
        }
        catch ( ClassCastException e )
        {
            // strip out the time part from the format string, try again
            String modFormat = stripTimeFromPattern( textFormat );
            if ( modFormat == null )
            {
                throw e;
            }

            datetime = parseDateFormatData( value, modFormat );

            // The stripped format is written back to the column, so later rows of that column
            // parse with the date-only pattern directly.
            if ( m_forColumnDefn != null )
            {
                // update the column's format with the better date
                // format
                m_forColumnDefn.setTextFormat( modFormat );
            }
        }
        return datetime;
    }

    /**
     * Cuts the pattern at the first " h", or else the first " H". It then also drops a trailing "
     * a" AM/PM marker found before that cut. Returns null if there is no time separator.
     */
    private static String stripTimeFromPattern( String textFormat )
    {
        int timeIndx = textFormat.indexOf( TIME_PATTERN_SEPARATOR_LOWER );
        if ( timeIndx < 0 )
        {
            timeIndx = textFormat.indexOf( TIME_PATTERN_SEPARATOR_UPPER );
            if ( timeIndx < 0 )
            {
                return null;
            }
        }

        String substr = textFormat.substring( 0, timeIndx );
        // check AM/PM flag
        timeIndx = substr.lastIndexOf( AMPM_PATTERN_SEPARATOR );
        if ( timeIndx < 0 )
        {
            return substr; // no AM/PM tag
        }
        else
        {
            return substr.substring( 0, timeIndx );
        }
    }

    /**
     * Gets the type code of specified data type
     * 
     * @param typeName
     *            an ODA data type name
     * @param dataSourceId
     *            ODA data source id
     * @throws OdaException
     */
    public static int getTypeCode( String typeName, String dataSourceId ) throws OdaException
    {
        // A blank or null name defaults to VARCHAR, and the NULL literal maps to Types.NULL. Both
        // are decided before the manifest is consulted.
        if ( typeName == null
                || typeName.trim( ).length( ) == 0 )
        {
            return TYPE_STRING;
        }

        String parsedTypeName = typeName.trim( ).toUpperCase( );

        // the NULL literal maps to the null type code
        if ( parsedTypeName.equals( NULL_LITERAL ) )
        {
            return TYPE_NULL;
        }

        ExtensionManifest manifest = getManifest( dataSourceId );
        // getDataSetType(null) is assumed to return the extension's default data set. Type names
        // are looked up upper-cased and trimmed.
        DataSetType dataSetType = manifest.getDataSetType( null );
        DataTypeMapping dataMapping = dataSetType.getDataTypeMapping( parsedTypeName );

        if ( dataMapping != null )
        {
            return dataMapping.getNativeTypeCode( );
        }
        // typeName is not in the map
        throw new OdaException( Messages.odaDataTypeHelper_invalidDataType + typeName );
    }

    /**
     * Determines if the specified ODA data type name is supported by the ODA
     * extension.
     * 
     * @param typeName
     *            an ODA data type name
     * @param dataSourceId
     *            ODA data source id
     * @return true if the ODA extension supports the data type in its
     *         descriptive manifest; false otherwise
     */
    public static boolean isValidType( String typeName, String dataSourceId )
    {
        // Unlike getTypeCode, a null typeName throws NullPointerException here. A manifest failure
        // is treated as an unsupported type.
        String parsedTypeName = typeName.trim( ).toUpperCase( );

        // the NULL literal is always valid
        if ( parsedTypeName.equals( NULL_LITERAL ) )
        {
            return true;
        }

        DataTypeMapping dataMapping = null;
        try
        {
            ExtensionManifest manifest = getManifest( dataSourceId );
            DataSetType dataSetType = manifest.getDataSetType( null );
            dataMapping = dataSetType.getDataTypeMapping( parsedTypeName );
        }
        catch ( OdaException e )
        {
        }

        return dataMapping != null;
    }

    public static ExtensionManifest getManifest( String extensionID ) throws OdaException
    {
        return ManifestExplorer.getInstance( ).getExtensionManifest( extensionID );
    }

}
