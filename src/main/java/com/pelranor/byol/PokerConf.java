/*
 * Files are read either from a file-system path (context null) or from the APK's assets, and each
 * becomes a map of section name to key/value map. Lookups take a key, a path and an optional
 * section, and fall back to "" or the caller's default. The int getters turn an empty result into
 * 0.
 */
package com.pelranor.byol;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the game's INI-like files: "[section]" lines, then "key = value" lines, UTF-8.
 * A file is parsed once and kept until ClearConfInfo drops it.
 */
public class PokerConf {
	private static final String ASSETS_PREFIX = "assets:";
	/**
	 * The cache is keyed by the path as given, or by "assets:" plus the asset name, so an asset
	 * and a disk file of the same name stay apart. Load and ClearConfInfo both hold the class lock
	 * while touching it.
	 */
	private static final Map<String, Map<String, Map<String, String>>> m_mapConf = new HashMap<String, Map<String, Map<String, String>>>();

	public static synchronized void ClearConfInfo(String strPath) {
		m_mapConf.remove(strPath);
	}

	public static int GetValueInt(String strKey, String strPath) {
		return GetValueInt(strKey, strPath, null);
	}

	public static int GetValueInt(String strKey, String strPath, String strSection) {
		return ToInt(GetValueStr(strKey, strPath, strSection));
	}

	public static String GetValueStr(String strKey, String strPath, String strSection) {
		// A file-system lookup has no caller default: an absent key, section or file yields "".
		return GetValue(Load(null, strPath), strKey, strSection, "");
	}

	public static int AssetsGetValueInt(Context context, String strKey, String strFile) {
		return AssetsGetValueInt(context, strKey, strFile, null);
	}

	public static int AssetsGetValueInt(Context context, String strKey, String strFile, String strSection) {
		return ToInt(AssetsGetValueStr(context, strKey, strFile, strSection, ""));
	}

	public static String AssetsGetValueStr(Context context, String strKey, String strFile, String strSection, String strDefault) {
		return GetValue(Load(context, ASSETS_PREFIX + strFile), strKey, strSection, strDefault);
	}

	private static int ToInt(String strValue) {
		// An absent key reads as 0. Any other value must be a plain decimal int (e.g. "100" gives
		// 100); otherwise Integer.parseInt throws NumberFormatException to the caller.
		return strValue.length() == 0 ? 0 : Integer.parseInt(strValue);
	}

	private static String GetValue(Map<String, Map<String, String>> mapFile, String strKey, String strSection, String strDefault) {
		for (Map.Entry<String, Map<String, String>> section : mapFile.entrySet()) {
			// With a null section the first match in file order wins. The unnamed section was
			// inserted first, so a key set both before any header and under "[a]" returns the
			// unnamed one.
			if (strSection != null && !strSection.equals(section.getKey())) continue;
			String strValue = section.getValue().get(strKey);
			if (strValue != null) return strValue;
		}
		return strDefault;
	}

	private static synchronized Map<String, Map<String, String>> Load(Context context, String strPath) {
		Map<String, Map<String, String>> mapFile = m_mapConf.get(strPath);
		if (mapFile != null) return mapFile;
		mapFile = new LinkedHashMap<String, Map<String, String>>();
		Map<String, String> mapSection = new HashMap<String, String>();
		// The unnamed section collects "key = value" lines that come before the first header.
		mapFile.put("", mapSection);
		try {
			// For assets the "assets:" prefix is stripped again to get the asset name.
			InputStream is = context != null ? context.getAssets().open(strPath.substring(ASSETS_PREFIX.length()))
					: new FileInputStream(strPath);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String strLine;
			while ((strLine = reader.readLine()) != null) {
				strLine = strLine.trim();
				// iEqual must be above 0, so lines with no '=' or an empty key ("=x") are skipped.
				// Only the first '=' splits, so "a = b=c" gives key "a" and value "b=c".
				int iEqual = strLine.indexOf('=');
				// The header test runs first, so "[x=y]" starts a section named "x=y".
				if (strLine.startsWith("[") && strLine.endsWith("]")) {
					mapSection = new HashMap<String, String>();
					// A repeated header starts a new empty map that replaces the earlier one, so
					// keys from the first block are lost.
					mapFile.put(strLine.substring(1, strLine.length() - 1).trim(), mapSection);
				} else if (iEqual > 0) {
					// A repeated key within one section keeps the later value.
					mapSection.put(strLine.substring(0, iEqual).trim(), strLine.substring(iEqual + 1).trim());
				}
			}
			reader.close();
		} catch (IOException e) {
			System.out.println("PokerConf no file " + strPath);
		}
		m_mapConf.put(strPath, mapFile);
		return mapFile;
	}
}
