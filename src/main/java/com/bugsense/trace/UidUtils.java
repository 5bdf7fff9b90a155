/*
 * Keeps one identifier per device in a hidden file named ".bugsense" at the root of external
 * storage. getUid first reads the file's first line. If that line is missing or empty, it builds a
 * new id and writes it back. The new id is an MD5 digest of a timestamp, a fresh object's string
 * form, a measured sleep time, a pseudo-random number and a fixed literal, written as 32 lowercase
 * hex characters. If the write fails, callers get "UNKNOWN" and nothing is stored, so the next
 * call generates again.
 */
package com.bugsense.trace;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Random;

public class UidUtils {

	private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Each byte becomes two characters, high nibble first. Masking before the unsigned shift keeps
	 * negative bytes from sign-extending. For example, byte 0xA3 (-93) gives 0xA0 >>> 4 = 10,
	 * which is 'a', then 0x03, which is '3'.
	 */
	private static char[] encodeHex(final byte[] data) {
		final int l = data.length;
		final char[] out = new char[l << 1];
		for (int i = 0, j = 0; i < l; i++) {
			out[j++] = DIGITS[(0xF0 & data[i]) >>> 4];
			out[j++] = DIGITS[0x0F & data[i]];
		}
		return out;
	}

	/**
	 * A 16-byte MD5 digest encodes to a 32-character hex string.
	 */
	private static String generateUid() {
		Long timestamp = new Date().getTime();
		Object obj = new Object();
		long start = System.nanoTime();
		try {
			// The sleep between the two nanoTime readings makes delta depend on thread scheduling,
			// so it adds a value that differs from run to run.
			Thread.sleep(1100, 42);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		long end = System.nanoTime();
		long delta = end - start;

		Random random = new Random(System.currentTimeMillis());
		// nextDouble is in [0, 1), so intRandom falls in 0..65534.
		int intRandom = (int) (65535 * random.nextDouble());

		String androidId = "android_id";

		StringBuilder sb = new StringBuilder();

		sb.append(timestamp.toString()).append(obj.toString())
				.append(delta).append(intRandom).append(androidId);

		byte[] bytes = null;

		try {
			byte[] data = sb.toString().getBytes("UTF-8");
			MessageDigest digest = MessageDigest.getInstance("MD5");
			bytes = digest.digest(data);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return new String(UidUtils.encodeHex(bytes));
	}

	/**
	 * A missing or unreadable file is only logged and leaves retVal as "". The check below turns
	 * that into null, so every "no stored id" case reaches the caller as null.
	 */
	private static String getCurrentUid() {
		String filename = getFilePath();
		BufferedReader bufferedReader = null;
		String retVal = "";
		try {
			bufferedReader = new BufferedReader(new FileReader(filename));
			retVal = bufferedReader.readLine();
		} catch (IOException e) {
			Log.i("BugSense", "Cannot read file", e);
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// readLine() yields null for an empty file
		if (retVal == null || retVal.length() <= 0)
			retVal = null;

		return retVal;
	}

	private static String getFilePath() {
		return Environment.getExternalStorageDirectory() + File.separator
				+ ".bugsense";
	}

	/**
	 * Once an id is saved, later calls return it from the file without generating a new one.
	 */
	public static String getUid() {
		String retVal = getCurrentUid();
		if (retVal == null) {
			retVal = generateUid();
			if (!saveUid(retVal)) {
				retVal = "UNKNOWN";
			}
		}
		return retVal;
	}

	/**
	 * println ends the id with a line separator, so readLine in getCurrentUid gets the id back
	 * without it. PrintWriter(String) throws when the file cannot be opened or created, which
	 * leaves the result false.
	 */
	private static boolean saveUid(final String uid) {
		boolean retVal = false;

		PrintWriter printWriter = null;
		String filename = getFilePath();
		try {
			printWriter = new PrintWriter(filename);
			printWriter.println(uid);
			printWriter.flush();
			retVal = true;
		} catch (IOException e) {
			Log.i("BugSense", "Cannot write file", e);
			retVal = false;
		} finally {
			if (printWriter != null) {
				printWriter.close();
			}
		}
		return retVal;
	}

}
