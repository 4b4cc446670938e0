// Stand-in for the Sina Weibo SDK's User model: not a real SDK; a plain holder parsed from a Weibo user JSON object.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public String id;
	public String screen_name;
	public String gender;
	public String avatar_large;

	/** Returns null when the text is not a JSON object; absent keys stay "". */
	public static User parse(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			User user = new User();
			user.id = obj.optString("id");
			user.screen_name = obj.optString("screen_name");
			user.gender = obj.optString("gender");
			user.avatar_large = obj.optString("avatar_large");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
