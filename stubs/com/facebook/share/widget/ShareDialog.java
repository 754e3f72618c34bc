// Plain stand-in for the Facebook SDK (sign-in service, unreachable here): the share screen (request code 64207),
// shown where the device has an activity for it.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog extends FacebookDialogBase<ShareLinkContent, Sharer.Result> {
	private static final String ACTION = "com.facebook.SHARE";

	public ShareDialog(Activity activity) {
		super(activity, 64207, ACTION, data -> new Sharer.Result(data.getStringExtra("post_id")));
	}

	public static boolean canShow(Class<? extends ShareContent> contentType) {
		// The content type is ignored here; Facebook's canShow also checks it.
		return FacebookSdk.getApplicationContext().getPackageManager()
				.resolveActivity(new Intent(ACTION), 0) != null;
	}
}
