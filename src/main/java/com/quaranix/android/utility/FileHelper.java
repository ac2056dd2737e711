package com.quaranix.android.utility;

import java.io.File;

public class FileHelper {

	/**
	 * Deletes the folder at path with everything it holds.
	 */
	public static boolean deleteDirectory(String path) {
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File file : files) {
				deleteDirectory(file.getPath());
			}
		}
		return new File(path).delete();
	}
}
