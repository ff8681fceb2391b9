// Stand-in for the outside HTTP client (com.a.a.a.a): a small replacement over java.net, not the
// library itself. Each request runs on a thread of its own and answers through its handler d.
package com.a.a.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class a {
	/** GET of url. */
	public void a(String url, d handler) {
		send("GET", url, null, handler);
	}

	/** POST of the form fields to url. */
	public void b(String url, h params, d handler) {
		send("POST", url, params.toString(), handler);
	}

	private void send(final String method, final String url, final String form, final d handler) {
		new Thread("com.a.a.a.a " + method) {
			@Override
			public void run() {
				String response = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod(method);
					if (form != null) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = connection.getOutputStream();
						out.write(form.getBytes("UTF-8"));
						out.close();
					}
					int status = connection.getResponseCode();
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					response = in == null ? null : read(in);
					if (status >= 300) {
						throw new IOException("HTTP " + status + " from " + url);
					}
				} catch (Exception e) {
					handler.deliver(response, e);
					return;
				}
				handler.deliver(response, null);
			}
		}.start();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
