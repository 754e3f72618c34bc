// Plain stand-in for the Facebook SDK (sign-in service, unreachable here): a link to share (extras "title", "description", "url").
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareContent {
	public static class Builder {
		private final ShareLinkContent content = new ShareLinkContent();

		public Builder setContentTitle(String title) {
			content.fields.putString("title", title);
			return this;
		}

		public Builder setContentDescription(String description) {
			content.fields.putString("description", description);
			return this;
		}

		public Builder setContentUrl(Uri url) {
			content.fields.putString("url", url == null ? null : url.toString());
			return this;
		}

		public ShareLinkContent build() {
			return content;
		}
	}
}
