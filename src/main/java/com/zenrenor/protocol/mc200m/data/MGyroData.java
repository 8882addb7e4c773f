package com.zenrenor.protocol.mc200m.data;

import com.zenrenor.common.TypeCoercion;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * One gyro packet: the raw bytes, the signed 16-bit samples and their scaled values, plus the
 * average.
 */
public class MGyroData {
    public static final int GYRO_RAW_DATA_SIZE = 2;             // gyro (mcu) raw data size
    public int type = 0;                                        // Gyro type value
    public int length = 0;                                      // Gyro length
    public byte[] streamData = null;                            // Gyro stream data (from serial)
    public List<BigDecimal> gyroDataList = null;                // Gyro stream data (converted)
    public int[] iGyroDataList = null;                          // Gyro stream data (with no float point)
    public BigDecimal avgGyroData = BigDecimal.ZERO;            // Average Gyro data

    /**
     *
     * @param type - type value
     * @param length - length value
     * @param srcData - stream data
     * @return MGyroData
     */
    public static final MGyroData make(int type, int length, byte[] srcData) {

        // Null gives null. Otherwise the instance is returned even when decoding returns false.
        if (srcData == null) {
            return null;
        }
        MGyroData ret = new MGyroData();
        ret.setType(type);
        ret.setLength(length);
        ret.setStreamData(srcData);
        ret.makeGyroData(srcData);
        return ret;
    }

    /**
     * Function for getting GYRO data
     * @param (byte[]) new_data - gyro stream data (raw)
     * @return boolean <br>
     *             true : success<br>
     *             false: fail<br>
     */
    public boolean makeGyroData(byte[] new_data) {
        if (new_data == null || new_data.length < 1) return false;
        boolean ret = true;

        try {
            int dataLength = new_data.length;
            int index = 0;
            BigDecimal totalGyroBigDecimal = BigDecimal.ZERO;
            List<BigDecimal> gyroArrayType = new ArrayList<>();
            // Two bytes per sample, so the int array holds length / 2 entries.
            int[] iGyroArrayType = new int[new_data.length / GYRO_RAW_DATA_SIZE];

            for (int i = 0; i + GYRO_RAW_DATA_SIZE <= dataLength; i += GYRO_RAW_DATA_SIZE) {
                // Little-endian, with [1] as the high byte. Both bytes are masked and the short
                // cast restores the sign, so 0xFF 0xFF gives -1.
                short temp16 = (short) (((TypeCoercion.getBytes(new_data, i, GYRO_RAW_DATA_SIZE)[1] & 0xff) << 8)
                        | ((TypeCoercion.getBytes(new_data, i, GYRO_RAW_DATA_SIZE)[0]) & 0xff));

                // The scale is temp16 / 16.5 / 57.2958, so 945 gives about 0.9996. Values are not
                // rounded; only the average is rounded, to three places.
                totalGyroBigDecimal = totalGyroBigDecimal.add(new BigDecimal((temp16 / 16.5)/57.2958));
                gyroArrayType.add(new BigDecimal((temp16 / 16.5)/57.2958));
                iGyroArrayType[index++] = temp16;
            }
            // index is 0 only when no sample was read; skipping the division then avoids dividing
            // by zero.
            if (index > 0) {
                totalGyroBigDecimal = totalGyroBigDecimal.divide(new BigDecimal(index), 3, RoundingMode.HALF_EVEN);
            }
            // With no samples, both lists are stored as null, the average stays zero and false is
            // returned.
            if (gyroArrayType.size() < 1) {
                gyroArrayType = null;
                iGyroArrayType = null;
                ret = false;
            }
            setAvgGyroData(totalGyroBigDecimal);
            setGyroDataList(gyroArrayType);
            setIGyroDataList(iGyroArrayType);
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
     * Gyro Information
     * @return (String) Information
     */
    @Override
    public String toString() {
        // size is the raw byte count, not the sample count; it is 0 when no stream is set.
        return new StringBuilder("[type:").append(type)
                .append("] [length:").append(length)
                .append("] [size:").append(streamData == null ? 0 : streamData.length)
                .append("] [avgGyroData:").append(TypeCoercion.getBigDecimalToString(avgGyroData))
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
     * converted gyro data
     * @return (List<BigDecimal>) gyro data
     */
    public List<BigDecimal> getGyroDataList() {
        return gyroDataList;
    }

    /**
     * converted gyro data
     * @return (int[]) gyro data
     */
    public int[] getIGyroDataList() {
        return iGyroDataList;
    }

    /**
     * set gyro data
     * @param gyroDataList - converted gyro data
     */
    public void setGyroDataList(List<BigDecimal> gyroDataList) {
        this.gyroDataList = gyroDataList;
    }

    /**
     * set gyro data
     * @param iGyroDataList - converted gyro data
     */
    public void setIGyroDataList(int[] iGyroDataList) {
        this.iGyroDataList = iGyroDataList;
    }

    /**
     * Average gyro data
     * @return (BigDecimal) average gyro data
     */
    public BigDecimal getAvgGyroData() {
        return avgGyroData;
    }

    /**
     * set average gryo data
     * @param avgGyroData - average gyro data
     */
    public void setAvgGyroData(BigDecimal avgGyroData) {
        this.avgGyroData = avgGyroData;
    }
}
