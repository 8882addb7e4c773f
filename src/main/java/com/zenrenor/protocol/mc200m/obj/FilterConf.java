/*
 * Builds the one-byte filter configuration value from three flags, setting a bit whenever a flag
 * is false, and logs the result in hex before returning it.
 */
package com.zenrenor.protocol.mc200m.obj;

import com.zenrenor.common.LibDebug;
import com.zenrenor.common.TypeCoercion;

public class FilterConf {
    /* Filter Configuration */
    public static final boolean TargetWeight_10Kg_Exceeded = true;
    public static final boolean NotchFilter_50Hz_Enable = true;
    public static final boolean NotchFilter_60Hz_Enable = true;

    /**
     * The location values are the bit positions of the masks in getFilterConfiguration: 0x04 is
     * bit 2, 0x02 is bit 1 and 0x01 is bit 0.
     */
    public static final int TargetWeight_10Kg_Location = 0x02;
    public static final int NotchFilter_60Hz_Location = 0x01;
    public static final int NotchFilter_50Hz_Location = 0x00;

    public static final int REGISTER_ADDR = 0xF000;

    public static final byte getFilterConfiguration(boolean isExcessTargetWeight, boolean useNotchFilter50Hz, boolean useNotchFilter60Hz) {
        byte result = 0x00;

        // Example: (false, true, false) gives 0x04 | 0x02 = 0x06, while passing the three true
        // constants above gives 0x00.
        if (isExcessTargetWeight == false) result |= 0x04; // 3th bit
        if (useNotchFilter60Hz     == false) result |= 0x02; // 2th bit
        if (useNotchFilter50Hz     == false) result |= 0x01; // 1th bit

        // An exception from logging or hex formatting is caught, so the computed byte is still
        // returned.
        try {
            LibDebug.e("FilterConf", "getFilterConfiguration [0x" + TypeCoercion.getHexString(result) + "]");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
