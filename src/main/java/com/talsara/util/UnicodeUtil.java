/*
 * Converts strings to and from backslash-u escape text, one unpadded hex code per char; null or
 * empty input gives null.
 */
package com.talsara.util;

import java.util.StringTokenizer;

public class UnicodeUtil {
	public static String StringToUnicode( String s ) {
		String str = "";
		
		if ( s == null || s.length() == 0 ) { return null; }
		for ( int i = 0; i < s.length(); i++ ) {
			str += "\\u" + Integer.toHexString(s.charAt(i));
		}
		
		return str;
	}

	public static String UnicodeToString( String s ) {
		String str = "";
		
		if ( s == null || s.length() == 0 ) { return null; }
		// Each backslash and each letter u is a delimiter, so backslash-u 41 backslash-u 42 yields
		// the tokens 41 and 42, giving AB.
		StringTokenizer strTokens = new StringTokenizer(s, "\\u");
		while ( strTokens.hasMoreTokens() ) {
			str += (char) Integer.parseInt(strTokens.nextToken(), 16);
		}

		return str;
	}
}
