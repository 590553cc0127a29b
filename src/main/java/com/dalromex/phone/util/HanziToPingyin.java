/*
 * Lazily created shared converter that turns Chinese text into uppercase Latin letters with no
 * spaces, using one ICU transliterator; null input gives an empty string.
 */
package com.dalromex.phone.util;

import android.icu.text.Transliterator;

/** 汉字转拼音(大写,无空格),用于排序和字母索引 */
public class HanziToPingyin {

	private static HanziToPingyin instance;
	/**
	 * Han-Latin yields pinyin with tone marks, and the Latin-ASCII step strips them, so the result
	 * is plain ASCII.
	 */
	private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

	public static synchronized HanziToPingyin getInstance() {
		if (instance == null) {
			instance = new HanziToPingyin();
		}
		return instance;
	}

	public String getPinYin(String name) {
		if (name == null) {
			return "";
		}
		return transliterator.transliterate(name).replace(" ", "").toUpperCase();
	}
}
