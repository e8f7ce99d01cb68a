/*
 * Helpers for the file system: creating and deleting folders, removing files older than three
 * days, and keeping small text files under com.gamemaker on external storage. Writers act only
 * when the storage state is "mounted" and print, then swallow, I/O errors. Readers return an empty
 * string when storage is not mounted, when the file is missing or when reading fails. saveUserName
 * and saveAccount pair with readUserName and readAccount through fixed paths under
 * com.gamemaker/account/.
 */
package com.jalveren.mahjong.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Date;

public final class FileUtil {
	private static final LogConfig log = LogFactory.getLogger();

	/**
	 * A null or empty path counts as missing and returns false without touching the file system.
	 */
	private static boolean fileExists(String path) {
		if (path != null && path.length() > 0) {
			File file = new File(path);
			return file.exists();
		}
		return false;
	}

	/**
	 * Returns true for any path that already exists, even a plain file; otherwise mkdirs also
	 * creates any missing parent folders.
	 */
	public static boolean createDirectory(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		return file.exists() ? true : file.mkdirs();
	}

	/**
	 * Deletes depth-first, emptying each folder before deleting it, because File.delete fails on a
	 * non-empty directory. The result is true whenever the path existed; the results of the
	 * individual deletes are not checked.
	 */
	public static boolean deleteDirectory(String path) {
		boolean result = false;
		if (path != null) {
			File directory = new File(path);
			if (directory.exists()) {
				if (directory.isDirectory()) {
					File[] children = directory.listFiles();
					for (int i = 0; i < children.length; i++) {
						if (children[i].isDirectory()) {
							deleteDirectory(children[i].getAbsolutePath());
						} else {
							children[i].delete();
						}
					}
				}
				directory.delete();
				result = true;
			}
		}
		return result;
	}

	/**
	 * Walks the tree and deletes only files, keeping every folder. nowTime must be epoch
	 * milliseconds, like lastModified(). Returns true when the path exists.
	 */
	public static boolean deleteExpiredFiles(String path, long nowTime) {
		boolean result = false;
		if (path != null) {
			File directory = new File(path);
			if (directory.exists()) {
				if (directory.isDirectory()) {
					File[] children = directory.listFiles();
					for (int i = 0; i < children.length; i++) {
						if (children[i].isDirectory()) {
							deleteExpiredFiles(children[i].getAbsolutePath(), nowTime);
						}else{
							// 259200 seconds times 1000 is 259,200,000 ms, which is three days. A
							// file modified four days ago (345,600,000 ms) is deleted; one exactly
							// three days old is kept because the test is strict.
							if ((nowTime - children[i].lastModified()) > 259200L * 1000L){
							children[i].delete();
							}
						}
					}
				}
				result = true;
			}
		}
		return result;
	}
	
	
	/**
	 * Same walk as deleteDirectory, but it starts from a File; nested folders are handed to
	 * deleteDirectory by path.
	 */
	public static boolean deleteFileRecursive(File path) {
		boolean result = false;
		if (path != null) {
			File directory = path;
			if (directory.exists()) {
				if (directory.isDirectory()) {
					File[] children = directory.listFiles();
					for (int i = 0; i < children.length; i++) {
						if (children[i].isDirectory()) {
							deleteDirectory(children[i].getAbsolutePath());
						} else {
							children[i].delete();
						}
					}
				}
				directory.delete();
				result = true;
			}
		}
		return result;
	}
	
	
	/**
	 * Opens loginLog.txt in append mode and adds a dashed header with the local time, followed by
	 * the text with no trailing newline.
	 */
	public static void writeLoginLog(String text) {
		PrintWriter pw = null;
		FileWriter fWriter = null;
		String path ="";
		// 创建文本、写入文本；
		try {
			if (Environment.getExternalStorageState().equals(
					"mounted")) {
				String dir = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/com.gamemaker/error/";
				File mFile = new File(dir);
				if (!mFile.exists()) {
					mFile.mkdirs();
				}
				path = dir + "loginLog.txt";
			
			}
			// path keeps its empty initial value when storage is not mounted, which skips the
			// write.
			if (path != "") {
				File file = new File(path);
				if (!file.exists()) {
					file.createNewFile();
				}
				fWriter = new FileWriter(file, true);
				pw = new PrintWriter(fWriter);
				String now = (new Date()).toLocaleString();
				pw.println("--------------------" + now
						+ "---------------------");
				pw.write(text);
				pw.close();
				fWriter.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing here covers the exception path. When the try block finished, these writers
			// were already closed, and a second close has no effect.
			if (pw != null) {
				pw.close();
			}
			if (fWriter != null) {
				try {
					fWriter.close();
				} catch (IOException e) {
				}
			}
		}

	}

	/**
	 * Writes a fixed marker sentence to userN.bat, which readUserName later returns.
	 */
	public static void saveUserName() {
		try {
			File file;
			File file2;
			String path ="";
			if (Environment.getExternalStorageState().equals(
					"mounted")) {
				String dir = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/com.gamemaker/account/";
				File mFile = new File(dir);
				if (!mFile.exists()) {
					mFile.mkdirs();
				} else {
					mFile.mkdirs();
				}
				path = dir + "userN.bat";
			}
			if (path != "") {
				file = new File(path);
				file2 = new File(path);
				// The file is deleted and recreated because RandomAccessFile in rw mode does not
				// truncate; writing onto an older, longer file would leave its trailing bytes.
				if (!file2.exists()) {
					file2.createNewFile();
				} else {
					file2.delete();
					file.createNewFile();
				}
				RandomAccessFile mRandomAccessFile = new RandomAccessFile(file,
						"rw");
				String protectStr = "This user id not the first time into the application!";
				mRandomAccessFile.write(protectStr.getBytes());
				mRandomAccessFile.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Lines are joined without separators, so the file's line breaks are dropped.
	 */
	public static String readUserName() {
		if (Environment.getExternalStorageState().equals(
				"mounted")) {
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/com.gamemaker/account/userN.bat";
			StringBuilder sb;
			if (!fileExists(path))
				return "";
			try {
				FileInputStream mFileInputStream = new FileInputStream(path);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(mFileInputStream));
				try {
				sb = new StringBuilder("");
				while (true) {
					String line = reader.readLine();
					if (line == null) {
						break;
					}
					sb.append(line);
				}
				return sb.toString();
				} finally {
					reader.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Writes aName followed by one space, encoded with the platform default charset. It uses the
	 * same delete-and-recreate step as saveUserName to clear older content.
	 */
	public static void saveAccount(String aName, String aPassword) {
		String nullStr = "";
		// The shared folder keeps the account alone (readers take the text before the space); the
		// password stays in the app's own "account" preferences.
		String aUserInfo = nullStr + aName + " ";
		try {
			String path ="";
			if (Environment.getExternalStorageState().equals(
					"mounted")) {
				String dir = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/com.gamemaker/account/";
				File mFile = new File(dir);
				if (!mFile.exists()) {
					mFile.mkdirs();
				} else {
					mFile.mkdirs();
				}
				path = dir + "account.bat";
			}
			if (path != "") {
				File file = new File(path);
				File file2 = new File(path);
				if (!file2.exists()) {
					file2.createNewFile();
				} else {
					file2.delete();
					file.createNewFile();
				}
				RandomAccessFile mRandomAccessFile = new RandomAccessFile(file,
						"rw");
				mRandomAccessFile.write(aUserInfo.getBytes());
				mRandomAccessFile.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the stored text as written, trailing space included: saving player1 yields player1
	 * followed by a space.
	 */
	public static String readAccount() {
		if (Environment.getExternalStorageState().equals(
				"mounted")) {
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/com.gamemaker/account/account.bat";
			StringBuilder sb;
			if (!fileExists(path))
				return "";
			try {
				FileInputStream mFileInputStream = new FileInputStream(path);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(mFileInputStream));
				try {
				sb = new StringBuilder("");
				while (true) {
					String line = reader.readLine();
					if (line == null) {
						break;
					}
					sb.append(line);
				}
				return sb.toString();
				} finally {
					reader.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
}
