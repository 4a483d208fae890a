package com.solnerel.kaoshi.gwy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The app's shared settings and the question bank's location. The subject arrays are parallel:
 * index i gives subject i's class id, title, mock exam title, bank id (exam.bankid) and the
 * fatherclassid of its past papers.
 */
public class AppDatabase {
	public static final String DB_NAME = "gwy20180804.db";

	/** Set by MainActivity to the app's files folder. */
	public static String dataDir;
	public static float density = 1;
	public static int screenHeight;
	public static boolean nightMode = false;
	public static float fontSize = 16;

	public static int[] subjectIds = { 206401, 207401, 208401, 209401 };
	public static String[] subjectTitles = { "行政职业能力测验", "申论", "面试", "公共基础知识" };
	public static String[] examTitles = { "行测模拟考试", "申论模拟考试", "面试模拟考试", "公基模拟考试" };
	public static int[] categories = { 1, 2, 3, 4 };
	public static int[] fatherClassIds = { 1, 2, 3, 4 };

	public static int subjectId = subjectIds[0];
	public static int currentCategory = categories[0];
	public static int currentFatherClassId = fatherClassIds[0];

	/** Keyword search needs VIP while its last digit is not 0. */
	public static int unlockFlag = 1;
	public static boolean idSearchEnabled = true;

	/** Makes subject i the current one. */
	public static void selectSubject(int i) {
		subjectId = subjectIds[i];
		currentCategory = categories[i];
		currentFatherClassId = fatherClassIds[i];
	}

	/**
	 * Opens the bank read-write, a new connection each call, or returns null when it can't (the
	 * file is missing or damaged). Callers close what they get.
	 */
	public static SQLiteDatabase openDatabase(Context context) {
		try {
			return SQLiteDatabase.openDatabase(dataDir + "/" + DB_NAME, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			return null;
		}
	}
}
