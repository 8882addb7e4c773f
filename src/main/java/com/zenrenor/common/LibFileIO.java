package com.zenrenor.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 *	파일 입출력 유틸리티
 *	write 는 성공하면 1, 실패하면 -1 을 반환한다.
 */
public class LibFileIO {
	public static final String TAG = "LibFileIO";

	// null when the folder is missing or is not a folder
	public static File[] getDirectoryFileList(String dir) {
		if (dir == null) return null;
		return new File(dir).listFiles();
	}

	// 0 when the file is missing
	public static long getFileSize(String path) {
		if (path == null) return 0;
		File file = new File(path);
		return file.isFile() ? file.length() : 0;
	}

	public static boolean makeDirs(String path) {
		if (path == null) return false;
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	public static int write(String path, String text, boolean append) {
		if (text == null) return -1;
		return write(path, text.getBytes(StandardCharsets.UTF_8), append);
	}

	public static int write(String path, byte[] data, boolean append) {
		if (path == null || data == null) return -1;
		try (FileOutputStream out = new FileOutputStream(path, append)) {
			out.write(data);
		} catch (IOException e) {
			LibDebug.e(TAG, "write() fail [" + path + "] " + e.getMessage());
			return -1;
		}
		return 1;
	}
}
