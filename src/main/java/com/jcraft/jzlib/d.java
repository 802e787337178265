/*
 * Inflates a whole byte array in memory by reading it through o in 1024-byte chunks into a growing
 * buffer, and returns null if an IOException occurs.
 */
package com.jcraft.jzlib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Inflates a compressed byte array; returns null when reading fails.
 */
public class d {
	public static byte[] a(byte[] source) {
		byte[] data = (byte[]) null;
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(source);

			o zIn = new o(in);
			byte[] buf = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int num;
			while ((num = zIn.read(buf, 0, buf.length)) != -1) {
				baos.write(buf, 0, num);
			}
			// The result is only taken after every chunk is read, so an IOException partway
			// through leaves data null and drops the partial output.
			data = baos.toByteArray();
			baos.flush();
			baos.close();
			zIn.close();
			in.close();
		} catch (IOException ex) {
		}

		return data;
	}
}
