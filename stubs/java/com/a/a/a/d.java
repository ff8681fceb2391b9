// Stand-in for the outside HTTP library's answer handler (com.a.a.a.d): a small replacement, not the
// library itself. Answers come back on the Looper of the thread that made the handler, or on the
// request's own thread when that thread has none.
package com.a.a.a;

import android.os.Handler;
import android.os.Looper;

public class d {
	private final Handler handler;

	public d() {
		Looper looper = Looper.myLooper();
		handler = looper == null ? null : new Handler(looper);
	}

	/** Success: the answer's text. */
	public void a(String response) {
	}

	/** Failure, with the answer's text where there was one. */
	public void a(Throwable error, String response) {
		a(error);
	}

	public void a(Throwable error) {
	}

	final void deliver(final String response, final Throwable error) {
		Runnable answer = new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					a(response);
				} else {
					a(error, response);
				}
			}
		};
		if (handler == null) {
			answer.run();
		} else {
			handler.post(answer);
		}
	}
}
