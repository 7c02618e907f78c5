/*
 * Holds the names of the connection properties and application-context keys that Connection reads,
 * plus shared literals: "yes" for the trusted flag, the empty default, and the single space that
 * QueryModel writes as a placeholder part.
 */
package com.obvivio.data.oda.ereport;

/**
 * Holds any common constants used by the driver implementation classes.
 */
public class Constants
{
    // property names
	public static final String CONN_PROP_SERVER_URL = "serverURL";
	public static final String CONN_PROP_USER = "user";
	public static final String CONN_PROP_PASSWORD = "password";
	public static final String CONN_PROP_VOLUME = "volume";
	public static final String CONN_PROP_TRUSTED = "trusted";
	public static final String ODA_CONN_PROP = "OdaConnPropertyContext";
	public static final String ODA_CONN_PROP_AUTHID = "ServerAuthId";
	public static final String ODA_CONN_PROP_SERVER_URL = "ServerUri";
	public static final String ODA_CONN_PROP_VOLUME = "Volume";
	
	public static final String YES_LITERAL = "yes";
	public static final String EMPTY_STRING = "";
	
	public static final String SPACE = " ";
}
