/*
 * Wraps a byte array as an ODA BLOB value and serves it either whole as a stream or as a one-based
 * slice. A boxed Byte array is first copied into primitive bytes.
 */
package com.obvivio.data.oda.ereport.helper.impl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.datatools.connectivity.oda.IBlob;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * Representation of a BLOB column
 * 
 */
public class Blob implements IBlob {
	private ByteArrayInputStream bais = null;
	private byte[] bytes = null;
	
	public Blob(byte[] inArray) {
		this.bytes = inArray;
		bais = new ByteArrayInputStream(this.bytes);
	}
	
	public Blob(Byte[] inArray) {
		this.bytes = new byte[inArray.length];
		for (int i = 0; i < inArray.length; i++) {
			// Unboxing throws NullPointerException if any element of the Byte array is null.
			this.bytes[i] = inArray[i];		
		}
		bais = new ByteArrayInputStream(this.bytes);
	}

	@Override
	public InputStream getBinaryStream() throws OdaException {
		// Each constructor already creates the stream, so this returns that same instance every
		// time. After a caller has read from it, later callers start at the position left behind,
		// not at the first byte.
		if (bais == null) {
			bais = new ByteArrayInputStream(this.bytes);
		}
		
		return bais;
	}
	
	@Override
	public byte[] getBytes(long position, int length) throws OdaException {
		byte[] bytesRead = new byte[length];
		
		// Position is one-based, as IBlob defines it: position 1, length 3 copies bytes 0..2.
		int start = (int) position - 1;
		// No bounds check is made here: a position below 1, or a range past the end, throws
		// ArrayIndexOutOfBoundsException from the array access.
		for (int i = start; i < start + length; i++) {
			bytesRead[i - start] = this.bytes[i];
		}

		return bytesRead;
	}

	@Override
	public long length() throws OdaException {
		return this.bytes.length;
	}

}
