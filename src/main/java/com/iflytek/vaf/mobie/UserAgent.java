/*
 * Builds the User-Agent header for NLP requests: the base agent followed by the VAF version, the
 * manifest Name, the long device id and extras.
 */
package com.iflytek.vaf.mobie;

public class UserAgent {
	public static String extras = "";

	private static String baseUserAgent(String userAgent) {
	    // A null or empty base becomes "VAF", giving for example "VAF VAF/1.2.3 (Config=...;
	    // DeviceID=...)".
	    if (userAgent == null || userAgent.length() <= 0) {
	        userAgent = "VAF";
	    }
	    return userAgent;
	}
	
	
	public static  String extend(String userAgent) {
		userAgent = baseUserAgent(userAgent);
		
		String ua = userAgent + " VAF/" + Version.Major + "." + Version.Minor
				+ "." + Version.Revision;
		ua += " (Config=" + Manifest.getString("Name") + "; DeviceID="
				+ DeviceID.getLong() 
				+ extras + ")";
		return ua;
	}
}
