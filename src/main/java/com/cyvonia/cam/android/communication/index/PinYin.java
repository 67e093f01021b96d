package com.cyvonia.cam.android.communication.index;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 汉字转拼音。拼音以分号分隔，每个汉字一段，如 "张三" -> "zhang;san"；连续的非汉字字符为一段。
 */
public class PinYin {

	private static final String SPLIT = ";";

	private static Transliterator transliterator;

	private static final String[] INITIALS = { "", "b", "p", "m", "f", "d", "t", "n", "l", "g",
			"k", "h", "j", "q", "x", "zh", "ch", "sh", "r", "z", "c", "s", "y", "w" };
	private static final String[] FINALS = { "a", "o", "e", "i", "u", "v", "ai", "ei", "ui", "ao",
			"ou", "iu", "ie", "ve", "er", "an", "en", "in", "un", "vn", "ang", "eng", "ing", "ong",
			"ia", "iao", "ian", "iang", "iong", "ua", "uo", "uai", "uan", "uang", "ue" };
	private static final int MAX_SYLLABLE = 6;
	private static Set<String> syllables;

	private static synchronized Transliterator getTransliterator() {
		if (transliterator == null) {
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
		}
		return transliterator;
	}

	private static boolean isChinese(char c) {
		return c >= 0x4e00 && c <= 0x9fa5;
	}

	/**
	 * 转为拼音，每个汉字一段，段间以分号分隔。
	 */
	public static String transform(String str) {
		if (str == null || str.length() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		StringBuilder other = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (isChinese(c)) {
				if (other.length() > 0) {
					append(sb, other.toString().toLowerCase());
					other.setLength(0);
				}
				append(sb, getTransliterator().transliterate(String.valueOf(c)).trim());
			} else if (!Character.isWhitespace(c)) {
				other.append(c);
			}
		}
		if (other.length() > 0) {
			append(sb, other.toString().toLowerCase());
		}
		return sb.toString();
	}

	private static void append(StringBuilder sb, String part) {
		if (sb.length() > 0) {
			sb.append(SPLIT);
		}
		sb.append(part);
	}

	private static synchronized Set<String> getSyllables() {
		if (syllables == null) {
			syllables = new HashSet<String>();
			for (String i : INITIALS) {
				for (String f : FINALS) {
					syllables.add(i + f);
				}
			}
			syllables.addAll(Arrays.asList("n", "ng", "m", "hm"));
		}
		return syllables;
	}

	/**
	 * 把连续输入的拼音拆成音节，如 "zhangsan" -> {"zhang", "san"}。每次取最长的音节，
	 * 剩下不成音节的部分（如只输入了声母）作为最后一段。
	 */
	public static String[] splitConsecutiveSpell(String spell) {
		ArrayList<String> result = new ArrayList<String>();
		if (spell == null) {
			return new String[0];
		}
		String s = spell.toLowerCase().replace(SPLIT, "");
		Set<String> set = getSyllables();
		int pos = 0;
		while (pos < s.length()) {
			int end = Math.min(s.length(), pos + MAX_SYLLABLE);
			String found = null;
			for (; end > pos; end--) {
				String part = s.substring(pos, end);
				if (set.contains(part)) {
					found = part;
					break;
				}
			}
			if (found == null) {
				result.add(s.substring(pos));
				break;
			}
			result.add(found);
			pos += found.length();
		}
		return result.toArray(new String[result.size()]);
	}
}
