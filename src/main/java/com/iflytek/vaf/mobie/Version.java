/*
 * Holds the version numbers from the TV's init reply. load reads Major, Minor and Revision in that
 * order and stops at the first missing key, leaving that field and the later ones unchanged.
 */
package com.iflytek.vaf.mobie;

import org.json.JSONException;
import org.json.JSONObject;

public class Version {

	public static int Major = 0;
	public static int Minor = 0;
	public static int Revision = 0;

	public static final void load(String json) {
		try {
			JSONObject js = new JSONObject(json);
			Version.Major = js.getInt("Major");
			Version.Minor = js.getInt("Minor");
			Version.Revision = js.getInt("Revision");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
