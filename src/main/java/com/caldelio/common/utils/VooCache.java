/*
 * Keeps one cache per directory, stored in a shared map keyed by the directory's absolute path, so
 * every caller that asks for the same directory gets the same object. Each key becomes a file
 * named after the key's hashCode. Strings go through text readers and writers, and other values go
 * through Java serialization. The per-instance methods that change or read files are synchronized
 * on the cache instance, but instances for different directories do not lock each other.
 */
package com.caldelio.common.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Key/value cache in the app's files: one file a key under files/caldelio/&lt;name&gt;, strings as text and other
 * values as serialized objects.
 */
public class VooCache {

	/**
	 * Keyed by absolute path, so two File objects that name the same directory map to one cache.
	 */
	private static final Map<String, VooCache> instances = new HashMap<String, VooCache>();

	private final File dir;

	private VooCache(File dir) {
		this.dir = dir;
		// A failure here is not reported; fileOf calls mkdirs again before each access.
		dir.mkdirs();
	}

	public static VooCache get(Context context) {
		return get(context, "VooCache");
	}

	public static VooCache get(Context context, String cacheName) {
		return get(new File(context.getFilesDir(), "caldelio/" + cacheName));
	}

	/**
	 * Synchronized on the class, so two threads asking for a new directory at once still create
	 * only one instance.
	 */
	public static synchronized VooCache get(File dir) {
		VooCache cache = instances.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new VooCache(dir);
			instances.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	private File fileOf(String key) {
		dir.mkdirs();
		// Recreates the directory when clear or outside code removed it. For example, the key "ab"
		// has hashCode 97*31+98 = 3105, so it is stored in a file named "3105"; negative hashes
		// give names starting with a minus sign.
		return new File(dir, String.valueOf(key.hashCode()));
	}

	/**
	 * Overloads are chosen by the argument's static type, so a String held in an Object variable
	 * goes to put(String, Object) and is stored serialized rather than as text.
	 */
	public synchronized void put(String key, String value) {
		if (value == null) {
			remove(key);
			return;
		}
		FileWriter out = null;
		try {
			out = new FileWriter(fileOf(key));
			out.write(value);
		} catch (IOException e) {
			// Write errors are printed and swallowed; the caller cannot tell whether the value was
			// saved.
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	public synchronized void put(String key, Object value) {
		if (value == null) {
			remove(key);
			return;
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(fileOf(key)));
			out.writeObject(value);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/** The text stored under the key, or null. */
	public synchronized String getAsString(String key) {
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(file));
			StringBuilder text = new StringBuilder();
			char[] buf = new char[4096];
			int n;
			// read returns -1 at the end of the file, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				text.append(buf, 0, n);
			}
			return text.toString();
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	/** The object stored under the key, or null when there is none or it can't be read. */
	public synchronized Object getAsObject(String key) {
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file);
			in = new ObjectInputStream(fin);
			return in.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			close(in);
			close(fin);
		}
	}

	/** The file that holds the key's value, or null when there is none. */
	public File file(String key) {
		File file = fileOf(key);
		return file.exists() ? file : null;
	}

	/**
	 * Returns false when no file existed for the key.
	 */
	public synchronized boolean remove(String key) {
		return fileOf(key).delete();
	}

	public synchronized void clear() {
		// listFiles returns null when the directory is missing or is not a directory, so nothing
		// is deleted in that case.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
