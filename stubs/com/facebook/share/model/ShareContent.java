// Plain stand-in for the Facebook SDK (sign-in service, unreachable here): dialog content, a Bundle of fields sent as the intent's extras.
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareContent {
	final Bundle fields = new Bundle();

	public Bundle getFields() {
		return fields;
	}
}
