package com.zenrenor.protocol.mc200m.data;

import com.zenrenor.common.TypeCoercion;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;

/**
 * One ECG packet: the raw bytes, plus the mV and ADC arrays decoded from them.
 */
public class ECGStreamData {
    public static final int ECG_RAW_DATA_SIZE = 2;              // ecg (mcu) raw data size

    public static final int ADC_GAIN = 20;                      // ADC gain
    public static final int INPUT_MV_RANGE = 2000;              // Input milliVolt range

    public long systemTime = 0;                                 // systme timestamp

    public int ecgRawLength = 0;                                // ecg length
    public byte[] ecgStreamData = null;                         // ecg stream (raw) data
    public BigDecimal[] ecgStreamDataFormVArray = null;         // ecg stream (mV) data array
    public int[] ecgStreamDataADC = null;                       // ecg stream (ADC) data array

    public List<BigDecimal> ecgStreamDatamVArrayList = null;    // ecg stream (mV) data List

    public long sequenceNumber=0;                               // ecg sequence number

    /**
     * @brief : Function for creating a ECGStreamData instance
     * @param (long) systemTime - system timestamp
     * @param (long) sequenceNumber ecg sequence number
     * @param (int) ecgRawLength ecg stream data length
     * @param (byte[]) ecgRawData ecg stream data
     * @return ECGStreamData
     */
    public static final ECGStreamData makeECGStreamData(long systemTime,long sequenceNumber,int ecgRawLength,
                                                        byte[] ecgRawData) {
        // A null array gives null. An empty one still gives an instance whose decoded arrays stay
        // null, because the result of convertEcgData is not checked.
        if (ecgRawData == null) {
            return null;
        }
        ECGStreamData ret = new ECGStreamData();
        ret.setSystemTime(systemTime);
        ret.setSequenceNumber(sequenceNumber);
        ret.setECGStreamData(ecgRawData);
        // Stored as given; it is not compared with ecgRawData.length.
        ret.setECGRawLength(ecgRawLength);
        ret.convertEcgData(ecgRawData);
        return ret;
    }

    // ADC 범위
    public static final double getADCRange() {
        // 2^18 - 1 = 262143, the full scale of an 18-bit value.
        return Math.pow(2, 18) -1;
    }

    // ADC를 통한 mV 계산
    public static final double getmV(double adcValue) {
        // Example: 131072 gives 131072 * 2000 / 262143 / 20, about 50.0002.
        return (adcValue * INPUT_MV_RANGE) / getADCRange() / ADC_GAIN;
    }

    /**
     * ECGStreamData
     * @param sequenceNumber
     */
    public void setSequenceNumber(long sequenceNumber){
        this.sequenceNumber=sequenceNumber;
    }

    public long getSequenceNumber(){
        return sequenceNumber;
    }

    /**
     * set/get ECG Raw length
     *
     * @param ecgRawLength - ECG_RAW_DATA_SIZE * n(16bit * n => each length is 16bit)
     */
    public void setECGRawLength(int ecgRawLength) {
        this.ecgRawLength = ecgRawLength;
    }

    /**
     * @return (int) ECG Stream data length
     */
    public int getECGRawLength() {
        return this.ecgRawLength;
    }

    /**
     * set ECG Stream data
     *
     * @param ecgRawData - ECG Stream data
     */
    public void setECGStreamData(byte[] ecgRawData) {
        this.ecgStreamData = ecgRawData;
    }

    /**
     * @return (byte[]) ECG Stream data
     */
    public byte[] getECGStreamData() {
        return this.ecgStreamData;
    }

    public void setECGStreamDataFormVArray(BigDecimal[] ecgStreamDataFormVArray) {
        this.ecgStreamDataFormVArray = ecgStreamDataFormVArray;
    }
    /**
     * ECGStreamData
     * @return (BigDecimal[]) EcgStreamDataFormVArray
     */
    public BigDecimal[] getEcgStreamDataFormVArray() {
        return this.ecgStreamDataFormVArray;
    }

    public void setEcgStreamDatamVArrayList(List<BigDecimal> ecgStreamDatamVArrayList) {
        this.ecgStreamDatamVArrayList = ecgStreamDatamVArrayList;
    }
    /**
     * ECGStreamData
     * @return (List<BigDecimal>) EcgStreamDatamVArray
     */
    public List<BigDecimal> getEcgStreamDatamVArrayList() {
        return this.ecgStreamDatamVArrayList;
    }

    public void setEcgStreamDataADC(int[] ecgStreamDataADC) {
        this.ecgStreamDataADC = ecgStreamDataADC;
    }
    /**
     * ECGStreamData
     * @return (int[]) EcgStreamDataADC
     */
    public int[] getEcgStreamDataADC() {
        return this.ecgStreamDataADC;
    }

    /**
     * ECGStreamData
     * @param systemTime - system timestamp
     */
    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }

    /**
     * @return (long) ECG systemTime
     */
    public long getSystemTime() {
        return this.systemTime;
    }

    /**
     * @param (byte[]) ECG stream data
     */
    public boolean convertEcgData(byte[] new_data) {

        // Null or empty input returns false and leaves the decoded fields untouched.
        if (new_data == null || new_data.length < 1) return false;

        // Each sample takes two bytes, so both arrays hold length / 2 entries.
        BigDecimal[] ecgStreamDataFormVArray = new BigDecimal[new_data.length / ECG_RAW_DATA_SIZE];
        int[] ecgStreamDataADC = new int[new_data.length / ECG_RAW_DATA_SIZE];
        for (int i = 0, loop_index = 0; i + ECG_RAW_DATA_SIZE <= new_data.length; i += ECG_RAW_DATA_SIZE) {
            // Of the two bytes from getBytes, [1] is the high byte and keeps its sign. [0] is
            // masked with 0xff so its sign bit does not spread into the high half.
            short temp16 = (short) (TypeCoercion.getBytes(new_data, i, ECG_RAW_DATA_SIZE)[1] << 8
                    | (TypeCoercion.getBytes(new_data, i, ECG_RAW_DATA_SIZE)[0] & 0xff));
            // Incremented before use, hence loop_index - 1 below.
            loop_index++;

            // place the signed 16-bit sample in the top bits of an 18-bit ADC value
            int ecg = (temp16 << 16 ) >> 14;
            // ecg equals temp16 * 4 with the sign kept: 0x7FFF gives 131068 and -1 gives -4.

            // Rounded to three places, so 131068 becomes 49.999.
            BigDecimal f_ecg = new BigDecimal(getmV(ecg))
                    .setScale(3, RoundingMode.HALF_EVEN);

            ecgStreamDataFormVArray[loop_index - 1] = f_ecg;
            ecgStreamDataADC[loop_index - 1] = ecg;

        }
        if (ecgStreamDataFormVArray.length < 1) return false;
        setECGStreamDataFormVArray(ecgStreamDataFormVArray);
        // Arrays.asList is a fixed-size view over the same array. A set() shows in both, and add
        // or remove throws.
        setEcgStreamDatamVArrayList(Arrays.asList(ecgStreamDataFormVArray));
        setEcgStreamDataADC(ecgStreamDataADC);
        return true;
    }
}
