/*
 * Converts between a colon-separated MAC address and a decimal serial string, building MACs from a
 * fixed hex prefix plus hex digits, and offers a null-tolerant string comparison.
 */
package com.zenrenor.common;

public class LibUtils {
    public static final String TAG = "LibUtils";

    public static String getSerialNumber(String macStr) {
        if (macStr == null) return null;
        // hex digits after the first 7 of the MAC, as a 6-digit decimal serial
        String result = macStr.replaceAll(":", "").substring(7);
        // For "00:00:00:00:00:1F" the digits from index 7 are "0001F", which parse as 31 and print
        // as "000031".
        return String.format("%06d", Integer.parseInt(result, 16));
    }

    public static String getMacAddress(String serial) {
        if (serial == null) return null;
        // Non-digits are dropped; if none remain, parseInt throws and the catch returns null.
        String result = serial.replaceAll("[^0-9]", "");
        if (result == null) return null;
        try {

            int number  = Integer.parseInt(result);

            StringBuffer b = new StringBuffer();
            b.append("08D5C05");
            // The hex value is left-padded to five places with spaces, which become zeros below;
            // values longer than five hex digits are not cut, so the MAC comes out longer.
            b.append(String.format("%5s", Integer.toHexString(number)));

            String hex = b.toString().replaceAll(" ", "0").toUpperCase();
            b = new StringBuffer(hex);
            if (b.toString() != null) {
                // Each insert position counts the colons already added, so "08D5C050001F" becomes
                // "08:D5:C0:50:00:1F" for serial 000031.
                b.insert(2, ":");
                b.insert(5, ":");
                b.insert(8, ":");
                b.insert(11, ":");
                b.insert(14, ":");
            }
            return b.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same conversion as getMacAddress, with a different seventh prefix digit.
     */
    public static String getMacAddressFor0(String serial) {
        if (serial == null) return null;
        String result = serial.replaceAll("[^0-9]", "");
        if (result == null) return null;
        try {

            int number  = Integer.parseInt(result);

            StringBuffer b = new StringBuffer();
            b.append("08D5C00");
            b.append(String.format("%5s", Integer.toHexString(number)));

            String hex = b.toString().replaceAll(" ", "0").toUpperCase();
            b = new StringBuffer(hex);
            if (b.toString() != null) {
                b.insert(2, ":");
                b.insert(5, ":");
                b.insert(8, ":");
                b.insert(11, ":");
                b.insert(14, ":");
            }
            return b.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getMacAddressForDeviceInfo(String serial) {
        if (serial == null) return null;
        try {
            StringBuffer b = new StringBuffer();
            b.append("08D5C0");
            // The serial is appended as given; a serial shorter than four characters pushes the
            // last insert out of range, and the catch then returns null.
            b.append(serial);
            if (b.toString() != null) {
                b.insert(2, ":");
                b.insert(5, ":");
                b.insert(8, ":");
                b.insert(11, ":");
                b.insert(14, ":");
            }
            return b.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final boolean isStringEquals(String str1, String str2) {
        // Two nulls also compare unequal.
        if (str1 == null || str2 == null) return false;

        return str1.equals(str2);
    }
}
