/*
 * Adds constructors to OdaException that attach a cause, taking the message either from the
 * cause's localized message or from an explicit reason.
 */
package com.obvivio.data.oda.ereport.helper;

import org.eclipse.datatools.connectivity.oda.OdaException;

public class OdaExceptionEx extends OdaException
{
	private static final long serialVersionUID = 1L;

	public OdaExceptionEx( )
	{
		super();
	}

	public OdaExceptionEx( String reason )
	{
		super( reason );
	}

	public OdaExceptionEx( Throwable cause )
	{
		super( cause.getLocalizedMessage( ) );
		initCause( cause );
	}

	public OdaExceptionEx( String reason, Throwable cause )
	{
		super( reason );
		initCause( cause );
	}
}
