// Plain stand-in for the Facebook SDK (sign-in service, unreachable here): how a Facebook screen ended.
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);
	void onCancel();
	void onError(FacebookException error);
}
