package com.zenrenor.bluetooth.le;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zenrenor.common.IOnHandlerMessage;
import com.zenrenor.common.LibDebug;
import com.zenrenor.common.LibUtils;
import com.zenrenor.common.TypeCoercion;
import com.zenrenor.common.WeakRefHandler;

import java.util.List;
import java.util.UUID;

public class MobiCAREBluetoothLEManager {

    private final static String TAG = MobiCAREBluetoothLEManager.class.getSimpleName();

    private Context mContext = null;
    private WeakRefHandler handler = null;
    private BluetoothGatt mBluetoothGatt = null;
    private BLEControlListener mBLEControlListener = null;
    private IBluetoothLEListener iBluetoothLEListener = null;

    // Bluetooth Characteristic(Service)
    // Report UUID
    private BluetoothGattCharacteristic gattCharacteristicReportNoti = null;

    // Response  UUID
    private BluetoothGattCharacteristic gattCharacteristicResNoti = null;

    // Write UUID
    private BluetoothGattCharacteristic gattCharacteristicWrite = null;

    // 블루투스 장치 연결 시도 카운트
    private int connectTryCnt = 0;

    // 블루투스 장치 자동 연결 여부 판별 플래그 변수
    private boolean isAutoConnected = false;

    public MobiCAREBluetoothLEManager(Context context, BLEControlListener mBLEControlListener, IBluetoothLEListener iBluetoothLEListener)
    {
        this.mContext = context;
        this.mBLEControlListener = mBLEControlListener;
        this.iBluetoothLEListener = iBluetoothLEListener;

        // 초기화(멤버변수 등)
        init();
    }
    /**
     * The handler is created only once and recreated only if deInit has cleared it.
     */
    private void init() {

        // 제어 핸들러 초기화
        if(handler == null)
            handler = new WeakRefHandler(iOnHandlerMessage);
    }
    /**
     * The handler is cleared first so that a queued discovery or notification step cannot run
     * against a GATT that is being closed. Because close() follows disconnect() right away, no
     * STATE_DISCONNECTED callback is delivered for this GATT. After this call, mContext is null,
     * so leDeviceConnect returns false.
     */
    public void deInit()
    {
        // Handler에서 전송된 메시지 처리를 종료한다.
        clearHandler();

        try {
            if(mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
        }
        catch (SecurityException e) {
            e.printStackTrace();
        }

        if(handler != null) {
            handler.deInit();
            handler = null;
        }

        mBLEControlListener = null;
        mContext = null;
    }

    /**
     * This removes only the three connection-step messages, so a half-finished connect chain
     * cannot resume later.
     */
    public void clearHandler() {

        WeakRefHandler.stopHandler(handler,
                HANDLE_MSG_GATT_DISCOVER_SERVICE,
                HANDLE_MSG_GATT_CHARACTERISTIC_RESPONSE_NOTIFICATION,
                HANDLE_MSG_GATT_CHARACTERISTIC_REPORT_NOTIFICATION
        );
    }

    // Bluetooth Gatt
    public void setBluetoothGatt(BluetoothGatt gatt){
        mBluetoothGatt = gatt;
    }
    public BluetoothGatt getBluetoothGatt(){
        return mBluetoothGatt;
    }

    // 블루투스 장치 연결 시도 카운트를 설정한다.
    private void setConnectTryCnt(int connectTryCnt){
        this.connectTryCnt = connectTryCnt;
    }

    // 블루누스 장치 연결 시도 카운트를 반환한다.
    private int getConnectTryCnt(){
        return connectTryCnt;
    }

    // 자동 연결설정 여부를 설정한다.
    private void setAutoConnected(boolean autoConnected){
        isAutoConnected = autoConnected;
    }

    // 자동연결 설정 여부를 반환한다.
    private boolean getAutoConnected(){
        return isAutoConnected;
    }

    // Write UUID
    public void setGattCharacteristicWrite(BluetoothGattCharacteristic gatt) {
        gattCharacteristicWrite = gatt;
    }
    public BluetoothGattCharacteristic getGattCharacteristicWrite() {
        return gattCharacteristicWrite;
    }

    // Report UUID
    public void setGattCharacteristicReportNoti(BluetoothGattCharacteristic gatt) {
        gattCharacteristicReportNoti = gatt;
    }
    public BluetoothGattCharacteristic getGattCharacteristicReportNoti() {
        return gattCharacteristicReportNoti;
    }

    // Response UUID
    public void setGattCharacteristicResponseNoti(BluetoothGattCharacteristic gatt) {
        gattCharacteristicResNoti = gatt;
    }
    public BluetoothGattCharacteristic getGattCharacteristicResNoti() {
        return gattCharacteristicResNoti;
    }


    /**
     * autoConnect is false, so this is a direct connection attempt rather than a background wait.
     * On M and later, TRANSPORT_LE forces the LE transport for dual-mode devices. tryCnt is stored
     * even when connectGatt returns null.
     */
    public synchronized boolean leDeviceConnect(int tryCnt, BluetoothDevice device) {

        if(mContext == null || device == null)
            return false;

        boolean result = false;

        try {
            BluetoothGatt gatt = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                gatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
            else
                gatt = device.connectGatt(mContext, false, mGattCallback);

            if (gatt != null) {
                setBluetoothGatt(gatt);
                result = true;
            }

            // 블루투스 장치 연결 시도 횟수
            setConnectTryCnt(tryCnt);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * This only requests a disconnect. Close and release happen later, when
     * onConnectionStateChange reports STATE_DISCONNECTED.
     */
    public boolean leDeviceDisconnect() {

        boolean result = false;

        try {
            BluetoothGatt gatt = getBluetoothGatt();

            if (gatt != null) {
                gatt.disconnect();
                result = true;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 블루투스 장치 연결 상태를 블루투스 장치 연결 콜백 리스너를 통해 전송한다.
     * @param gatt      BluetoothGatt
     * @param state     장치 연결 상태
     */
    public void connectionStatusChange(BluetoothGatt gatt, int state) {

        if(gatt == null)
            return;

        if(mBLEControlListener != null){
            mBLEControlListener.onConnectionStateChange(gatt, state);
        }
    }

    // 검색된 서비스에서 특성값을 찾아 저장한다.
    public boolean discoverService(BluetoothGatt gatt) {

        if(gatt == null)
            return false;

        List<BluetoothGattService> gattServiceList = gatt.getServices();
        if (gattServiceList == null) {
            return false;
        }

        boolean ret = false;

        try {
            for (BluetoothGattService gattService : gattServiceList) {

                // 특성값 서비스의 특성값에 대하여 UUID를 검색한다.
                if (gattService.getUuid() == null) {
                    continue;
                }

                // 블루투스 장치 특성값 UUID를 배열리스트로 받는다.
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

                // for loop 내에서 gattCharacteristics로부터 특성값 요소의 UUID를 검색한다.
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {

                    // 특성값 요소가 null인 경우 loop를 건너 뛴다.
                    if (gattCharacteristic == null || gattCharacteristic.getUuid() == null) {
                        continue;
                    }

                    // 블루투스 Gatt 특성값 요소에서 UUID를 추출한다.
                    String uuid = gattCharacteristic.getUuid().toString();

                    // 추출한 UUID에 대한 분기문 처리한다.
                    if (LibUtils.isStringEquals(gatt.getDevice().getName(), BluetoothConfig.MC200M_DEVICE_NAME)) {

                        // mobiCARE-MC200M : Write UUID
                        if (LibUtils.isStringEquals(uuid, BluetoothConfig.MC200M_CHARACTERISTIC_WRITE_UUID)) {
                            LibDebug.w(TAG, "BluetoothGattCharacteristic = [uuid:" + uuid + "] Write UUID");
                            setGattCharacteristicWrite(gattCharacteristic);
                        }

                        // mobiCARE-MC200M : Report UUID
                        if (LibUtils.isStringEquals(uuid, BluetoothConfig.MC200M_CHARACTERISTIC_REPORT_NOTI_UUID)) {
                            LibDebug.w(TAG, "BluetoothGattCharacteristic = [uuid:" + uuid + "] Report UUID");
                            setGattCharacteristicReportNoti(gattCharacteristic);
                        }

                        // mobiCARE-MC200M : Response UUID
                        if (LibUtils.isStringEquals(uuid, BluetoothConfig.MC200M_CHARACTERISTIC_NOTI_UUID)) {
                            LibDebug.w(TAG, "BluetoothGattCharacteristic = [uuid:" + uuid + "] Response UUID");
                            setGattCharacteristicResponseNoti(gattCharacteristic);
                        }
                    }
                }
            }

            if (LibUtils.isStringEquals(gatt.getDevice().getName(), BluetoothConfig.MC200M_DEVICE_NAME)) {
                if (getGattCharacteristicResNoti() != null) {
                    ret = true;
                }
            }

        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * A true result means notifications were turned on or off locally as asked and the descriptor
     * value was set. The return of writeDescriptor is ignored, so true does not mean the device
     * acknowledged the write. If the characteristic has no CLIENT_CHARACTERISTIC_CONFIG descriptor,
     * the result of the local setting alone is returned.
     */
    public boolean setCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, UUID CLIENT_CHARACTERISTIC_CONFIG, boolean enabled) {

        if(gatt == null || characteristic == null || CLIENT_CHARACTERISTIC_CONFIG == null)
            return false;

        boolean ret = false;

        try {
            ret = gatt.setCharacteristicNotification(characteristic, enabled);

            if (ret == false)
                return false;


            String characteristicUuid = null;
            String descriptorUuid = null;

            if(characteristic.getUuid() != null)
                characteristicUuid = characteristic.getUuid().toString();

            if(characteristicUuid == null)
                return false;

            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);

            if (descriptor != null) {

                try {
                    // This overwrites ret, so from here on the result reflects setValue rather
                    // than setCharacteristicNotification.
                    ret = descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);

                    if (descriptor.getUuid() != null)
                        descriptorUuid = descriptor.getUuid().toString();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Log.v(TAG, "[ret:" + ret + "] [enabled:" + enabled + "] [characteristicUuid:" + characteristicUuid + "] [descriptorUuid:" + descriptorUuid + "]");
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    /*
    * 연결되어 있는 디바이스 정보를 clear 한다.
    * BluetoothGatt 에 셋팅된 macAddr 정보와 전달된 gatt 의 macAddr 을 확인해서 일치할 경우에만 clear 한다.
    * */
    public void mobiCAREDeviceDisconnect(BluetoothGatt gatt) {

        if(gatt == null)
            return;

        try {
            if(getBluetoothGatt() != null) {

                BluetoothDevice connDevice = getBluetoothGatt().getDevice();
                BluetoothDevice gattDevice = gatt.getDevice();

                if(connDevice != null && gattDevice != null) {
                    String connMacAddr = connDevice.getAddress();
                    String gattMacAddr = gattDevice.getAddress();

                    if(TypeCoercion.isStringEqualsIgnoreCase(connMacAddr, gattMacAddr)) {
                        if(getBluetoothGatt() != null) {
                            if(getBluetoothGatt().getServices() != null)
                                getBluetoothGatt().getServices().clear();

                            getBluetoothGatt().close();
                        }

                        setBluetoothGatt(null);              // Bluetooth GATT 자원 해제
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the write characteristic has not been found yet, when there is no GATT,
     * or when the stack refuses the write. The stack refuses it, for example, while another GATT
     * operation is in flight. The value is stored on the characteristic even when nothing is sent.
     */
    public boolean writeCharacteristic(byte[] data) {

        if(data == null)
            return false;

        boolean ret = false;

        try {
            BluetoothGattCharacteristic writeCharacteristic = getGattCharacteristicWrite();

            if (writeCharacteristic != null)
                writeCharacteristic.setValue(data);

            BluetoothGatt gatt = getBluetoothGatt();

            // Write 특성값이 아직 검색되지 않은 경우 전송하지 않는다.
            if (gatt != null && writeCharacteristic != null) {
                ret = gatt.writeCharacteristic(writeCharacteristic);
            }
        }
        catch (SecurityException e) {
            e.printStackTrace();
        }

        return ret;
    }

    // mc200m 블루투스 장치의 서비스 검색을 요청한다.
    public void mobiCAREMC200MDiscoverService() {
        WeakRefHandler.sendHandler(handler, HANDLE_MSG_GATT_DISCOVER_SERVICE, 0, 0, null, 100);
    }

    // mc200m 블루투스 장치 연결 성공 후 응답 Characteristic 특성값의 Notification을 설정한다.
    public void enableCharNotification() {
        WeakRefHandler.sendHandler(handler, HANDLE_MSG_GATT_CHARACTERISTIC_RESPONSE_NOTIFICATION, 0, 0, null, 100);
    }


    private static final int HANDLE_MSG_GATT_DISCOVER_SERVICE = 1;
    private static final int HANDLE_MSG_GATT_CHARACTERISTIC_RESPONSE_NOTIFICATION = 2;
    private static final int HANDLE_MSG_GATT_CHARACTERISTIC_REPORT_NOTIFICATION = 3;
    /**
     * The connection is reported as STATE_CONNECTED to mBLEControlListener only after the whole
     * chain succeeds: link up, then service discovery, then response notification, then report
     * notification. Each step is posted through the handler with a 100 ms delay instead of being
     * run inside the GATT callback. Android's GATT client runs one operation at a time, and this
     * class overrides no onDescriptorWrite, so that delay is the only thing spacing the two
     * descriptor writes apart.
     */
    private IOnHandlerMessage iOnHandlerMessage = new IOnHandlerMessage() {

        @Override
        public void handleMessage(Message msg) {

            if(msg == null)
                return;

            int messageType = msg.what;

            switch(messageType) {

                // 1. mc200m 블루투스 장치의 서비스 검색을 시작한다.
                case HANDLE_MSG_GATT_DISCOVER_SERVICE:

                    try {

                        BluetoothGatt gatt = getBluetoothGatt();

                        if(gatt != null) {
                            gatt.discoverServices();
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }

                    break;

                // 2. Response Characteristic 특성값 서비스의 Notification을 설정한다.
                case HANDLE_MSG_GATT_CHARACTERISTIC_RESPONSE_NOTIFICATION:

                    boolean ret = setCharacteristicNotification(getBluetoothGatt(), getGattCharacteristicResNoti(), BluetoothConfig.CLIENT_CHARACTERISTIC_CONFIG, true);

                    // setCharacteristicNotification 설정값 리턴 분기문(true : 설정 완료, false : 설정 실패)
                    // true인 경우, 블루투스 장치 연결된 것으로 판단 후 HANDLE_MSG_GATT_CHARACTERISTIC_REPORT_NOTIFICATION 핸들러로 넘어가서 블루투스 Connection 콜백을 전송해준다.
                    if (ret == true) {
                        WeakRefHandler.sendHandler(handler, HANDLE_MSG_GATT_CHARACTERISTIC_REPORT_NOTIFICATION, 0, 0, null, 100);
                    } else {
                        // 블루투스 장치 연결 실패
                        connectionStatusChange(getBluetoothGatt(), BluetoothConfig.GATT_STATE_CONNECTFAIL);
                    }

                    break;

                // 3. Report Characteristic 특성값 서비스의 Notification을 설정한다.
                case HANDLE_MSG_GATT_CHARACTERISTIC_REPORT_NOTIFICATION:

                    boolean noti = setCharacteristicNotification(getBluetoothGatt(), getGattCharacteristicReportNoti(), BluetoothConfig.CLIENT_CHARACTERISTIC_CONFIG, true);

                    if(noti == true) {
                        // 블루투스 장치 연결 성공에 따른 콜백 전송
                        connectionStatusChange(getBluetoothGatt(), BluetoothProfile.STATE_CONNECTED);
                    } else {
                        // 블루투스 장치 연결 실패
                        connectionStatusChange(getBluetoothGatt(), BluetoothConfig.GATT_STATE_CONNECTFAIL);
                    }
                    break;
            }
        }
    };

    // BLE Event의 Call-back을 받기 위한 설정 부분이다.
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        // 블루투스 장치 연결 및 연결 변경시 호출되는 콜백함수
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only newState drives the flow below; status is passed through to
            // iBluetoothLEListener unchecked.
            super.onConnectionStateChange(gatt, status, newState);

            LibDebug.w(TAG, "onConnectionStateChange status[" + status + "] newState[" + newState + "]");

            // 블루투스 연결 성공시 걸리는 부분이다.
            //   특성값 서비스 검색을 요청한다.

            if (newState == BluetoothProfile.STATE_CONNECTED) {

                mobiCAREMC200MDiscoverService();
            }

            // 블루투스 연결 종료시 걸리는 부분이다.
            // : GATT 자원 해제를 진행하고 콜백을 호출한다.
            else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                // mGATT Disconnect 관련 메소드 호출
                mobiCAREDeviceDisconnect(gatt);

                // 블루투스 접속을 종료시킨 후, 블루투스 접속 종료에 따른 콜백을 호출한다.
                setBluetoothGatt(null);
                connectionStatusChange(gatt, BluetoothProfile.STATE_DISCONNECTED);
            }

            // 블루투스 연결 해제 중인 경우, 연결 상태를 전달한다.
            else if(newState == BluetoothProfile.STATE_DISCONNECTING) {

                connectionStatusChange(gatt, BluetoothProfile.STATE_DISCONNECTING);
            }

            // 블루투스 장치 연결 중인 경우
            else if(newState == BluetoothProfile.STATE_CONNECTING)
            {
                // 블루투스 장치 연결 중
                connectionStatusChange(gatt, BluetoothProfile.STATE_CONNECTING);
            }

            // The raw callback goes to iBluetoothLEListener after mBLEControlListener has been
            // notified, and for every state.
            if (iBluetoothLEListener != null){
                iBluetoothLEListener.onConnectionStateChange(gatt, status, newState);
            }
        }

        // 블루투스 장치의 특성값 서비스가 검색됐을 때 호출된다.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            // 현재 연결시도 하는 디바이스 gatt 의 macAddress 와 BluetoothGatt 에 셋팅 되어있는 macAddress 가 일치하지 않을 시 무시한다.
            if(TypeCoercion.isStringEquals(getBluetoothGatt().getDevice().getAddress(), gatt.getDevice().getAddress()) == false) {
                return;
            }

            // 블루투스 연결 및 특성값 서비스 정상 진행
            if (discoverService(gatt) == true) {
                // 블루투스 특성값 검색 성공에 따른 Notification 설정
                enableCharNotification();
            }

            if (iBluetoothLEListener != null){
                iBluetoothLEListener.onServicesDiscovered(gatt, status);
            }
        }

        // This form is delivered only on Android 13 and later; earlier versions call the overload
        // below, which then passes the characteristic's value on.
        @Override
        public void onCharacteristicRead(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic,
                                         @NonNull byte[] value, int status) {
            super.onCharacteristicRead(gatt, characteristic, value, status);
            if (iBluetoothLEListener != null){
                iBluetoothLEListener.onCharacteristicRead(gatt, characteristic, value, status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && iBluetoothLEListener != null){
                iBluetoothLEListener.onCharacteristicRead(gatt, characteristic, characteristic.getValue(), status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Every completed write re-runs the characteristic scan and re-assigns the three
            // characteristics from the current service list.
            discoverService(gatt);

            if (iBluetoothLEListener != null){
                iBluetoothLEListener.onCharacteristicWrite(gatt, characteristic, status);
            }
        }

        // 블루투스와 연결시 특성값 변경시 호출된다.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            String uuid = BluetoothConfig.getCharacteristicUUID(characteristic);
            byte[] rawData = BluetoothConfig.getCharacteristicData(characteristic);

            // Only notifications from the report and response characteristics reach the listener;
            // all others are dropped. Both are forwarded in the same way, so the listener tells
            // them apart by the characteristic.
            if(TypeCoercion.isStringEquals(uuid, BluetoothConfig.MC200M_CHARACTERISTIC_REPORT_NOTI_UUID) || TypeCoercion.isStringEquals(uuid, BluetoothConfig.MC200M_CHARACTERISTIC_NOTI_UUID)) {

                if(TypeCoercion.isStringEquals(uuid, BluetoothConfig.MC200M_CHARACTERISTIC_REPORT_NOTI_UUID))
                {
                    // Report : 보고
                    if(iBluetoothLEListener != null)
                        iBluetoothLEListener.onCharacteristicChanged(gatt, characteristic, rawData);
                }
                else if(TypeCoercion.isStringEquals(uuid, BluetoothConfig.MC200M_CHARACTERISTIC_NOTI_UUID))
                {
                    // Response : 응답
                    if(iBluetoothLEListener != null)
                        iBluetoothLEListener.onCharacteristicChanged(gatt, characteristic, rawData);
                }

            }
        }
    };
}
