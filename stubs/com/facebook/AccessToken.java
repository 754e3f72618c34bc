// Plain stand-in for the Facebook SDK (sign-in service, unreachable here): a login token; setting the current one tells every live tracker.
package com.facebook;

public class AccessToken {
	private static AccessToken current;
	private final String token;
	private final String userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		AccessToken old = current;
		current = token;
		// Trackers are told at once here; Facebook's SDK tells them through a local broadcast.
		for (AccessTokenTracker tracker : AccessTokenTracker.TRACKERS) {
			tracker.onCurrentAccessTokenChanged(old, token);
		}
	}

	@Override
	public String toString() {
		return "AccessToken{userId=" + userId + ", token=" + token + "}";
	}
}
