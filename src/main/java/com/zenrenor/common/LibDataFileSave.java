/*
 * Keeps one shared set of file-save state for ECG byte data and comma-separated log lines under
 * the public Documents directory, and appends data to the current files through LibFileIO.
 * getInstance(Context) must run first: it creates the instance, zeroes both file indices and
 * creates the two folders. getInstance() only returns what already exists, so it stays null until
 * then. The target file name must be set before writing, because every write method returns false
 * when its name is null or empty. setInitSaveFileIdx and isNewECGDataFileCreate read the folders
 * and the current ECG file to set numbering and to tell when a new file is due.
 */
package com.zenrenor.common;

import android.content.Context;
import android.os.Environment;

import com.zenrenor.common.obj.HRInfo;

import java.io.File;

/**
 *	파일로그 저장을 위한 클래스
 *	파일로그 정보관리와 실제 파일로그 저장 동작에 필요한 정보를 관리해 준다.
 */
public class LibDataFileSave {
	public static final boolean DEBUG = false;
	
	/**
	 * Read from the platform once at class load; the trailing slash lets the folder constants be
	 * appended directly, as in BASE_PATH + "mobiCARE/ECG".
	 */
	public static final String BASE_PATH = Environment.getExternalStoragePublicDirectory
			(Environment.DIRECTORY_DOCUMENTS).getPath() + "/";
	public static final String ECG_DATA_SAVE_FOLDER = "mobiCARE/ECG";
	public static final String LOG_DATA_SAVE_FOLDER = "mobiCARE/Log";
	public static final int SAVE_MODE_LOG = 0;
	public static final int SAVE_MODE_ECG_DATA = 1;
	/**
	 * Byte size at or above which isNewECGDataFileCreate reports that the current ECG file is
	 * full.
	 */
	public static final int ECG_FILE_SAVE_MAX_SIZE = 5529600;
	public static final int ECG_FILE_TEST_SAVE_MAX_SIZE = 30720;
	public static final String FOLDER_DIVISION = "/";
	/**
	 * Two string slots and a counter zero-padded to three digits, so 7 prints as "007" and 1000 as
	 * "1000".
	 */
	public static final String ECG_FILE_NAME_FORMAT = "ecg_%s_%s_%03d.ecg";
	public static final String LOG_FILE_NAME_FORMAT = "log_%s_%s_%03d.log";
	public static LibDataFileSave instance = null;

	public int ecgFileSaveIdx = 0;
	public int logFileSaveIdx = 0;
	public long ecgFileSaveStartTime = 0;
	public long logFileSaveStartTime = 0;
	public long deviceConnTime = 0;
	public String ecgFileSaveName = null;
	public String logFileSaveName = null;
	public boolean readyReceiveData = true;	//ECG 수신 데이터 처리가능 상태
	public boolean readyWriteLogData = true;	//LOG 데이터 작성가능 상태
	/**
	 * Sequence number written as the first field of each HRInfo log line; it advances only after a
	 * successful write.
	 */
	public long logIdx = 0L;

	/**
	 * Only the first call builds and prepares the instance; later calls return it unchanged and
	 * ignore the context, which the constructor does not use.
	 */
	public static LibDataFileSave getInstance(Context context) {
		if (instance == null) {
			instance = new LibDataFileSave(context);
			instance.setEcgFileSaveIdx(0);
			instance.setLogFileSaveIdx(0);
			instance.makeBaseDir();					// base dir check.
		}
		return instance;
	}

	/**
	 * Returns null until getInstance(Context) has run, which LibDebug.saveLog checks so it can
	 * skip file logging.
	 */
	public static LibDataFileSave getInstance() {
		return instance;
	}

	public LibDataFileSave(Context context) {
	}

	public void setEcgFileSaveIdx(int ecgFileSaveIdx) {
		this.ecgFileSaveIdx = ecgFileSaveIdx;
	}

	public int getEcgFileSaveIdx() {
		return ecgFileSaveIdx;
	}

	public void setLogFileSaveIdx(int logFileSaveIdx) {
		this.logFileSaveIdx = logFileSaveIdx;
	}

	public int getLogFileSaveIdx() {
		return logFileSaveIdx;
	}

	public void setEcgFileSaveName(String ecgFileSaveName) {
		this.ecgFileSaveName = ecgFileSaveName;
	}

	public String getEcgFileSaveName() {
		return ecgFileSaveName;
	}

	public void setLogFileSaveName(String logFileSaveName) {
		this.logFileSaveName = logFileSaveName;
	}

	public String getLogFileSaveName() {
		return logFileSaveName;
	}

	public void setEcgFileSaveStartTime(long ecgFileSaveStartTime) {
		this.ecgFileSaveStartTime = ecgFileSaveStartTime;
	}

	public long getEcgFileSaveStartTime() {
		return ecgFileSaveStartTime;
	}

	public void setLogFileSaveStartTime(long logFileSaveStartTime) {
		this.logFileSaveStartTime = logFileSaveStartTime;
	}

	public long getLogFileSaveStartTime() {
		return logFileSaveStartTime;
	}

	public void setDeviceConnTime(long deviceConnTime) {
		this.deviceConnTime = deviceConnTime;
	}

	public long getDeviceConnTime() {
		return deviceConnTime;
	}

	public void setReadyReceiveData(boolean readyReceiveData) {
		this.readyReceiveData = readyReceiveData;
	}

	public boolean getReadyReceiveData() {
		return readyReceiveData;
	}

	public void setReadyWriteLogData(boolean readyWriteLogData) {
		this.readyWriteLogData = readyWriteLogData;
	}

	public boolean getReadyWriteLogData() {
		return readyWriteLogData;
	}

	public void setLogIdx(long logIdx) {
		this.logIdx = logIdx;
	}

	public long getLogIdx() {
		return logIdx;
	}

	/**
	 * Uses the number of entries in each folder as that folder's index, counting every entry and
	 * not only matching names; a missing or empty folder gives 0, and three existing ECG files
	 * give an ECG index of 3.
	 */
	public void setInitSaveFileIdx() {
		if (instance == null) return;

		File[] ecgFileList = LibFileIO.getDirectoryFileList(BASE_PATH + ECG_DATA_SAVE_FOLDER);
		File[] logFileList = LibFileIO.getDirectoryFileList(BASE_PATH + LOG_DATA_SAVE_FOLDER);
		if (ecgFileList != null && ecgFileList.length > 0) {
			LibDebug.e(LibDataFileSave.class.getSimpleName(), "--------ECG File Size[" + ecgFileList.length + "]");
			instance.setEcgFileSaveIdx(ecgFileList.length);
		} else {
			LibDebug.e(LibDataFileSave.class.getSimpleName(), "--------ECG File Size[Not exist]");
			instance.setEcgFileSaveIdx(0);
		}

		if (logFileList != null && logFileList.length > 0) {
			LibDebug.e(LibDataFileSave.class.getSimpleName(), "--------Log File Size[" + logFileList.length + "]");
			instance.setLogFileSaveIdx(logFileList.length);
		} else {
			LibDebug.e(LibDataFileSave.class.getSimpleName(), "--------Log File Size[Not exist]");
			instance.setLogFileSaveIdx(0);
		}
	}

	/**
	 * False when no ECG file name is set; otherwise true once the file has reached
	 * ECG_FILE_SAVE_MAX_SIZE bytes, so exactly 5529600 bytes already counts as full.
	 */
	public boolean isNewECGDataFileCreate() {
		if (instance == null) return false;

		String name = instance.getEcgFileSaveName();

		if (name != null && !name.isEmpty()) {
			long fileSize = LibFileIO.getFileSize(name);
			if (fileSize >= ECG_FILE_SAVE_MAX_SIZE) {
				LibDebug.e(LibDataFileSave.class.getSimpleName(), "----------------------- [ECG] Warning! file size max! New File Create![" + fileSize + "/" + ECG_FILE_SAVE_MAX_SIZE + "]");
				return true;
			}
		}

		return false;
	}

	public void makeBaseDir() {
		// ECG and Log data folder check
		LibFileIO.makeDirs(BASE_PATH + ECG_DATA_SAVE_FOLDER + FOLDER_DIVISION);
		LibFileIO.makeDirs(BASE_PATH + LOG_DATA_SAVE_FOLDER + FOLDER_DIVISION);
	}

	//Log data write
	public boolean writeLogData(String data) {
		if (data == null || data.isEmpty()) return false;
		boolean resultVal = false;
		String name = getLogFileSaveName();
		if (name == null || name.isEmpty()) return false;
		// Appends to the current log file; only a return of 1 from LibFileIO.write counts as
		// success.
		int result = LibFileIO.write(name, data, true);
		if (result == 1) resultVal = true;

		return resultVal;
	}

	//ECG data write
	public boolean writeECGData(byte[] data) {
		if (data == null || data.length <= 0) return false;
		boolean resultVal = false;
		String name = getEcgFileSaveName();
		if (name == null || name.isEmpty()) return false;
		int result = LibFileIO.write(name, data, true);
		if (result == 1) resultVal = true;

		return resultVal;
	}

	//Log data write
	public boolean writeLogData(HRInfo hrInfo, int battery, boolean leadStatus) {
		if (hrInfo == null) return false;
		boolean resultVal = false;
		String name = getLogFileSaveName();
		if (name == null || name.isEmpty()) return false;
		// One CSV line: index, formatted system time, sequence number, battery, heart rate, then 1
		// or 0 for the lead status, for example "4,<time>,12,80,72,1" when logIdx is 4.
		String log = getLogIdx() + ","
				+ TypeCoercion.getDateTimeMilli(hrInfo.getSystemTime()) + ","
				+ hrInfo.getSeqNo() + ","
				+ battery + ","
				+ hrInfo.getHr() + ","
				+ (leadStatus ? 1 : 0) + "\n";
		int result = -1;
		if (log != null && !log.isEmpty())
			result = LibFileIO.write(name, log, true);
		if (result == 1) {
			resultVal = true;
			// A failed write leaves the index as it is, so the next line reuses the same number.
			setLogIdx(getLogIdx() + 1);
		}

		return resultVal;
	}
}
