/*
 * Keeps one log file per day in a directory on external storage and appends timestamped lines to
 * it. The first init call creates the shared instance, and later calls point it at today's file.
 * Either way, the expiry is set to the start of the next day and all but the last sorted entry in
 * the directory are deleted. Each appendLog overload adds a prefix and passes the message to the
 * single-string version. That version writes only after canLog has confirmed init ran, rolling to
 * a new file once the expiry passes.
 */
package com.talsara.util.log;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class LogFileManager {

	private static final String TAG = "LogFileManager";

	private static final boolean USE_LOG_FILE = true;
	private static final int BACKUPSIZE = 1;

	private static final String TAG_LOG_FILE = "tvut";

	private static LogFileManager manager = null;

	private File logFile;
	private Date expireDate;
	private static final String DATE_FORMAT = "yyyyMMdd";

	public static void init() {
		if (manager == null)
			manager = new LogFileManager();
		else
			updateLogFile();
	}

	private LogFileManager() {
		File externalDir = Environment.getExternalStorageDirectory();
		File logDir = new File(externalDir, TAG_LOG_FILE);
		if (!logDir.exists())
			logDir.mkdir();

		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

		String now = sdf.format(new Date());
		// Formatting to yyyyMMdd drops the time, so parsing it back gives midnight at the start of
		// the next day in the default time zone.
		String tomorrow = sdf.format(new Date(System.currentTimeMillis() + (1000 * 60 * 60 * 24)));

		logFile = new File(logDir, now + ".txt");
		try {
			expireDate = sdf.parse(tomorrow);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// delete older log files, keeping only the newest
		File[] files = logDir.listFiles();
		if (files != null && files.length > 0) {
			Arrays.sort(files);
			// File names sort oldest first by date. With three entries, len is 2 and only the
			// newest survives; today's file may not exist yet.
			int len = files.length - BACKUPSIZE;
			for (int i = 0; i < len; i++) {
				files[i].delete();
			}
		}
	}

	private static void updateLogFile() {
		File externalDir = Environment.getExternalStorageDirectory();
		File logDir = new File(externalDir, TAG_LOG_FILE);
		if (!logDir.exists())
			logDir.mkdir();

		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

		String now = sdf.format(new Date());
		String tomorrow = sdf.format(new Date(System.currentTimeMillis() + (1000 * 60 * 60 * 24)));

		manager.logFile = new File(logDir, now + ".txt");
		try {
			manager.expireDate = sdf.parse(tomorrow);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// delete backup
		File[] files = logDir.listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		int len = files.length - BACKUPSIZE;
		for (int i = 0; i < len; i++) {
			files[i].delete();
		}
	}

	public static synchronized void appendLog(Context ctx, String msg, String TAG) {
		if (ctx != null) {
			// The context's hashCode separates lines from different callers.
			LogFileManager.appendLog("[" + ctx.hashCode() + "][" + TAG + "] " + msg);
		} else {
			LogFileManager.appendLog("[" + TAG + "] " + msg);
		}
	}

	public static synchronized void appendLog(String msg, String TAG) {
		LogFileManager.appendLog("[" + TAG + "] " + msg);
	}

	public static synchronized void appendLog(String msg) {
		if (canLog()) {
			BufferedWriter out = null;
			SimpleDateFormat fdf = new SimpleDateFormat("yyyyMMdd_HH:mm:ss");
			try {
				// Append mode keeps earlier lines, and the file is reopened on every call.
				out = new BufferedWriter(new FileWriter(manager.logFile, true));
				out.append("[" + fdf.format(new Date()) + "] " + msg);
				out.newLine();
			} catch (IOException e) {
			} catch (Exception e) {
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	private static boolean canLog() {
		if (manager == null) {
			return false;
		}
		// A null expiry, left by a failed parse, also triggers init, which re-targets the file.
		if (manager.expireDate == null || manager.expireDate.before(new Date())) {
			// if logfile is expired, then try to update logfile.
			init();
		}
		return manager.logFile != null;
	}
}
