package com.obvivio.data.oda.ereport.helper.impl;

import java.io.Reader;
import java.io.StringReader;

import org.eclipse.datatools.connectivity.oda.IClob;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * Representation of a CLOB column
 * 
 */
public class Clob implements IClob {
	private String string = null;
	private Reader reader = null;
	
	
	public Clob(String string) {
		this.string = string;
	}
	
	@Override
	public Reader getCharacterStream() throws OdaException {
		// The reader is created once and reused, so a second caller continues where the first
		// stopped.
		if (reader == null) {
			reader = new StringReader(string);
		}
		return reader;
	}

	@Override
	public String getSubString(long position, int length) throws OdaException {
		// One-based, as IClob defines it: position 2, length 3 returns characters 1..3 of the
		// zero-based string. Out-of-range values throw StringIndexOutOfBoundsException.
		return string.substring((int) position - 1, (int) position - 1 + length);
	}

	@Override
	public long length() throws OdaException {
		// A null string passed to the constructor makes this and the other methods throw
		// NullPointerException.
		return string.length();
	}

}
