// Plain stand-in for the Facebook SDK (sign-in service, unreachable here): the game request screen (request code 64210).
package com.facebook.share.widget;

import android.app.Activity;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
	public GameRequestDialog(Activity activity) {
		super(activity, 64210, "com.facebook.GAME_REQUEST", data -> new Result(data.getStringExtra("request_id")));
	}

	public static class Result {
		private final String requestId;

		private Result(String requestId) {
			this.requestId = requestId;
		}

		@Override
		public String toString() {
			return "GameRequestDialog.Result{requestId=" + requestId + "}";
		}
	}
}
