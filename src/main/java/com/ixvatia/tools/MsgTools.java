package com.ixvatia.tools;

import com.ixvatia.obj.FileInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A FileInfo as the bytes of its Java serialization, for the file request on a file socket.
 */
public class MsgTools {

	public static byte[] write(FileInfo info) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(info);
		// Closing flushes the stream's buffered block data; taking the bytes before it could lose
		// the object's tail.
		out.close();
		return bytes.toByteArray();
	}

	public static FileInfo readFileObj(byte[] data) throws IOException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
		try {
			// Both ends need the same FileInfo class. Any other serialized type fails this cast
			// with a ClassCastException.
			return (FileInfo) in.readObject();
		} catch (ClassNotFoundException e) {
			// A class missing on this side becomes an IOException, so callers handle one exception
			// type.
			throw new IOException(e);
		} finally {
			in.close();
		}
	}
}
