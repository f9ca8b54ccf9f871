/*
 * Makes deep copies by writing an object graph into memory with Java serialization and reading it
 * back.
 */
package com.caldelio.helper.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Copies of objects through Java serialization. */
public class SerializeUtils {

	/** A deep copy of a Serializable object graph (null stays null). */
	@SuppressWarnings("unchecked")
	public static <T extends Serializable> T deepCopy(T source) {
		if (source == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The output stream is closed before reading, so all of its buffered bytes are in the
			// array.
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(source);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
				return (T) in.readObject();
			}
		} catch (IOException | ClassNotFoundException e) {
			// A reachable object that is not Serializable also fails here, because
			// NotSerializableException is an IOException.
			throw new IllegalStateException("cannot copy " + source.getClass().getName(), e);
		}
	}
}
