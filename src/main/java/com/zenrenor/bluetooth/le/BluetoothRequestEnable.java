/*
 * Tracks the Bluetooth adapter's power state and reports changes to a BLEControlListener. init
 * resolves the adapter, records its current state and registers a receiver for power, discovery,
 * bonding and UUID broadcasts. deInit unregisters the receiver and drops the context, adapter and
 * receiver, so a later init stops at the null-context check. Power-state broadcasts go through
 * updateBtState, which calls onBluetoothPowerStatus only when the new state differs from the
 * stored one. The class also checks feature and location support and can switch the adapter on or
 * off.
 */
package com.zenrenor.bluetooth.le;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Parcelable;

import com.zenrenor.common.LibDebug;
import com.zenrenor.common.TypeCoercion;

public class BluetoothRequestEnable {
    private static final String TAG = BluetoothRequestEnable.class.getSimpleName();
    private Context mContext = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BLEControlListener mBLEControlListener = null;
    /**
     * BT_STATE_NONE means no state has been read yet; init replaces it with the adapter's current
     * state without notifying the listener.
     */
    private int btState = BT_STATE_NONE;
    /**
     * Prevents registering the receiver twice and prevents unregistering one that was never
     * registered, which would throw IllegalArgumentException.
     */
    private boolean isRegisterBroadcastReceiver = false;

    // Bluetooth State Enum Defined
    public static final int BT_STATE_NONE = Integer.MIN_VALUE;
    /**
     * These reuse BluetoothAdapter's STATE_* values, so EXTRA_STATE and getState results can be
     * stored and compared without mapping.
     */
    public static final int BT_STATE_OFF = BluetoothAdapter.STATE_OFF;
    public static final int BT_STATE_TURNING_ON = BluetoothAdapter.STATE_TURNING_ON;
    public static final int BT_STATE_ON = BluetoothAdapter.STATE_ON;
    public static final int BT_STATE_TURNING_OFF = BluetoothAdapter.STATE_TURNING_OFF;

    // Bluetooth Broad Cast Event Defined
    public static final String ACTION_BLUETOOTH_BOND_STATE_CHANGED = BluetoothDevice.ACTION_BOND_STATE_CHANGED;    // 블루투스 디바이스 페어링 상태 변화
    public static final String ACTION_BLUETOOTH_FOUND = BluetoothDevice.ACTION_FOUND;                              // 블루투스 스캔후, 디바이스 발견
    public static final String ACTION_BLUETOOTH_DISCOVERY_FINISHED = BluetoothAdapter.ACTION_DISCOVERY_FINISHED;   // 블루투스 스캔 완료
    public static final String ACTION_BLUETOOTH_STATE_CHANGED = BluetoothAdapter.ACTION_STATE_CHANGED;             // 블루투스 파워 상태 변화
    public static final String ACTION_BLUETOOTH_UUID = BluetoothDevice.ACTION_UUID;                                // 블루투스 디바이스 UUID 검색

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public BluetoothRequestEnable(Context context, BLEControlListener bleControlListener) {
        // Only stores the references; no adapter lookup or receiver registration happens until
        // init.
        mContext = context;
        mBLEControlListener = bleControlListener;
    }

    public void init() {
        // isBTSupport also fetches and caches the adapter, so it must run before the adapter is
        // read below.
        if ( !isBTSupport() ) {
            return;
        }
        if ( null != mBluetoothAdapter ) {
            setBtState(mBluetoothAdapter.getState());
        }

        if ( (!isRegisterBroadcastReceiver) && (null != mBluetoothEventReceiver) ) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_BLUETOOTH_BOND_STATE_CHANGED);
            intentFilter.addAction(ACTION_BLUETOOTH_FOUND);
            intentFilter.addAction(ACTION_BLUETOOTH_DISCOVERY_FINISHED);
            intentFilter.addAction(ACTION_BLUETOOTH_STATE_CHANGED);
            intentFilter.addAction(ACTION_BLUETOOTH_UUID);

            // From API level TIRAMISU the flag-taking overload is used with RECEIVER_NOT_EXPORTED,
            // which keeps other apps from sending to this receiver while system broadcasts still
            // arrive.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
                mContext.registerReceiver(mBluetoothEventReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mBluetoothEventReceiver, intentFilter);
            }
            isRegisterBroadcastReceiver = true;
        }
    }


    public void deInit() {
        // Unregisters only if init registered it, and only while both the context and the receiver
        // are still set.
        if( isRegisterBroadcastReceiver ) {
            if( (null != mContext) && (null != mBluetoothEventReceiver) )
                mContext.unregisterReceiver(mBluetoothEventReceiver);
        }
        isRegisterBroadcastReceiver = false;
        mBluetoothEventReceiver = null;
        mBluetoothAdapter = null;
        mContext = null;
    }

    public int getBtState() {
        return btState;
    }

    public void setBtState(int btState) {
        this.btState = btState;
    }

    //###################################################
    //
    // Bluetooth & Location Support
    //
    //###################################################
    public boolean isBTSupport() {
        // The adapter is looked up once and cached in mBluetoothAdapter; on a device without one,
        // this returns false and logs why.
        if ( null == mContext ) {
            LibDebug.e(TAG, "isBTSupport(), mContext is null...");
            return false;
        }
        // Bluetooth Feature check..
        if ( !mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH) ) {
            LibDebug.e(TAG, "isBTSupport(), Feature Bluetooth is not support...");
            return false;
        }
        if ( null == mBluetoothAdapter ) {
            BluetoothManager bluetoothManager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        if ( null == mBluetoothAdapter ) {
            LibDebug.e(TAG, "isBTSupport(), BluetoothAdapter is not support....");
            return false;
        }
        return true;
    }

    public boolean isLocationEnabled() {
        // LocationManager.isLocationEnabled exists only from API level P, so on older versions
        // location is reported as enabled without checking.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {
            if ( null == mContext ) {
                LibDebug.e(TAG, "isLocationEnabled(), mContext is null...");
                return false;
            }
            LocationManager locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
            if ( null == locationManager ) {
                LibDebug.e(TAG, "isLocationEnabled(), LocationManager is not support....");
                return false;
            }
            return locationManager.isLocationEnabled();
        }
        return true;
    }

    /**
     * Applies the same checks as isBTSupport and has the same side effect of caching the adapter;
     * its log lines carry the isBTSupport name.
     */
    public boolean isBluetoothSupport() {
        if ( null == mContext ) {
            LibDebug.e(TAG, "isBTSupport(), mContext is null...");
            return false;
        }
        // Bluetooth Feature check..
        if ( !mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH) ) {
            LibDebug.e(TAG, "isBTSupport(), Feature Bluetooth is not support...");
            return false;
        }
        if ( null == mBluetoothAdapter ) {
            BluetoothManager bluetoothManager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        if ( null == mBluetoothAdapter ) {
            LibDebug.e(TAG, "isBTSupport(), BluetoothAdapter is not support....");
            return false;
        }
        return true;
    }

    public void updateBtState(int btState) {
        // Example: with STATE_ON (12) stored, a STATE_TURNING_OFF (13) broadcast notifies the
        // listener with 13; a second 13 is stored again with no callback.
        if ( btState != getBtState() ) {
            if( null != mBLEControlListener ) {
                // onBluetoothPowerStatus
                mBLEControlListener.onBluetoothPowerStatus(btState);
            }
        }
        setBtState(btState);
    }
    public boolean isBluetoothEnable() {
        boolean ret = false;
        // False whenever no adapter is cached, that is before isBTSupport or init has run and
        // after deInit, regardless of the real radio state.
        if ( (null != mBluetoothAdapter) && mBluetoothAdapter.isEnabled() ) {
            ret = true;
        }
        return ret;
    }

    /**
     * Synchronized so that concurrent enable and disable requests are applied one at a time.
     */
    public synchronized boolean setBluetoothEnable(boolean enable) {
        boolean ret = false;
        try {
            if ( enable ) {
                // Asking for on when already on returns true without calling enable; asking for
                // off when already off also returns true.
                if ( isBluetoothEnable() ) {
                    return true;
                }
                // enable and disable only report whether the request was started; the finished
                // change arrives later as a state broadcast handled by updateBtState.
                ret = mBluetoothAdapter != null && mBluetoothAdapter.enable();
            } else {
                if ( isBluetoothEnable() ) {
                    ret = mBluetoothAdapter != null && mBluetoothAdapter.disable();
                } else {
                    ret = true;
                }
            }
        }catch( SecurityException e) {
            // A SecurityException from the adapter calls is printed, and the method then returns
            // false.
            e.printStackTrace();
        }
        return ret;
    }

    //####################################################################
    //
    //  Bluetooth Power & Pairing Status Broadcast Receiver
    //
    //####################################################################
    private BroadcastReceiver mBluetoothEventReceiver = new BroadcastReceiver() {
        // Only the power-state action changes stored state; found, discovery-finished and
        // bond-change actions are matched but ignored, and the UUID action is only logged.
        public void onReceive(Context context, Intent intent) {
            if( null == intent ) {
                return;
            }
            String action = intent.getAction();
            BluetoothDevice device = null;
            try {
                // 블루투스 활성화 상태 변화
                if( TypeCoercion.isStringEquals(action, BluetoothRequestEnable.ACTION_BLUETOOTH_STATE_CHANGED) ) {
                    // A broadcast without EXTRA_STATE yields BT_STATE_NONE, which reaches the
                    // listener if it differs from the stored state.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BT_STATE_NONE);
                    updateBtState(state);
                } else if( TypeCoercion.isStringEquals(action, BluetoothRequestEnable.ACTION_BLUETOOTH_FOUND) ) {
                    // 블루투스 스캔후, 디바이스 발견
                } else if( TypeCoercion.isStringEquals(action, BluetoothRequestEnable.ACTION_BLUETOOTH_DISCOVERY_FINISHED) ) {
                    // 블루투스 스캔 완료
                } else if( TypeCoercion.isStringEquals(action, BluetoothRequestEnable.ACTION_BLUETOOTH_BOND_STATE_CHANGED) ) {
                    // 블루투스 디바이스 페어링 상태 변화
                } else if( TypeCoercion.isStringEquals(action, BluetoothRequestEnable.ACTION_BLUETOOTH_UUID) ) {
                    // 블루투스 디바이스 UUID 검색
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // The UUIDs found for the device are logged one per line at debug level with
                    // their index.
                    Parcelable[] uuidExtra = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
                    if( null != device ) {
                        LibDebug.i(TAG, "[devName : " + device.getName() + "]");
                    }
                    if( null != uuidExtra ) {
                        for ( int i=0; i<uuidExtra.length; i++ ) {
                            LibDebug.d(TAG, " -- UUID(" + i + ") : " + uuidExtra[i].toString());
                        }
                    }
                }
            }catch(SecurityException e) {
                // A SecurityException from the device calls is printed, and the rest of that
                // broadcast is skipped.
                e.printStackTrace();
            }
        }
    };
}
