/*
 * Logs through android.util.Log and also buffers every formatted entry in a static cache.
 * commitAsFile appends that cache to a per-day text file under ConstantsUtils.LOG_DIR on external
 * storage. The four level methods all feed log, which flushes the cache once a single entry is
 * long enough. deleteOldLogFile removes every file in that folder except the current day's file.
 */
package com.cydelix.classroom.log;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.cydelix.classroom.utils.ConstantsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {
	public static final String LOGPRESTR = "PushMsgService－";
	public static final String LOGAFTERSTR = ".txt";
	
	/**
	 * Compared with the length of one formatted entry, not with the size of the whole cache.
	 */
	private static final int bufferSize = 64;
	// 日志文件夹位置
	private static File logDirPath = new File(ConstantsUtils.LOG_DIR);
	// 日志缓存
	private static StringBuffer logCache = new StringBuffer();
	
	public static void deleteOldLogFile() {
		File folder = new File(ConstantsUtils.LOG_DIR);
		if (folder != null) {
			File[] files = folder.listFiles();
			if (files != null) {
				for (File file : files) {
					SimpleDateFormat LOG_FILE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
					String fileName = LOGPRESTR + LOG_FILE_FORMAT.format(new Date()) + LOGAFTERSTR;
					// Compares against today's file name, so every other file in the folder is
					// deleted, including files this class did not write.
					if (!file.getName().equals(fileName)) {
						file.delete();
					}
				}
			}
		}
	}
	
	// Debug
	public static void d(String tag, String str) {
		log(tag, "[D]", str);
	}

	// Warn
	public static void w(String tag, String str) {
		log(tag, "[W]", str);
	}

	// Error
	public static void e(String tag, String str) {
		log(tag, "[E]", str);
	}

	// Info
	public static void i(String tag, String str) {
		log(tag, "[I]", str);
	}

	public static void log(String tag, String strLevel, String message) {
		// 根据时间拼接的日志信息
		StringBuffer logBuffer = new StringBuffer();
		logBuffer.append(logDataTimeFormat());
		logBuffer.append("-");
		logBuffer.append(strLevel);
		logBuffer.append("-");
		logBuffer.append(tag);
		logBuffer.append("-->");
		logBuffer.append(message);

		// An unknown level string skips logcat but is still cached and may later be written to the
		// file.
		if (strLevel.compareTo("[I]") == 0) {
			Log.i(tag, logBuffer.toString());
		} else if (strLevel.compareTo("[E]") == 0) {
			Log.e(tag, logBuffer.toString(), null);
		} else if (strLevel.compareTo("[W]") == 0) {
			Log.w(tag, logBuffer.toString());
		} else if (strLevel.compareTo("[D]") == 0) {
			Log.d(tag, logBuffer.toString());
		}
		logCache.append(logBuffer.toString()).append("\n");
		// Example: a 19-character timestamp, two dashes, a 3-character level, "-->" and a
		// 7-character tag add up to 34 characters, so any message of 30 or more characters
		// triggers a flush.
		if (logBuffer.length() >= bufferSize) {
			commitAsFile();
		}
	}
	
	// 保存日志文件，保存完成以后，需要将logCache删除
	public static void commitAsFile() {
		if (logCache.length() == 0) {
			Log.d("LogUtil for special device", "For save log cache as file,but cache length == 0.");
			return;
		}
		// When storage is missing or has 20 MB or less free, the method returns early, so the
		// cache is kept and keeps growing until a later commit succeeds.
		if (hasSdCard() == false) {
			return;
		}
		if (getSDFreeSize() <= 20) {// 低于20M
			return;
		}
		
		if (logDirPath.exists() == false) {
			logDirPath.mkdirs();
		}
		
		SimpleDateFormat LOG_FILE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
		String fileName = LOGPRESTR + LOG_FILE_FORMAT.format(new Date()) + LOGAFTERSTR;
		try {
			save(fileName, logCache.toString());
		} catch (Throwable e) {
			Log.d("LogUtil", "Save file error.");
			e.printStackTrace();
		}
		// The cache is cleared even when save threw, so entries from a failed write never reach
		// the file.
		logCache.delete(0, logCache.length());
	}

	// 日志保存到SDCARD
	private static void save(String fileName, String content) throws Throwable {
		if (fileName.endsWith(LOGAFTERSTR) == false) {
			fileName += LOGAFTERSTR;
		}
		File file = new File(logDirPath, fileName);
		// Opened in append mode so that repeated commits on the same day add to one file.
		FileOutputStream fileOutputStream = new FileOutputStream(file, true);
		try {
			fileOutputStream.write(content.getBytes());
		} finally {
			fileOutputStream.close();
		}
	}

	// SDCARD空闲大小(MB)
	public static long getSDFreeSize() {
		// 取得SD卡文件路径
		File path = Environment.getExternalStorageDirectory();
		// Integer division truncates the result: 10000 free blocks of 4096 bytes make 40,960,000
		// bytes, reported as 39 MB.
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 空闲的数据块的数量
		long freeBlocks = sf.getAvailableBlocks();
		// 返回SD卡空闲大小
		return (freeBlocks * blockSize) / 1024 / 1024; // 单位MB
	}
	
	// SDCARD是否存在
	public static boolean hasSdCard() {
		String status = Environment.getExternalStorageState();
		return status.equals(Environment.MEDIA_MOUNTED);
	}
	
	public static String logDataTimeFormat() {
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date currentTime = new Date();
		String strTime = myFmt.format(currentTime);

		return strTime;
	}
}
