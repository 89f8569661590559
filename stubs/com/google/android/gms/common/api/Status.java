// Stand-in for Play services' Status: the outcome code of a call, its message and, in e, the
// intent that resolves it (null when there is none).
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public final class Status {
	public final int c;
	public final String d;
	public final PendingIntent e;

	public Status(int code, String message, PendingIntent resolution) {
		this.c = code;
		this.d = message;
		this.e = resolution;
	}
}
