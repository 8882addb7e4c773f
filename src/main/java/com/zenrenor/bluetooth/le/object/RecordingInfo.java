package com.zenrenor.bluetooth.le.object;

/**
 *
 * 디바이스 Recording 관련 정보를 처리하기 위한 Data 저장 용도 클래스
 *
 */
public class RecordingInfo {

    /**
     * PPG, Accelerometer, ECG 별로 자동측정의 Recording 시작시간이 다른경우
     * 다른 값들이 들어 올 것임
     */

    // 측정자의 시간
    private String startDateTime = null; // RECORDING_INFO
    // ecg recording Info
    private int recordingDuration = 0; // RECORDING_INFO

    // 개인정보부분 CODE
    private String measurementCode = null; // Measurement CODE

    /**
     * Fields start as null or 0, and the setters store values without checks, so readers should
     * treat null or 0 as "not set".
     */
    private long recordingTime =  0;  // RECORDING_TIME


    public String getMeasurementCode() {
        return measurementCode;
    }

    public void setMeasurementCode(String measurementCode) {
        this.measurementCode = measurementCode;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime){
        this.startDateTime = startDateTime;
    }

    public int getRecordingDuration(){
        return recordingDuration;
    }

    public void setRecordingDuration(int recordingDuration){
        this.recordingDuration = recordingDuration;
    }

    public long getRecordingTime() {
        return recordingTime;
    }

    public void setRecordingTime(long recordingTime) {
        this.recordingTime = recordingTime;
    }

}
