package com.zenrenor.protocol.mc200m.data;

import com.zenrenor.common.TypeCoercion;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * One BioZ packet: the raw bytes, the signed 20-bit samples and their scaled values, plus the
 * average.
 */
public class MBioZData {
    public static final int BIOZ_RAW_DATA_SIZE = 3;         // bioZ (mcu) raw data size

    /**
     * 2^20 - 1 = 1048575, the full scale of a 20-bit value.
     */
    public static final int ADC_RANGE = 1048575;            // ADC range
    public static final int ADC_GAIN = 40;                  // ADC gain
    public static final int INPUT_MILLIVOLTAGE_RANGE = 2000;// Input milliVoltage range
    public static final float UNIT_MILLI_VOLTAGE = 20971.0F; // adc range / V range

    public int type = 0;                                    // BioZ type value
    public int length = 0;                                  // BioZ length
    public byte[] streamData = null;                        // BioZ stream data (from serial)
    public List<BigDecimal> bioZDataList = null;            // BioZ stream data (with mV)
    public int[] iBioZDataList = null;                      // BioZ stream data (with no float point)
    public BigDecimal avgBioZData = BigDecimal.ZERO;        // Average BioZ data

    /**
     *
     * @param type - type value
     * @param length - length value
     * @param srcData - stream data
     * @return MBioZData
     */
    public static final MBioZData make(int type, int length, byte[] srcData) {
        // Null gives null. Otherwise the instance is returned even when decoding returns false.
        if (srcData == null) {
            return null;
        }
        MBioZData ret = new MBioZData();
        ret.setType(type);
        ret.setLength(length);
        ret.setStreamData(srcData);
        ret.makeBioZData(srcData);
        return ret;
    }

    /**
     * Function for getting BioZ data
     * @param (byte[]) new_data - Bioz stream data (raw)
     * @return boolean <br>
     *             true : success<br>
     *             false: fail<br>
     */
    public boolean makeBioZData(byte[] new_data) {
        if (new_data == null || new_data.length < 1) return false;
        boolean ret = true;
        try {
            int dataLength = new_data.length;
            int index = 0;
            BigDecimal totalBioZBigDecimal = BigDecimal.ZERO;
            List<BigDecimal> bioZArrayType = new ArrayList<>();
            // Three bytes per sample, so the int array holds length / 3 entries.
            int[] iBioZArrayType = new int[new_data.length / BIOZ_RAW_DATA_SIZE];

            for (int i = 0; i + BIOZ_RAW_DATA_SIZE <= dataLength; i += BIOZ_RAW_DATA_SIZE) {
                // The three bytes fill bits 8 to 31, with [2] as the highest. [2] needs no mask
                // because its sign extension is shifted out of the int.
                int temp24 = (TypeCoercion.getBytes(new_data, i, BIOZ_RAW_DATA_SIZE)[2]) << 24
                        | ((TypeCoercion.getBytes(new_data, i, BIOZ_RAW_DATA_SIZE)[1] & 0xff) << 16)
                        | ((TypeCoercion.getBytes(new_data, i, BIOZ_RAW_DATA_SIZE)[0] & 0xff) << 8);

                // The arithmetic shift keeps the sign and the top 20 of the 24 bits, dropping the
                // low 4. For example, bytes 0xF0 0xFF 0x7F give 524287. That scales to 524287 *
                // 2000 / 1048575 / 40 / 0.008, about 3124.997.
                temp24 = temp24 >> 12;

                // BioZ converting to mV
                BigDecimal bioZ = new BigDecimal((temp24 * (double) INPUT_MILLIVOLTAGE_RANGE) / ADC_RANGE / ADC_GAIN / 0.008);
                // The value is not rounded. Only the average is rounded, to three places.
                totalBioZBigDecimal = totalBioZBigDecimal.add(bioZ);
                bioZArrayType.add(bioZ);
                iBioZArrayType[index++] = temp24;
            }
            if (index > 0) {
                totalBioZBigDecimal = totalBioZBigDecimal.divide(new BigDecimal(index), 3, RoundingMode.HALF_EVEN);
            }
            // With no samples, both lists are stored as null, the average stays zero and false is
            // returned.
            if (bioZArrayType.size() < 1) {
                bioZArrayType = null;
                iBioZArrayType = null;
                ret = false;
            }
            setAvgBioZData(totalBioZBigDecimal);
            setBioZDataList(bioZArrayType);
            setIBioZDataList(iBioZArrayType);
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
     * @return Bioz Information (String)
     */
    @Override
    public String toString() {
        return new StringBuilder("[type:").append(type)
                .append("] [length:").append(length)
                .append("] [size:").append(streamData == null ? 0 : streamData.length)
                .append("] [avgBioZData:").append(TypeCoercion.getBigDecimalToString(avgBioZData))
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
     * converted bioZ data
     * @return (List<BigDecimal>) bioZ data
     */
    public List<BigDecimal> getBioZDataList() {
        return bioZDataList;
    }

    /**
     * converted bioZ data
     * @return (int[]) bioZ data
     */
    public int[] getIBioZDataList() {
        return iBioZDataList;
    }

    /**
     * set bioZ data
     * @param bioZDataList - converted bioZ data
     */
    public void setBioZDataList(List<BigDecimal> bioZDataList) {
        this.bioZDataList = bioZDataList;
    }

    /**
     * set bioZ data
     * @param iBioZDataList - converted bioZ data
     */
    public void setIBioZDataList(int[] iBioZDataList) {
        this.iBioZDataList = iBioZDataList;
    }

    /**
     * Average bioZ data
     * @return (BigDecimal) average bioZ data
     */
    public BigDecimal getAvgBioZData() {
        return avgBioZData;
    }

    /**
     * set average bioZ data
     * @param avgBioZData - average bioZ data
     */
    public void setAvgBioZData(BigDecimal avgBioZData) {
        this.avgBioZData = avgBioZData;
    }
}
