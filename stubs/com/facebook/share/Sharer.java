// Plain stand-in for the Facebook SDK (sign-in service, unreachable here): a successful share's result ("post_id").
package com.facebook.share;

public interface Sharer {
	class Result {
		private final String postId;

		public Result(String postId) {
			this.postId = postId;
		}

		@Override
		public String toString() {
			return "Sharer.Result{postId=" + postId + "}";
		}
	}
}
