// Plain stand-in for the Facebook SDK (sign-in service, unreachable here): GET <facebook.graph.url>/<path>?<params>&access_token=.., answered on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * In the Facebook SDK, executeAsync returns a GraphRequestAsyncTask and a failed response carries
 * a FacebookRequestError. Here executeAsync returns nothing and runs each request on a new thread
 * that posts to the main looper. The base URL is read from the facebook.graph.url property, and
 * any failure, including a non-2xx status, shows only as a null JSON body.
 */
public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String path;
	private final Callback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, String path, Callback callback) {
		this.accessToken = accessToken;
		this.path = path;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "me", r -> callback.onCompleted(r.getJSONObject(), r));
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
		return new GraphRequest(accessToken, "me/friends", r -> callback.onCompleted(
				r.getJSONObject() == null ? null : r.getJSONObject().optJSONArray("data"), r));
	}

	public static GraphRequest newGraphPathRequest(AccessToken accessToken, String path, Callback callback) {
		return new GraphRequest(accessToken, path, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			GraphResponse response = new GraphResponse(get());
			main.post(() -> callback.onCompleted(response));
		}).start();
	}

	@SuppressWarnings("deprecation")
	private JSONObject get() {
		try {
			StringJoiner query = new StringJoiner("&");
			for (String key : parameters.keySet()) {
				query.add(encode(key) + "=" + encode(String.valueOf(parameters.get(key))));
			}
			if (accessToken != null && accessToken.getToken() != null) {
				query.add("access_token=" + encode(accessToken.getToken()));
			}
			String url = System.getProperty("facebook.graph.url", "https://graph.facebook.com") + "/" + path
					+ (query.length() > 0 ? "?" + query : "");
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = connection.getInputStream()) {
				return connection.getResponseCode() / 100 == 2
						? new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)) : null;
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
