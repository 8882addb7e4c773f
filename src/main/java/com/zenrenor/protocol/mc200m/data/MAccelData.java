package com.zenrenor.protocol.mc200m.data;

import com.zenrenor.common.TypeCoercion;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * One accelerometer packet: the raw bytes, the signed 16-bit samples and their scaled values, plus
 * the average.
 */
public class MAccelData {
    public static final int ACCEL_RAW_DATA_SIZE = 2;            // accel (mcu) raw data size
    public int type = 0;                                        // accel type value
    public int length = 0;                                      // accel length
    public byte[] streamData = null;                            // accel stream data (from serial)
    public List<BigDecimal> accelDataList = null;               // accel stream data (with G)
    public int[] iAccelDataList = null;                         // accel stream data (with no float point)
    public BigDecimal avgAccelData = BigDecimal.ZERO;           // Average accel data

    /**
     *
     * @param type - type value
     * @param length - length value
     * @param srcData - stream data
     * @return MAccelData
     */
    public static final MAccelData make(int type, int length, byte[] srcData) {
        // Null gives null. Otherwise the instance is returned even when decoding returns false.
        if (srcData == null) {
            return null;
        }
        MAccelData ret = new MAccelData();
        ret.setType(type);
        ret.setLength(length);
        ret.setStreamData(srcData);
        ret.makeAccelData(srcData);
        return ret;
    }

    /**
     * Function for getting ACCEL data (with G)
     * @param (byte[]) new_data - accel stream data (raw)
     * @return boolean <br>
     *             true : success<br>
     *             false: fail<br>
     */
    public boolean makeAccelData(byte[] new_data) {
        if (new_data == null || new_data.length < 1) return false;
        boolean ret = true;
        try {

            int dataLength = new_data.length;
            int index = 0;
            BigDecimal totalAccelBigDecimal = BigDecimal.ZERO;
            List<BigDecimal> accelArrayType = new ArrayList<>();
            // Two bytes per sample, so the int array holds length / 2 entries.
            int[] iAccelArrayType = new int[new_data.length / ACCEL_RAW_DATA_SIZE];

            for (int i = 0; i + ACCEL_RAW_DATA_SIZE <= dataLength; i += ACCEL_RAW_DATA_SIZE) {
                // Little-endian, with [1] as the high byte. Both bytes are masked and the short
                // cast restores the sign, so 0xFF 0xFF gives -1.
                short temp16 = (short) (((TypeCoercion.getBytes(new_data, i, ACCEL_RAW_DATA_SIZE)[1] & 0xff) << 8)
                        | ((TypeCoercion.getBytes(new_data, i, ACCEL_RAW_DATA_SIZE)[0]) & 0xff));

                // The scale is temp16 / 8192 * 9.8, so 8192 gives 9.8 and -4096 gives -4.9. Each
                // value is the exact binary expansion of the double and is not rounded. Only the
                // average is rounded, to three places.
                totalAccelBigDecimal = totalAccelBigDecimal.add(new BigDecimal((temp16/8192.0)*9.8));
                accelArrayType.add(new BigDecimal((temp16/8192.0)*9.8));
                iAccelArrayType[index++] = temp16;
            }
            if (index > 0) {
                // index is 0 only when no sample was read; skipping the division then avoids
                // dividing by zero.
                totalAccelBigDecimal = totalAccelBigDecimal.divide(new BigDecimal(index), 3, RoundingMode.HALF_EVEN);
            }
            // With no samples, both lists are stored as null, the average stays zero and false is
            // returned.
            if (accelArrayType.size() < 1) {
                accelArrayType = null;
                iAccelArrayType = null;
                ret = false;
            }
            // setAvgBioZData is the setter for avgAccelData in this class.
            setAvgBioZData(totalAccelBigDecimal);
            setAccelDataList(accelArrayType);
            setIAccelDataList(iAccelArrayType);
        }
        catch (Exception e) {
            // An exception skips the setters, so the fields keep their earlier values and false
            // is returned.
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * @return Accel Information (String)
     */
    @Override
    public String toString() {
        // size is the raw byte count, not the sample count; it is 0 when no stream is set.
        return new StringBuilder("[type:").append(type)
                .append("] [length:").append(length)
                .append("] [size:").append(streamData == null ? 0 : streamData.length)
                .append("] [avgAccelData:").append(TypeCoercion.getBigDecimalToString(avgAccelData))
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
     * converted accel data
     * @return (List<BigDecimal>) accel data
     */
    public List<BigDecimal> getAccelDataList() {
        return accelDataList;
    }

    /**
     * converted accel data
     * @return (int[]) accel data
     */
    public int[] getIAccelDataList() {
        return iAccelDataList;
    }

    /**
     * set accel data
     * @param accelDataList - converted accel data
     */
    public void setAccelDataList(List<BigDecimal> accelDataList) {
        this.accelDataList = accelDataList;
    }

    /**
     * set accel data
     * @param iAccelDataList - converted accel data
     */
    public void setIAccelDataList(int[] iAccelDataList) {
        this.iAccelDataList = iAccelDataList;
    }

    /**
     * Average accel data
     * @return (BigDecimal) average accel data
     */
    public BigDecimal getAvgAccelData() {
        return avgAccelData;
    }

    /**
     * set average accel data
     * @param avgAccelData - average accel data
     */
    public void setAvgBioZData(BigDecimal avgAccelData) {
        this.avgAccelData = avgAccelData;
    }
}
