/*
 * Stores strings as files under the app cache directory, one file per key. Each file holds an
 * absolute expiry time in milliseconds on its first line, followed by the value. put writes that
 * header. getAsString reads it back and, once the time has passed, deletes the file and returns
 * null.
 */
package com.example.freead.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/** 缓存目录下的文件缓存: 第一行是过期时间(毫秒), 其后是内容 */
public class ACache {

	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static ACache get(Context context) {
		// Every call builds a new instance over the same directory, so all instances see the same
		// entries.
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	public void put(String key, String value, int seconds) {
		// The key is used directly as the file name, and an existing entry is overwritten.
		try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, key)), "UTF-8")) {
			// Multiplying by 1000L keeps the arithmetic in long; for example, 3600 seconds stores
			// now plus 3,600,000.
			w.write((System.currentTimeMillis() + seconds * 1000L) + "\n" + value);
		} catch (IOException e) {
			// A failed write is only logged, so the value simply isn't cached.
			LLog.d("ACache", e.toString());
		}
	}

	/** 没有或已过期时返回null */
	public String getAsString(String key) {
		File file = new File(dir, key);
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
			// readLine consumes the header and its line break, so what remains is exactly the
			// stored value.
			if (Long.parseLong(r.readLine()) < System.currentTimeMillis()) {
				file.delete();
				return null;
			}
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[4096];
			for (int n; (n = r.read(buf)) > 0;) sb.append(buf, 0, n);
			return sb.toString();
		} catch (IOException e) {
			// A missing key shows up here as a FileNotFoundException and becomes null.
			return null;
		}
	}
}
