package com.obvivio.data.oda.ereport.helper.util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Caches one formatter per locale for each number kind and one per locale and pattern for dates.
 * The maps are plain HashMaps and the cached formatters are shared and mutable, so an instance
 * must not be used from several threads at once.
 */
public class DataFormatHolder
{
    // Auto-numeric format
    private Map<Locale, NumberFormat> m_numberFormatMap = new HashMap<Locale, NumberFormat>( );

    // Integer format
    private Map<Locale, NumberFormat> m_integerFormatMap = new HashMap<Locale, NumberFormat>( );

    // Percent format
    private Map<Locale, NumberFormat> m_percentFormatMap = new HashMap<Locale, NumberFormat>( );

    // Currency format
    private Map<Locale, NumberFormat> m_currencyFormatMap = new HashMap<Locale, NumberFormat>( );

    // Date format
    private Map<Locale, Map<String, DateFormat>> m_dateFormatMap = new HashMap<Locale, Map<String, DateFormat>>( );

    /**
     * Returns or creates new auto-numeric format object
     * 
     * @param locale given locale
     * @return auto-numeric format
     */
    NumberFormat getNumberStyleFormat( Locale locale )
    {
        NumberFormat format = m_numberFormatMap.get( locale );
        // The containsKey check lets a stored null count as cached. Every put stores a freshly
        // created formatter, so in practice only an absent key leads to creation.
        if ( format == null
                && !m_numberFormatMap.containsKey( locale ) )
        {
            format = NumberFormat.getNumberInstance( locale );
            m_numberFormatMap.put( locale, format );
        }

        return format;
    }

    /**
     * Returns or creates new integer format object
     * 
     * @param locale given locale
     * @return integer format
     */
    NumberFormat getIntegerFormat( Locale locale )
    {
        NumberFormat format = m_integerFormatMap.get( locale );
        if ( format == null
                && !m_integerFormatMap.containsKey( locale ) )
        {
            format = NumberFormat.getIntegerInstance( locale );
            m_integerFormatMap.put( locale, format );
        }

        return format;
    }

    /**
     * Returns or creates new percent format object
     * 
     * @param locale given locale
     * @return percent format
     */
    NumberFormat getPercentFormat( Locale locale )
    {
        NumberFormat format = m_percentFormatMap.get( locale );
        if ( format == null
                && !m_percentFormatMap.containsKey( locale ) )
        {
            format = NumberFormat.getPercentInstance( locale );
            m_percentFormatMap.put( locale, format );
        }

        return format;
    }

    /**
     * Returns or creates new currency format object
     * 
     * @param locale given locale
     * @return currency format
     */
    NumberFormat getCurrencyFormat( Locale locale )
    {
        NumberFormat format = m_currencyFormatMap.get( locale );
        if ( format == null
                && !m_currencyFormatMap.containsKey( locale ) )
        {
            format = NumberFormat.getCurrencyInstance( locale );
            // Only the exact locales ja_JP, ja, ko_KR and ko match here. A locale with a variant
            // or a different country keeps the JDK's own currency symbol.
            if ( locale.equals( Locale.JAPAN )
                    || locale.equals( Locale.JAPANESE ) )
            {
                // The cast relies on getCurrencyInstance returning a DecimalFormat for these
                // locales. If it did not, a ClassCastException would surface to the caller.
                format = adjustCurrencyFormatSymbol( (DecimalFormat) format, '\u00A5' ); // "¥"
            }
            else if ( locale.equals( Locale.KOREA )
                    || locale.equals( Locale.KOREAN ) )
            {
                format = adjustCurrencyFormatSymbol( (DecimalFormat) format, '\uFFE6' ); // "￦"
            }

            m_currencyFormatMap.put( locale, format );
        }

        return format;
    }

    /**
     * Modifies the passed formatter in place and returns the same instance. The symbols object is
     * copied back with setDecimalFormatSymbols, because changing the getter's result alone is not
     * guaranteed to affect the formatter.
     */
    private static NumberFormat adjustCurrencyFormatSymbol( DecimalFormat format, char symbol )
    {
        DecimalFormatSymbols dfs = format.getDecimalFormatSymbols( );
        dfs.setCurrencySymbol( String.valueOf( symbol ) );
        format.setDecimalFormatSymbols( dfs );

        return format;
    }

    /**
     * Returns or creates new date format object
     * 
     * @param pattern given pattern
     * @param locale given locale
     * @return date format
     */
    DateFormat getDateFormat( String pattern, Locale locale )
    {
        Map<String, DateFormat> formatMap = m_dateFormatMap.get( locale );
        // Creates the inner pattern map on first use of a locale, so the pattern lookup below
        // never sees a null map.
        if ( formatMap == null
                && !m_dateFormatMap.containsKey( locale ) )
        {
            formatMap = new HashMap<String, DateFormat>( );
            m_dateFormatMap.put( locale, formatMap );
        }

        DateFormat format = formatMap.get( pattern );
        if ( format == null
                && !formatMap.containsKey( pattern ) )
        {
            // Patterns are cached verbatim. An invalid pattern throws IllegalArgumentException
            // here and nothing is cached for it.
            format = new SimpleDateFormat( pattern, locale );
            formatMap.put( pattern, format );
        }

        return format;
    }
}
