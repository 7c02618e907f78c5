package com.obvivio.data.oda.ereport.helper.util;

import com.obvivio.data.oda.ereport.nls.Messages;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * StringHelper holds a routine for handling a string.
 * 
 */
public final class StringHelper
{

    public static final String UTF8_CHARSET = "UTF-8"; //$NON-NLS-1$

    /**
     * Returns the number of occurrences of a character in a string. The
     * character enclosed within a pair of double quotation marks or single
     * quotation marks is ignored.
     * 
     * @param string
     *            A input string
     * @param charAt
     *            A character to be checked
     */
    public static int getUnquotedCount( String string, char charAt )
    {
        return getUnquotedCount( string, charAt, true, true );
    }

    /**
     * Returns the number of occurrences of a character in a string. The
     * character enclosed within a pair of quotation marks of an enabled kind
     * is ignored.
     * 
     * @param string
     *            A input string
     * @param charAt
     *            A character to be checked
     * @param ignoreSingleQuote
     *            A boolean flag to specify whether text within single quote
     *            marks is ignored
     * @param ignoreDoubleQuote
     *            A boolean flag to specify whether text within double quote
     *            marks is ignored
     * 
     */
    public static int getUnquotedCount( String string, char charAt,
            boolean ignoreSingleQuote, boolean ignoreDoubleQuote )
    {
        // Quote characters cannot be counted, because they toggle the quoted state instead of
        // being compared.
        if ( charAt == '\'' || charAt == '"' )
            throw new IllegalArgumentException( Messages.stringHelper_invalidUnquoted );

        if ( string == null )
            return 0;

        int count = 0;
        int len = string.length( );
        char ch;
        boolean isQuote = false, isSingleQuote = false;

        for ( int i = 0; i < len; i++ )
        {
            ch = string.charAt( i );
            // A quoted section closes only on the same kind of quote that opened it. For example,
            // in 'a"b' the double quote is ignored. An unclosed quote hides the rest of the
            // string.
            if ( isQuote )
            {
                if ( isSingleQuote && ch == '\'' )
                {
                    isQuote = false;
                }
                else if ( !isSingleQuote && ch == '"' )
                {
                    isQuote = false;
                }
            }
            else
            {
                if ( ignoreSingleQuote && ch == '\'' )
                {
                    isQuote = true;
                    isSingleQuote = true;
                }

                else if ( ignoreDoubleQuote && ch == '"' )
                {
                    isQuote = true;
                    isSingleQuote = false;
                }

                else if ( ch == charAt )
                {
                    count++;
                }
            } // else
        } // for

        return count;
    }

    /**
     * Find the index locations of all occurrences of a character in a string
     * that is not enclosed by matching quotation marks. The returned array of
     * index locations is empty if the string is null or there is no such
     * unquoted character in the string. The index location is the position
     * within the string equal to or greater than zero and less than the
     * length of the string.
     * 
     * @param string
     *            A input string
     * @param charAt
     *            A character to be checked
     */
    public static int[] getUnquotedLocations( String string, char charAt )
    {
        return getUnquotedLocations( string, charAt, true, true );
    }

    /**
     * Find the index locations of all occurrences of a character in a string
     * that is not enclosed by matching quotation marks. The returned array of
     * index locations is empty if the string is null or there is no such
     * unquoted character in the string. The index location is the position
     * within the string equal to or greater than zero and less than the
     * length of the string.
     * 
     * @param string
     *            A input string
     * @param charAt
     *            A character to be checked
     * @param ignoreSingleQuote
     *            A boolean flag to specify whether text within single quote
     *            marks is ignored
     * @param ignoreDoubleQuote
     *            A boolean flag to specify whether text within double quote
     *            marks is ignored
     */
    public static int[] getUnquotedLocations( String string, char charAt,
            boolean ignoreSingleQuote, boolean ignoreDoubleQuote )
    {
        if ( charAt == '\'' || charAt == '"' )
            throw new IllegalArgumentException( Messages.stringHelper_invalidUnquoted );

        if ( string == null )
            return new int[0];

        List<Integer> locations = new ArrayList<Integer>( );
        int len = string.length( );
        char ch;
        boolean isQuote = false, isSingleQuote = false;

        for ( int i = 0; i < len; i++ )
        {
            ch = string.charAt( i );
            if ( isQuote )
            {
                if ( isSingleQuote && ch == '\'' )
                {
                    isQuote = false;
                }
                else if ( !isSingleQuote && ch == '"' )
                {
                    isQuote = false;
                }
            }
            else
            {
                if ( ignoreSingleQuote && ch == '\'' )
                {
                    isQuote = true;
                    isSingleQuote = true;
                }

                else if ( ignoreDoubleQuote && ch == '"' )
                {
                    isQuote = true;
                    isSingleQuote = false;
                }

                else if ( ch == charAt )
                {
                    locations.add( i );
                }
            } // else
        } // for

        int[] L = new int[locations.size( )];
        for ( int i = 0; i < L.length; i++ )
        {
            L[i] = locations.get( i );
        }

        return L;
    }

    /**
     * Find the starting and ending index locations of all unquoted word names
     * in a string, each starting at a word tag and ending at the nearest
     * character of the terminators array. The returned 2-d array of index
     * locations is null if there is no such unquoted word in the string. The
     * index location is the position within the string equal to or greater
     * than zero and less than the length of the string.
     * 
     * @param string
     *            A input string
     * @param wordTag
     *            A character tag a word string
     * @param terminators
     *            Sets of characters denoting the end of word
     */

    public static int[][] getUnquotedWordLocations( String string, char wordTag,
            char[] terminators )
    {
        return getUnquotedWordLocations( string,
                wordTag,
                terminators,
                true,
                true );
    }

    /**
     * Find the starting and ending index locations of all unquoted word names
     * in a string, each starting at a word tag and ending at the nearest
     * character of the terminators array. The returned 2-d array of index
     * locations is null if there is no such unquoted word in the string. The
     * index location is the position within the string equal to or greater
     * than zero and less than the length of the string.
     * 
     * @param string
     *            A input string
     * @param wordTag
     *            A character tag a word string
     * @param terminators
     *            Sets of characters denoting the end of word
     * @param ignoreSingleQuote
     *            A boolean flag to specify whether text within single quote
     *            marks is ignored
     * @param ignoreDoubleQuote
     *            A boolean flag to specify whether text within double quote
     *            marks is ignored
     */
    public static int[][] getUnquotedWordLocations( String string, char wordTag,
            char[] terminators, boolean ignoreSingleQuote,
            boolean ignoreDoubleQuote )
    {
        Map<Integer, Integer> locations = new LinkedHashMap<Integer, Integer>( );

        // Find off all start-index and end-index word names
        int[] startLocations = getUnquotedLocations( string,
                wordTag,
                ignoreSingleQuote,
                ignoreDoubleQuote );
        int len = startLocations.length;

        int endPos;
        for ( int i = 0; i < len; i++ )
        {
            // First, assume the end of string
            endPos = string.length( );

            for ( int j = 0, n = terminators.length; j < n; j++ )
            {
                // The search for a terminator starts at the tag itself, so a terminator equal to
                // the tag would end the word at length zero.
                int tmpEndPos = string.indexOf( terminators[j],
                        startLocations[i] );

                // Don't go beyond next word tag
                if ( i < len - 1 ) // has more word tag after current one
                {
                    // A terminator beyond the next tag, or none at all, caps this word at the
                    // next tag, so adjacent words never overlap.
                    if ( tmpEndPos == -1 || tmpEndPos > startLocations[i + 1] )
                    {
                        tmpEndPos = startLocations[i + 1];
                    }
                }
                else
                // no more word tags
                {
                    // check if too close to end of string
                    if ( string.length( ) <= startLocations[i] + 2 )
                    {
                        endPos = -1;
                        break;
                    }
                }
                if ( tmpEndPos == -1 ) // terminator not found
                {
                    tmpEndPos = string.length( );
                }
                endPos = Math.min( endPos, tmpEndPos );
            }
            if ( endPos == -1 )
            {
                // last word too close to end of string, keep the words found so far
                break;
            }
            locations.put( startLocations[i], endPos );
        }

        // Sets the offsets to the return arrays
        int len1 = locations.size( );
        if ( len1 == 0 )
        {
            return null;
        }
        else
        {
            // Row 0 holds tag positions and row 1 holds exclusive end positions, in string order.
            int[][] word = new int[2][len1];
            int i = 0;
            for ( Iterator<Entry<Integer, Integer>> iter = locations.entrySet( )
                    .iterator( ); iter.hasNext( ); )
            {
                Entry<Integer, Integer> entry = iter.next( );
                word[0][i] = entry.getKey( );
                word[1][i] = entry.getValue( );
                i++;
            }
            return word;
        }
    }

    /**
     * Find the names of all unquoted words in a string, each starting at a
     * word tag and ending at a character of the terminators array. Names
     * differing only in case are returned once. The returned array of word
     * names is null if there is no such unquoted word in the string.
     * 
     * @param string
     *            A input string
     * @param wordTag
     *            A character tag a word string
     * @param terminators
     *            Sets of characters denoting the end of word
     */
    public static String[] getUnquotedWordNames( String string, char wordTag,
            char[] terminators )
    {
        return getUnquotedWordNames( string,
                wordTag,
                terminators,
                true,
                true );
    }

    /**
     * Find the names of all unquoted words in a string, each starting at a
     * word tag and ending at a character of the terminators array. Names
     * differing only in case are returned once. The returned array of word
     * names is null if there is no such unquoted word in the string.
     * 
     * @param string
     *            A input string
     * @param wordTag
     *            A character tag a word string
     * @param terminators
     *            Sets of characters denoting the end of word
     * @param ignoreSingleQuote
     *            A boolean flag to specify whether text within single quote
     *            marks is ignored
     * @param ignoreDoubleQuote
     *            A boolean flag to specify whether text within double quote
     *            marks is ignored
     */
    public static String[] getUnquotedWordNames( String string, char wordTag,
            char[] terminators, boolean ignoreSingleQuote,
            boolean ignoreDoubleQuote )
    {
        int[][] wordLocations = getUnquotedWordLocations( string,
                wordTag,
                terminators,
                ignoreSingleQuote,
                ignoreDoubleQuote );
        if ( wordLocations == null )
        {
            return null;
        }
        Map<String, String> names = new LinkedHashMap<String, String>( );
        for ( int i = 0; i < wordLocations[0].length; i++ )
        {
            // The +1 skips the tag character itself.
            String var = string.substring( wordLocations[0][i] + 1,
                    wordLocations[1][i] );
            // Keys are upper-cased, so later spellings that differ only in case replace the stored
            // value while keeping the first one's position.
            names.put( var.toUpperCase( ), var );
        }

        String[] nameArr = new String[names.size( )];
        names.values( ).toArray( nameArr );
        return nameArr;
    }

    /**
     * Replaces the unquoted tagged words in a string, in order, with a list of
     * values. The method returns the string unchanged if there is no such
     * unquoted word in it.
     * 
     * @param string
     *            A input string
     * @param wordTag
     *            A character tag a word string
     * @param terminators
     *            Sets of characters denoting the end of word
     * @param values
     *            A list of values to be substituted
     */
    public static String substituteUnquotedWordsByIndex( String string,
            char wordTag, char[] terminators, List<String> values )
    {
        return substituteUnquotedWordsByIndex( string,
                wordTag,
                terminators,
                values,
                true,
                true );
    }

    /**
     * Replaces the unquoted tagged words in a string, in order, with a list of
     * values. The method returns the string unchanged if there is no such
     * unquoted word in it.
     * 
     * @param string
     *            A input string
     * @param wordTag
     *            A character tag a word string
     * @param terminators
     *            Sets of characters denoting the end of word
     * @param values
     *            A list of values to be substituted
     * @param ignoreSingleQuote
     *            A boolean flag to specify whether text within single quote
     *            marks is ignored
     * @param ignoreDoubleQuote
     *            A boolean flag to specify whether text within double quote
     *            marks is ignored
     */
    public static String substituteUnquotedWordsByIndex( String string,
            char wordTag, char[] terminators, List<String> values,
            boolean ignoreSingleQuote, boolean ignoreDoubleQuote )
    {
        int[][] wordLocations = getUnquotedWordLocations( string,
                wordTag,
                terminators,
                ignoreSingleQuote,
                ignoreDoubleQuote );

        // Substitutes identical word with a list of values
        if ( wordLocations == null )
        {
            return string;
        }
        StringBuffer newString = new StringBuffer( );
        int stringOffset = 0;
        // Extra words beyond values.size() stay in the string untouched, and so do extra values
        // beyond the word count.
        int last = Math.min( wordLocations[0].length, values.size( ) );
        for ( int i = 0; i < last; i++ )
        {
            // Up to the tag's own index, so the tag character is removed along with the name.
            newString.append( string.substring( stringOffset,
                    wordLocations[0][i] ) );
            stringOffset = wordLocations[1][i];
            newString.append( values.get( i ) );
        }

        newString.append( string.substring( stringOffset ) );
        return newString.toString( );
    }

    /**
     * Replaces the unquoted tagged words in a string with the values mapped to
     * their upper-case names; words without a mapping keep their name. The
     * method returns the string unchanged if there is no such unquoted word in
     * it.
     * 
     * @param string
     *            A input string
     * @param wordTag
     *            A character tag a word string
     * @param terminators
     *            Sets of characters denoting the end of word
     * @param values
     *            A map of upper-case names to values to be substituted
     */
    public static String substituteUnquotedWordsByName( String string,
            char wordTag, char[] terminators, Map<String, String> values )
    {
        return substituteUnquotedWordsByName( string,
                wordTag,
                terminators,
                values,
                true,
                true );
    }

    /**
     * Replaces the unquoted tagged words in a string with the values mapped to
     * their upper-case names; words without a mapping keep their name. The
     * method returns the string unchanged if there is no such unquoted word in
     * it.
     * 
     * @param string
     *            A input string
     * @param wordTag
     *            A character tag a word string
     * @param terminators
     *            Sets of characters denoting the end of word
     * @param values
     *            A map of upper-case names to values to be substituted
     * @param ignoreSingleQuote
     *            A boolean flag to specify whether text within single quote
     *            marks is ignored
     * @param ignoreDoubleQuote
     *            A boolean flag to specify whether text within double quote
     *            marks is ignored
     */
    public static String substituteUnquotedWordsByName( String string,
            char wordTag, char[] terminators, Map<String, String> values,
            boolean ignoreSingleQuote, boolean ignoreDoubleQuote )
    {
        int[][] wordLocations = getUnquotedWordLocations( string,
                wordTag,
                terminators,
                ignoreSingleQuote,
                ignoreDoubleQuote );

        // Substitutes identical word with a map of names and values
        if ( wordLocations == null )
        {
            return string;
        }
        StringBuffer newString = new StringBuffer( );
        int stringOffset = 0;
        int nameStart = 0;
        int len = wordLocations[0].length;
        for ( int i = 0; i < len; i++ )
        {
            // The name starts just after the tag.
            nameStart = wordLocations[0][i] + 1;
            newString.append( string.substring( stringOffset, nameStart - 1 ) );
            stringOffset = wordLocations[1][i];
            String name = string.substring( nameStart, stringOffset );
            if ( values.containsKey( name.toUpperCase( ) ) )
            {
                newString.append( values.get( name.toUpperCase( ) ) );
            }
            else
            {
                // Unmapped names are written back without their tag character.
                newString.append( name );
            }
        }
        newString.append( string.substring( stringOffset ) );
        return newString.toString( );
    }

    /**
     * Converts a string buffer whose characters hold the single bytes of a
     * UTF-8 encoded text into a java string.
     * 
     * @param source
     *            StringBuffer that holds the multi-byte values
     * @throws UnsupportedEncodingException
     */
    public static String convertMultiByteValues( StringBuffer source )
            throws UnsupportedEncodingException
    {
        // Convert the response (character values) to byte array. Iterate
        // through the source string char values and check each char value
        // is within the range of a byte (i.e., < 256). If yes, convert into
        // a respective byte.
        int size = source.length( );
        byte[] abyte = new byte[size];
        for ( int i = 0; i < size; i++ )
        {
            char c = source.charAt( i );

            // Each char must fit in one byte (0..255) to be taken as a raw UTF-8 byte. For
            // example, chars 0xC3 0xA9 decode to "é".
            if ( c < 256 )
            {
                abyte[i] = (byte) c;
            }
            else
            {
                // This char value is outside the byte range and cannot be
                // converted into a byte, so an UnsupportedEncodingException is thrown
                throw new UnsupportedEncodingException( Messages.bind( Messages.stringHelper_cannotConvertCharToByte, c ) );
            }
        }
        // Invalid UTF-8 byte sequences are replaced by the decoder rather than raising an error.
        return new String( abyte, UTF8_CHARSET ); // construct a java string using the byte array and UTF-8 encoding format
    }

}
