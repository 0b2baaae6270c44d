package com.evsara.snsutils;

/**
 * String helpers.
 */
public class SNSStringUtil {
	// English plural of a word for a count: "coin" -> "coins", "box" -> "boxes", "city" -> "cities"
	public static String getPluralWord(String word, int count) {
		if (word == null || word.length() == 0 || count == 1) {
			return word;
		}
		String w = word.toLowerCase();
		if (w.endsWith("s") || w.endsWith("x") || w.endsWith("z") || w.endsWith("ch") || w.endsWith("sh")) {
			return word + "es";
		}
		if (w.length() > 1 && w.endsWith("y") && "aeiou".indexOf(w.charAt(w.length() - 2)) < 0) {
			return word.substring(0, word.length() - 1) + "ies";
		}
		return word + "s";
	}
}
