package com.zenrenor.bluetooth.le;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.zenrenor.common.LibDebug;
import com.zenrenor.common.LibUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth-LE 디바이스 탐색을 관리하는 클래스
 *
 */
public class MobiCAREBluetoothLeScanner {

    private static final String TAG = MobiCAREBluetoothLeScanner.class.getSimpleName();


	//application context
	private Context mContext = null;

	// bluetooth control 이벤트 리스너
	// 연결/해제 관련 callback 이벤트 수신
	private BLEControlListener mBleControlListener = null;

	// setup default Bluetooth adapter
	private BluetoothAdapter mBluetoothAdapter = null;
	private BluetoothLeScanner mBluetoothLeScanner = null;

	// bluetooth Le Scan,  유저 입력 타입
	// 디바이스 이름으로 검색
	// 맥어드레스를 문자열로 검색
	// 시리얼넘버(디바이스)로 검색
	static final int LE_SCAN_TYPE_SERIAL_NUMBER = BLEControlListener.LE_SCAN_TYPE_SERIAL_NUMBER;
	static final int LE_SCAN_TYPE_MAC_ADDR = BLEControlListener.LE_SCAN_TYPE_MAC_ADDR;
	static final int LE_SCAN_TYPE_DEVICE_NAME = BLEControlListener.LE_SCAN_TYPE_DEVICE_NAME;

	static final int LE_SCAN_TYPE_ALL = BLEControlListener.LE_SCAN_TYPE_ALL;


    // 블루투스 SCAN 실패 코드
    public static final int SCAN_FAILED_ALREADY_STARTED = 1;
    /**
     * onScanFailed passes the platform error code to the listener unchanged, so listeners compare
     * it against these values.
     */
    public static final int SCAN_FAILED_APPLICATION_REGISTRATION_FAILED = 2;
    public static final int SCAN_FAILED_INTERNAL_ERROR = 3;
    public static final int SCAN_FAILED_FEATURE_UNSUPPORTED = 4;
    public static final int SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES = 5;
    public static final int SCAN_FAILED_SCANNING_TOO_FREQUENTLY = 6;

	/**
	 * 생성자
	 *
	 * @param context 애플리케이션 Context
	 * @param listener 블루투스 control 이벤트 리스너
	 */
	public MobiCAREBluetoothLeScanner(Context context, BLEControlListener listener) {
		mContext = context;
		mBleControlListener = listener;

		// 객체를 초기화한다.
		init();
	}

	/**
	 * 블루투스 스캔을 관리하는 객치 초기화 한다.
	 *
	 * 스캔을 하기 위해서\블루투스 관련 서비스를 로드하고, API 를 호출하기 위한 객체들을 초기화 한다.
	 */
	private void init() {
		// 블루투스 어댑터 객체를 획득
		if(mBluetoothAdapter == null && mContext != null) {
			// getSystemService can return null. The adapter then stays null, and the scan methods
			// return false.
			BluetoothManager bluetoothManager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
			if(bluetoothManager != null){
				mBluetoothAdapter = bluetoothManager.getAdapter();
			}
		}
	}

	/**
	 * 클래스를 종료 합니다.
	 *
	 * 스캔 서비스를 중단하고, 클래스에서 사용한 멤버 객체들을 해제한다.
	 */
	public void deInit() {
		// The LE scan is stopped and discovery cancelled while the adapter is still set, because
		// both return early once the adapter is null.
		stopLeScan();
		cancelDiscovery();
		mBluetoothAdapter = null;
		mContext = null;
	}

	/**
	 * 현재 진행 중인 스캔을 중단 한다.
	 */
	private void cancelDiscovery() {
		if (mBluetoothAdapter == null) {
			return;
		}
		try {
			// If we're already discovering, stop it
			if (mBluetoothAdapter.isDiscovering()) {
				mBluetoothAdapter.cancelDiscovery();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * BluetoothLeScanner 객체를 반한한다.
	 *
	 * @return BluetoothLeScanner
	 */
	private BluetoothLeScanner getBluetoothLeScanner() {
		LibDebug.w(TAG,"mBluetoothLeScanner 1");
		// The scanner is cached on the first non-null result. While the adapter is null this
		// returns null and is retried on the next call.
		if (mBluetoothLeScanner == null) {
			LibDebug.w(TAG,"mBluetoothLeScanner  2");
			if (mBluetoothAdapter != null) {
				LibDebug.w(TAG,"mBluetoothLeScanner 3");
				mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
			}
		}
		return mBluetoothLeScanner;
	}

	/**
	 * 디바이스 검색 필터를 생성합니다.
	 *
	 * 사용자가 LE 스캔을 요청할때 디바이스 식별음 필터링 데잍터를 입력 받는다.
	 * 시리얼 넘버, MAC address, 단말 이름을 입력할 수 있다.
	 * 시리얼 넘버를 입력 받을 경우 MAC 주소로 변환하여서 필터를 준다.
	 * @param scanType
	 * @param scanData
	 * @return
	 */
	private List<ScanFilter> makeScanFilter(int scanType, String scanData) {
		// Null data gives a null list, and the caller treats that as "no filter".
		if (scanData == null) {
			return null;
		}
		String macAddr = null;
		ScanFilter scanFilter = null;
		List<ScanFilter> scanFilterList = null;
		switch (scanType) {
			case LE_SCAN_TYPE_SERIAL_NUMBER:
				// A serial number is turned into a MAC address first. If the conversion returns
				// null, no filter is added and the result stays null.
				macAddr = LibUtils.getMacAddress(scanData);
				if (macAddr != null) {
					scanFilter = new ScanFilter.Builder().setDeviceAddress(macAddr).build();
					if (scanFilterList == null) {
						scanFilterList = new ArrayList<ScanFilter>();
					}
					scanFilterList.add(scanFilter);
				}
				break;
			case LE_SCAN_TYPE_MAC_ADDR:
				// scanData must be a valid upper-case, colon-separated MAC address, or the builder
				// throws IllegalArgumentException and startLEScan returns false.
				scanFilter = new ScanFilter.Builder().setDeviceAddress(scanData).build();
				if (scanFilterList == null) {
					scanFilterList = new ArrayList<ScanFilter>();
				}
				scanFilterList.add(scanFilter);
				break;
			case LE_SCAN_TYPE_DEVICE_NAME:
				scanFilter = new ScanFilter.Builder().setDeviceName(scanData).build();
				if (scanFilterList == null) {
					scanFilterList = new ArrayList<ScanFilter>();
				}
				scanFilterList.add(scanFilter);
				break;
		}
		// Null for any scanType other than the serial number, MAC address and device name types.
		return scanFilterList;
	}

	/**
	 * LE 디비이스 검색을 시작합니다.
	 *
	 * @param scanType
	 * @param scanFilterData
	 * @return boolean
	 */
	public synchronized boolean startLEScan(int scanType, String scanFilterData) {
		try {
			// LE-Scaner 객체를 획득하기 위해서서,
			// API 에서 지원하는지 확인하고, API를 사용한다.
			BluetoothLeScanner bleScanner = getBluetoothLeScanner();
			if (bleScanner == null) {
				return false;
			}
			// Bluetooth-LE Scan API에서
			// 탐색조건값을 SCAN 레벨을 얼마로 할것인지를 설정해 준다.
			// High, Middle, Low 의 정도에 따라 전지소모및 스캔정도, 스캔속도가 달라진다.
			ScanSettings scanSettings = null;
			// setLegacy exists only from API 26. Passing false also reports extended
			// advertisements.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				scanSettings = new ScanSettings.Builder()
						.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
						.setLegacy(false)
						.setReportDelay(0)
						.build();
			} else {
				scanSettings = new ScanSettings.Builder()
						.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
						.setReportDelay(0)
						.build();
			}

			// Delivers any batched results to the callback before the scan is restarted.
			bleScanner.flushPendingScanResults(mBluetoothLEScanCB);
			// API에서 호출하는 콜백함수를 설정하여 호출한다.
			if (scanType != LE_SCAN_TYPE_ALL) {
				// Filtered types need filter data. Returning here leaves any running scan
				// untouched.
				if (scanFilterData == null) {
					return false;
				}
				// API에서 지원하는 필터링 키워트를 가지고 필터링 항목을 생성한다.
				List<ScanFilter> scanFilters = makeScanFilter(scanType, scanFilterData);
				if(scanFilters != null) {
					// The same callback is stopped before it is started again, because starting an
					// already registered callback fails with SCAN_FAILED_ALREADY_STARTED.
					bleScanner.stopScan(mBluetoothLEScanCB);
					// After getBluetoothLeScanner succeeds, the cached field holds the same object
					// as bleScanner.
					mBluetoothLeScanner.flushPendingScanResults(mBluetoothLEScanCB);
					mBluetoothLeScanner.startScan(scanFilters, scanSettings, mBluetoothLEScanCB);
				} else {
					// No usable filter (for example, a serial number that could not be converted)
					// falls back to an unfiltered scan.
					bleScanner.stopScan(mBluetoothLEScanCB);
					bleScanner.flushPendingScanResults(mBluetoothLEScanCB);
					bleScanner.startScan(mBluetoothLEScanCB);
				}
			} else {
				// API 서 호출이 실패할 경우 예외상황이 발생하므로 소스에서 예외 처리를 하야아한다.
				bleScanner.stopScan(mBluetoothLEScanCB);
				bleScanner.flushPendingScanResults(mBluetoothLEScanCB);
				bleScanner.startScan(mBluetoothLEScanCB);
			}
		} catch (SecurityException | IllegalArgumentException | IllegalStateException e) {
			e.printStackTrace();
			return false;
		}
		// False when there is no scanner, the filter data is missing or unusable, the scan
		// permission is missing or Bluetooth is off.
		return true;
	}

	/**
	 * LE 디바이스 검색 요청을 해지한다.
	 *
	 * @return boolean
	 */
	public synchronized boolean stopLeScan() {
		try {
			BluetoothLeScanner bleScanner = getBluetoothLeScanner();
			if (bleScanner == null) {
				return false;
			}
			bleScanner.stopScan(mBluetoothLEScanCB);
		} catch (SecurityException | IllegalStateException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * API에서 호출하는 Callback 함수 검색된 디바이 정보를 API 에서 이 함수를 호출하여 전달해 준다.
	 *
	 * onScanResult: 검색된 데이터를 설명한다.
	 * onBatchScanResults: API 에서 Bundling 하여 전달하기 때문에 결과를 List 형태로 전달한다.
	 * onScanFailed: 스캔이 실패했을 경우에 호출한다.
	 */
	private ScanCallback mBluetoothLEScanCB = new ScanCallback() {

		/**
		 * 탐색된 디바이스 패킷별로 호출한다.
		 *
		 * @param callbackType
		 * @param result
		 */
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			super.onScanResult(callbackType, result);
			if (result != null) {
				BluetoothDevice bleDevice = result.getDevice();
				int rssi = result.getRssi();
				byte[] scanRecord = null;

				if (result.getScanRecord() != null) {
					// scanRecord stays null when the result carries no record, and the listener
					// receives that null.
					scanRecord = result.getScanRecord().getBytes();
				}
				try {
					if (mBleControlListener != null) {
						mBleControlListener.onLeScanner(bleDevice, rssi, scanRecord);
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * API에서 bundling 하여서 전달하는 경우,
		 * @param results
		 */
		@Override
		public void onBatchScanResults(List<ScanResult> results) {
			super.onBatchScanResults(results);
			Log.w(TAG, "result s 1");
			if (results != null) {
				Log.w(TAG, "result s 2");
				for (ScanResult result : results) {
					Log.w(TAG, "result s 3");
					onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
				}
			}
		}

		/**
		 * SCAN 실패를 통보하여 준다.
		 * @param errorCode
		 */
		@Override
		public void onScanFailed(int errorCode) {
			super.onScanFailed(errorCode);
			// The platform error code is forwarded as is, and compares against the SCAN_FAILED_
			// constants above.
			Log.w(TAG, "scan fail ["+ errorCode + "]");
			if (mBleControlListener != null) {
				mBleControlListener.onScanFail(errorCode);
			}
		}
	};
}
