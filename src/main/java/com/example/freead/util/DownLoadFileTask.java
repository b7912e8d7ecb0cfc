/*
 * Downloads a URL into a file, blocking the calling thread, and reports progress to a Handler as
 * what=0 messages with an int "progress". Non-2xx responses throw before the file is opened. The
 * connection is disconnected in finally whether the copy succeeds or fails.
 */
package com.example.freead.util;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 下载文件, 进度以what=0的消息(Bundle "progress", 百分比)发给handler */
public class DownLoadFileTask {

	private final Handler handler;

	public DownLoadFileTask(Handler handler) {
		this.handler = handler;
	}

	public void getFile(String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			int code = conn.getResponseCode();
			// Only the hundreds digit is checked: 200 and 206 pass, while 301 or 404 throw.
			if (code / 100 != 2) throw new IOException("HTTP " + code + " " + url);
			long total = conn.getContentLength(), done = 0;
			int last = -1;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[Constant.IO_BUFFER_SIZE];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					done += n;
					// The percentage comes from Content-Length. For example, 250,000 of 1,000,000
					// bytes gives 25. When the length is unknown (-1), progress is -1 throughout.
					int progress = total > 0 ? (int) (done * 100 / total) : -1;
					// A message is sent only when the percentage changes, which keeps the handler
					// from being flooded on every buffer.
					if (progress != last) {
						last = progress;
						Message msg = handler.obtainMessage(0);
						msg.getData().putInt("progress", progress);
						msg.sendToTarget();
					}
				}
			}
		} finally {
			conn.disconnect();
		}
	}
}
