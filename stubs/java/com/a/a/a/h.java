// Stand-in for the outside HTTP library's form fields (com.a.a.a.h): a small replacement, not the
// library itself. Keeps the fields in order and gives them URL-encoded as a form body.
package com.a.a.a;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class h {
	private final StringBuilder body = new StringBuilder();

	public void a(String name, String value) {
		try {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return body.toString();
	}
}
