// Plain stand-in for the Facebook SDK (sign-in service, unreachable here): an error for onError.
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
