package com.zenrenor.bluetooth.le.object;

/**
 *
 * 디바이스 정보를 처리하기 위한 Data 저장 용도 클래스
 *
 */
public class DeviceInfo {

    // 디바이스 MAC 주소
    private String macAddress = null;

    // 디바이스 시리얼 넘버
    private String serialNumber = null;

    // 디바이스 SW 버전
    private String swVersion = null;

    // 저장공간 전체 용량
    private long capacity = 0;

    // 저장공간 남은 용량
    private long freeSpace = 0;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    public long getCapacity() {
        return capacity;
    }

    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }

    public long getFreeSpace() {
        return freeSpace;
    }

    public void setFreeSpace(long freeSpace) {
        this.freeSpace = freeSpace;
    }
}
