package com.zenrenor.protocol.mc200m.data;

import com.zenrenor.common.TypeCoercion;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * One ECG packet: the raw bytes, the 18-bit-scaled samples and their mV values, plus the average.
 */
public class MC200MEcgStreamData {
    public static final int ECG_RAW_DATA_SIZE = 2;          // ecg (mcu) raw data size

    /**
     * 2^18 - 1 = 262143, the full scale of an 18-bit value.
     */
    public static final int ADC_RANGE = 262143;             // ADC range
    public static final int ADC_GAIN = 20;                  // ADC gain
    public static final int INPUT_MILLIVOLTAGE_RANGE = 2000;// Input milliVoltage range
    public static final float UNIT_MILLI_VOLTAGE = 2621;    // adc range / V range

    public int type = 0;                                    // ECG type value
    public int length = 0;                                  // ECG length
    public byte[] streamData = null;                        // ECG stream data (from serial)
    public List<BigDecimal> ecgDataList = null;             // ECG stream data (with mV)
    public int[] iEcgDataList = null;                       // ECG stream data (with no float point)
    public BigDecimal avgEcgData = BigDecimal.ZERO;         // Average ECG data

    /**
     *
     * @param type - type value
     * @param length - length value
     * @param srcData - stream data
     * @return MC200MEcgStreamData
     */
    public static final MC200MEcgStreamData make(int type, int length, byte[] srcData) {
        // Null gives null. Otherwise the instance is returned even when decoding returns false.
        if (srcData == null) {
            return null;
        }
        MC200MEcgStreamData ret = new MC200MEcgStreamData();
        ret.setType(type);
        ret.setLength(length);
        ret.setStreamData(srcData);
        ret.makeEcgData(srcData);
        return ret;
    }

    /**
     * Function for getting ECG data
     * @param (byte[]) new_data - ecg stream data (raw)
     * @return boolean <br>
     *             true : success<br>
     *             false: fail<br>
     */
    public boolean makeEcgData(byte[] new_data) {
        if (new_data == null || new_data.length < 1) return false;
        boolean ret = true;

        // There is no try/catch here, unlike the other stream classes, so an exception reaches the
        // caller of make or makeEcgData.
        int dataLength = new_data.length;
        int index = 0;

        BigDecimal totalEcgBigDecimal = BigDecimal.ZERO;
        List<BigDecimal> ecgArrayList = new ArrayList<>();
        // Two bytes per sample, so the int array holds length / 2 entries.
        int[] iEcgArrayType = new int[new_data.length / ECG_RAW_DATA_SIZE];

        for (int i = 0; i + ECG_RAW_DATA_SIZE <= dataLength; i += ECG_RAW_DATA_SIZE) {
            // [1] goes to bits 24 to 31 and the masked [0] to bits 16 to 23. This puts the signed
            // 16-bit sample in the top half of the int.
            int temp16 = (TypeCoercion.getBytes(new_data, i, ECG_RAW_DATA_SIZE)[1]) << 24
                    | ((TypeCoercion.getBytes(new_data, i, ECG_RAW_DATA_SIZE)[0] & 0xff) << 16);
            // The arithmetic shift leaves sample * 4 with its sign, so 0xFF 0x7F gives 131068 and
            // 0x00 0x80 gives -131072.
            temp16 = temp16 >> 14;

            // ADC converting to mV
            BigDecimal ecg = new BigDecimal((temp16 * (double) INPUT_MILLIVOLTAGE_RANGE) / ADC_RANGE / ADC_GAIN)
                    .setScale(3, RoundingMode.HALF_EVEN);
            // Samples are rounded to three places before summing, so the average is taken over
            // rounded values; 131068 gives 49.999.
            totalEcgBigDecimal = totalEcgBigDecimal.add(ecg);
            ecgArrayList.add(ecg);
            iEcgArrayType[index++] = temp16;
        }

        if (index > 0) {
            totalEcgBigDecimal = totalEcgBigDecimal.divide(new BigDecimal(index), 3, RoundingMode.HALF_EVEN);
        }
        // With no samples, both lists are stored as null, the average stays zero and false is
        // returned.
        if (ecgArrayList.size() < 1) {
            ecgArrayList = null;
            iEcgArrayType = null;
            ret = false;
        }
        setAvgEcgData(totalEcgBigDecimal);
        setEcgDataList(ecgArrayList);
        setIEcgDataList(iEcgArrayType);
        return ret;
    }

    /**
     * @return Information (String)
     */
    @Override
    public String toString() {
        return new StringBuilder("[type:").append(type)
                .append("] [length:").append(length)
                .append("] [size:").append(streamData == null ? 0 : streamData.length)
                .append("] [avgEcgData:").append(TypeCoercion.getBigDecimalToString(avgEcgData))
                .append("]")
                .toString();
    }

    /**
     * type value
     * @return (int) type data
     */
    public int getType() {
        return type;
    }

    /**
     * set type data
     * @param type - type data
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * length value
     * @return (int) length data
     */
    public int getLength() {
        return length;
    }

    /**
     * set length data
     * @param length - length data
     */
    public void setLength(int length) {
        this.length = length;
    }

    /**
     * stream data
     * @return (byte[]) stream data
     */
    public byte[] getStreamData() {
        return streamData;
    }

    /**
     * set stream data
     * @param streamData - stream data
     */
    public void setStreamData(byte[] streamData) {
        this.streamData = streamData;
    }

    /**
     * converted ecg data
     * @return (List<BigDecimal>) ecg data
     */
    public List<BigDecimal> getEcgDataList() {
        return ecgDataList;
    }

    /**
     * converted ecg data
     * @return (int[]) ecg data
     */
    public int[] getIEcgDataList() {
        return iEcgDataList;
    }

    /**
     * set ecg data
     * @param ecgDataList - converted ecg data
     */
    public void setEcgDataList(List<BigDecimal> ecgDataList) {
        this.ecgDataList = ecgDataList;
    }

    /**
     * set ecg data
     * @param iEcgDataList - converted ecg data
     */
    public void setIEcgDataList(int[] iEcgDataList) {
        this.iEcgDataList = iEcgDataList;
    }

    /**
     * Average ecg data
     * @return (BigDecimal) average ecg data
     */
    public BigDecimal getAvgEcgData() {
        return avgEcgData;
    }

    /**
     * set average ecg data
     * @param avgEcgData - average ecg data
     */
    public void setAvgEcgData(BigDecimal avgEcgData) {
        this.avgEcgData = avgEcgData;
    }
}
