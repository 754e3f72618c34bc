// Plain stand-in for the Facebook SDK (sign-in service, unreachable here): a game request (extras "message", "to").
package com.facebook.share.model;

public class GameRequestContent extends ShareContent {
	public static class Builder {
		private final GameRequestContent content = new GameRequestContent();

		public Builder setMessage(String message) {
			content.fields.putString("message", message);
			return this;
		}

		public Builder setTo(String to) {
			content.fields.putString("to", to);
			return this;
		}

		public GameRequestContent build() {
			return content;
		}
	}
}
