/*
 * Reads province and city records from a SQLite file kept in the app's private files directory,
 * opening and closing the database inside every call. The list methods return names in the table's
 * default row order, and getCityCode and getCityID repeat the same per-province query, so a
 * position in the getCitySet list lines up with those rows. Nine-character city codes carry the
 * province id in characters 3 and 4. Failures are printed and turned into an empty list, an empty
 * string or -1.
 */
package com.lanterix.android.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 省市工具类 */
public class AdministrativeAreaUtil {

	/** 数据库名称 */
	private final static String DB_NAME = "china_city.db";

	/**
	 * 获取所有的省份
	 */
	public static List<String> getProvinceSet(Context context) {
		List<String> proset = new ArrayList<String>();
		try {
			// getFileStreamPath resolves the name under the app's files directory;
			// openOrCreateDatabase creates an empty file when none exists, so the query on the
			// missing table throws and the caught exception leaves the list empty.
			String databaseFilename = context.getFileStreamPath(DB_NAME).getPath();
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(databaseFilename), null);
			// No selection or ordering is given, so every province row is returned in SQLite's
			// default order.
			Cursor cursor = db.query("provinces", null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				String pro = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				proset.add(pro);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return proset;
	}

	/**
	 * 获取所有的城市
	 * 
	 * @param pro_id
	 *            省份的id
	 */
	public static List<String> getCitySet(Context context, int pro_id) {
		List<String> cityset = new ArrayList<String>();
		try {
			String databaseFilename = context.getFileStreamPath(DB_NAME).getPath();
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(databaseFilename), null);
			// The integer id is concatenated into the where clause, selecting the same rows, in
			// the same order, that getCityCode and getCityID read.
			Cursor cursor = db.query("citys", null, "province_id=" + pro_id, null, null, null, null);
			while (cursor.moveToNext()) {
				String city = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				cityset.add(city);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cityset;
	}

	/**
	 * 获取城市号码，有具体城市选择，返回对应的号码
	 * 
	 * @param pro_id
	 *            省份的id
	 * @param position
	 *            城市的位置
	 */
	public static String getCityCode(Context context, int pro_id, int position) {
		String code = "";
		try {
			String databaseFilename = context.getFileStreamPath(DB_NAME).getPath();
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(databaseFilename), null);
			Cursor cursor = db.query("citys", null, "province_id=" + pro_id, null, null, null, null);
			// The position is the 0-based index from the getCitySet list; an out-of-range position
			// makes moveToPosition return false, getString then throws, and the catch returns "".
			cursor.moveToPosition(position);
			code = cursor.getString(cursor.getColumnIndexOrThrow("city_num"));
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			code = "";
		}
		return code;
	}

	/**
	 * 根据9位城市编码获取省名称
	 */
	public static String getProvinceName(Context context, String cityCode) {
		if (cityCode.trim().length() != 9) {
			return "";
		}
		// For example "101010100".substring(3, 5) gives "01", which Integer.valueOf turns into 1;
		// a non-digit pair throws NumberFormatException here, outside any try.
		String proID = cityCode.substring(3, 5);
		return getProvinceName(context, Integer.valueOf(proID));
	}

	/**
	 * 根据省ID获取省名称
	 * 
	 * @param pro_id
	 *            省份的id
	 */
	public static String getProvinceName(Context context, int pro_id) {
		try {
			String databaseFilename = context.getFileStreamPath(DB_NAME).getPath();
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(databaseFilename), null);
			Cursor cursor = db.query("provinces", null, "_id=" + pro_id, null, null, null, null);
			String proName = "";
			// Only the first matching row is read, and an unknown id leaves the name empty.
			if (cursor.moveToNext()) {
				proName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			}
			cursor.close();
			db.close();
			return proName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 根据9位城市编码获取城市名称
	 */
	public static String getCityName(Context context, String cityCode) {
		if (cityCode.trim().length() != 9) {
			return "";
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String databaseFilename = context.getFileStreamPath(DB_NAME).getPath();
			db = SQLiteDatabase.openOrCreateDatabase(new File(databaseFilename), null);
			// The code is bound as a parameter and compared as the full string, so it must match
			// city_num exactly.
			cursor = db.query("citys", null, "city_num=?", new String[] { cityCode }, null, null, null);
			String cityName = "";
			if (cursor.moveToNext()) {
				cityName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			}
			return cityName;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return "";
	}

	/**
	 * 根据9位城市编码获取该城市在所属省份中的序号（从1开始），找不到返回-1
	 */
	public static int getCityID(Context context, String cityCode) {
		if (cityCode.trim().length() != 9) {
			return -1;
		}
		// The two-digit province part is pasted into the SQL as a number, so "01" compares equal
		// to province_id 1.
		String proID = cityCode.substring(3, 5);
		try {
			String databaseFilename = context.getFileStreamPath(DB_NAME).getPath();
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(databaseFilename), null);
			Cursor cursor = db.query("citys", null, "province_id=" + proID, null, null, null, null);
			String cityNumber;
			int result = -1;
			int cityID = 0;
			// Rows are counted from 1 in the same order getCitySet lists them, so a match at list
			// index 0 yields 1; no match leaves -1.
			while (cursor.moveToNext()) {
				cityID++;
				cityNumber = cursor.getString(cursor.getColumnIndexOrThrow("city_num"));
				if (cityNumber.equals(cityCode)) {
					result = cityID;
					break;
				}
			}
			cursor.close();
			db.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
}
