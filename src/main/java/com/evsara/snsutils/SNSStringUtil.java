package com.evsara.snsutils;

/**
 * String helpers.
 */
public class SNSStringUtil {
	// English plural of a word for a count: "coin" -> "coins", "box" -> "boxes", "city" -> "cities";
	// a word ending in 's' ("coins", a caller's default) is taken as plural already
	public static String getPluralWord(String word, int count) {
		String w = word == null ? "" : word.toLowerCase();
		if (w.length() == 0 || count == 1 || w.endsWith("s")) {
			return word;
		}
		if (w.endsWith("x") || w.endsWith("z") || w.endsWith("ch") || w.endsWith("sh")) {
			return word + "es";
		}
		if (w.length() > 1 && w.endsWith("y") && "aeiou".indexOf(w.charAt(w.length() - 2)) < 0) {
			return word.substring(0, word.length() - 1) + "ies";
		}
		return word + "s";
	}
}
