package com.zenrenor.bluetooth.le.object;

import java.math.BigDecimal;
import java.util.List;

/**
 * ECG 파형 정보
 *
 * 그래프에 그릴수 있도록 ECG 파형 값을 저장하거나,
 * Data를 계산된 값으로 변화한 값들을 저장한다.
 */
public class ECGStreamData {

    private static final String TAG = ECGStreamData.class.getSimpleName();

	// 시간관려 멤버
    private long systemTime = 0;

    // ECG RAW data 길이
    private int ecgRawLength = 0;
    // ECG RAW data
    private byte ecgStreamData[] = null;

    // ECG Stream data V, mV
    private BigDecimal ecgStreamDataV[] = null;

    // ECG Stream data ADC
    private int ecgStreamDataADC[] = null;

    private List<BigDecimal> ecgStreamDatamVList = null;

    // 패킷 Sequence number
    private long sequenceNumber = 0;

    // ECG의 ADC 값을 가져오기 위해서 사용되는 상수들
    public static final int ECG_RAW_DATA_SIZE = 2;
    public static final int ADC_GAIN = 20;


    // 디바이스 : 전압 '측정 최대값' 단위 : mV
    // 현재는 +- 2.0V, 즉 mV로는 2000mV 이다.
    public static final int INPUT_MV_RANGE = 2000; // 2V (INPUT_VOLTAGE / 1000 = (2000mV / 1000) = 2V)


    // ADC 최대값 (2^18 - 1)
    public static final double getADCRange() {
        // Full scale of an 18-bit ADC: 2^18 - 1 = 262143.
        return Math.pow(2.0, 18) - 1;
    }

    /**
     * mV = 2000 * adc / 262143 / 20.
     * Example: adc 262143 gives 100 mV, and adc 131072 gives about 50.0002 mV.
     */
    public static final double getmV(double adc) {
        return INPUT_MV_RANGE * adc / getADCRange() / ADC_GAIN;
    }

    public void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }
    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public void setECGRawLength(int ecgDataLength){
        this.ecgRawLength = ecgDataLength;
    }

    public int getECGRawLength(){
        return ecgRawLength;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show here.
     */
    public void setECGStreamData(byte[] streamData){
        this.ecgStreamData = streamData;
    }

    public byte [] getECGStreamData(){
        return ecgStreamData;
    }

    public void setECGStreamDataFormVArray(BigDecimal[] streamData){
        this.ecgStreamDataV = streamData;
    }

    public BigDecimal[] getEcgStreamDataFormVArray(){
        return ecgStreamDataV;
    }

    public void setEcgStreamDatamVArrayList(List<BigDecimal> streamData){
        this.ecgStreamDatamVList = streamData;
    }

    public List<BigDecimal> getEcgStreamDatamVArrayList(){
        return ecgStreamDatamVList;
    }

    public void setEcgStreamDataADC(int [] dataADCStream) {
        this.ecgStreamDataADC = dataADCStream;
    }

    public int [] getEcgStreamDataADC() {
        return ecgStreamDataADC;
    }

    public void setSystemTime(long time){
        this.systemTime = time;
    }

    public long getSystemTime(){
        return systemTime;
    }
}
