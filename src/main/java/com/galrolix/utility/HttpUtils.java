/*
 * Reads a whole response body into memory in 4 KB chunks and decodes it as UTF-8, whatever charset
 * the server declares.
 */
package com.galrolix.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	/**
	 * Returns the body of a GET request to url as UTF-8 text.
	 */
	public static String getContents(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("GET");
		try {
			// HttpURLConnection throws IOException here for an error status, so the caller gets no
			// body in that case.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
