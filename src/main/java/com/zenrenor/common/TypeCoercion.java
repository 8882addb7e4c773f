/*
 * Static helpers that convert between strings, numbers, byte arrays and date-time text, with
 * symmetric encryption, MD5 digests, random codes and a few small utilities alongside. Most
 * methods guard null or too-short input with a fixed fallback such as null, 0, false or -1. They
 * catch exceptions, print the stack trace and return that fallback instead of throwing; the two
 * AES256 methods are the exception and let errors reach the caller. Date methods build a fresh
 * SimpleDateFormat on each call, mostly from the "yyyy-MM-dd HH:mm:ss" constant, and parse and
 * format in the device's default time zone. Byte helpers read and write big-endian integers over a
 * start index and length checked against the array size. The only shared state is the constant
 * fields, and several helpers chain into others, such as the Object converters going through
 * toString and the String parsers.
 */
package com.zenrenor.common;

import android.os.Build;

import androidx.annotation.RequiresApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.security.AlgorithmParameters;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class TypeCoercion
{
    /**
     * Log tag passed to LibDebug.e when getBytesToString rejects its offset or length.
     */
    public static final String TAG = "TypeCoercion";

    /**
     * Charset name used by getBytesToString to decode its byte slice; encryptAES256 spells out the
     * same name as a literal instead.
     */
    public static final String CHAR_SET_UTF_8 = "UTF-8";

    /**
     * Used both to look up the GMT zone and as the text prefix in front of the numeric offset that
     * getGmtCode produces.
     */
    public static final String GMT_TIMEZONE_HEADER = "GMT";
    /**
     * Returned by getGMTTimeZone only when no value was computed; it has the same "GMT" plus
     * signed four-digit offset shape that the computed value has.
     */
    public static final String DEFAULT_GMT_TIMEZONE = "GMT+0900";
    public static final String DEFAULT_TIMEZONE_ID = "Asia/Seoul";

    /**
     * Read once when the class is initialized, so formatters built with this field keep the locale
     * of that moment, while methods that call Locale.getDefault() directly follow later locale
     * changes.
     */
    public static final Locale DEFAULT_LOCALE = Locale.getDefault();

    public static final String DEFAULT_BIRTH_DAY_DATE_TIME_PATTERN = "yyyy-MM-dd";

    /**
     * Date-only pattern behind getCurrentDate, getYesterDayDate, getCurrentYear, getDiffOfDate,
     * getSelectDateIndex and getDateToYearMonthDay.
     */
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Full 24-hour timestamp pattern; nearly every parsing method here expects input in exactly
     * this shape and fails to null or 0 otherwise.
     */
    public static final String DEFAULT_DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * Same as the full pattern plus a dot and three millisecond digits, for example a time part of
     * "23:45:22.123".
     */
    public static final String DEFAULT_DATE_TIME_PATTERN_MILLI = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * Date digits, an underscore, then time digits with no separators; for the time part, 23:45:22
     * becomes "234522" after the underscore.
     */
    public static final String DEFAULT_DATE_FILENAME_FORMAT = "yyyyMMdd_HHmmss";
    public static final String DEFAULT_YEAR_FILENAME_FORMAT = "yyyy";

    /**
     * Eight date digits with no separators, produced by getDateTimeForFileName2 and
     * getDateTimeForDay.
     */
    public static final String DEFAULT_DATE_TIME_DAY_PATTERN = "yyyyMMdd";

    /**
     * Fourteen digits, date followed by time with no separators, produced by
     * getDataFileDateFormat.
     */
    public static final String DATA_FILE_DATE_FORMAT = "yyyyMMddHHmmss";

    /**
     * AES128 Encrypt
     * @param key 암호화키(length:128)
     * @param message 데이터
     * @return
     */
    public static String getEncryptAES128(String key, String message)
    {
        // Either argument being null returns null before any key material is built.
        if(key == null || message == null)
        {
            return(null);
        }
        // The key bytes come from the platform default charset, and AES accepts only 16, 24 or 32
        // bytes, so a 16-character ASCII key gives AES-128. Any other byte length makes init
        // throw, which is caught below.
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
        // encryptedBytes stays null unless every step succeeds, and that null becomes the method's
        // failure result.
        Cipher cipher; byte[] encryptedBytes = null;
        try
        {
            // The bare "AES" transformation lets the provider pick mode and padding;
            // getDecryptAES128 requests the same string, so text produced here is read back there.
            if(( cipher = Cipher.getInstance("AES")) != null)
            {
                cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
                // The message is also encoded with the platform default charset, which
                // getDecryptAES128 mirrors when it builds the result string.
                encryptedBytes = cipher.doFinal(message.getBytes());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // getHexString(byte[]) writes two lowercase hex characters per byte, so 16 cipher bytes
        // become 32 characters. It returns null for a null array, so a failed encryption comes
        // back as null.
        return(getHexString(encryptedBytes));
    }

    /**
     * AES128 Decrypt
     * @param key 암호화키(length:128)
     * @param message 데이터
     * @return
     */
    public static String getDecryptAES128(String key, String message)
    {
        // Either argument being null returns null without touching the cipher.
        if(key == null || message == null)
        {
            return(null);
        }
        SecretKeySpec secretKeySpec; Cipher cipher; byte[] data = null;
        byte[] keyData = null;
        try
        {
            secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            if(( cipher = Cipher.getInstance("AES")) != null)
            {
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
                // The hex text is turned back into bytes two characters at a time. For example
                // "0aff" has length 4, giving 2 bytes, 0x0a and 0xff; an odd length drops the last
                // character because len / 2 truncates.
                int len = message.length();
                if(message.length() >= 1)
                {
                    int nByteLength = len / 2;
                    data = new byte[nByteLength];
                    for (int i = 0; i < nByteLength; i++)
                    {
                        int nPos = i * 2;
                        // Radix-16 parsing of a two-character slice gives 0..255, and the byte
                        // cast keeps the low 8 bits, so "ff" is stored as -1. A non-hex character
                        // throws NumberFormatException, which the catch turns into a null result.
                        data[i] = (byte) Integer.parseInt(message.substring(nPos, nPos + 2), 16);
                    }
                }
                // For an empty message data is still null here, so the call fails and the catch
                // leaves keyData null, which makes the method return null.
                keyData = cipher.doFinal(data);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        String strReturn = null;
        if(keyData != null)
        {
            // The plaintext bytes are decoded with the platform default charset, matching the
            // getBytes() call used in getEncryptAES128.
            strReturn = new String(keyData);
        }
        return(strReturn);
    }

    /**
     * AES256 Encrypt
     * @param key
     * @param message
     * @return
     * @throws Exception
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static String encryptAES256(String key, String message) throws Exception
    {
        // Null input returns null; every later failure is thrown to the caller because this method
        // has no catch.
        if(key == null || message == null)
        {
            return(null);
        }
        // Twenty fresh random salt bytes per call make the same message and password encrypt
        // differently each time. decryptAES256 reads back exactly 20 bytes, so the two sizes must
        // stay equal.
        byte[] saltBytes = new byte[20];
        new SecureRandom().nextBytes(saltBytes);

        // Password-Based Key Derivation function 2
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // The password is stretched with 10000 PBKDF2 iterations into a 256-bit key. decryptAES256
        // repeats the same count and length; changing either on one side makes the derived keys
        // differ.
        PBEKeySpec spec = new PBEKeySpec(key.toCharArray(), saltBytes, 10000, 256);
        SecretKey secretKey = factory.generateSecret(spec);
        // The derived 32 raw bytes are rewrapped as an AES key, giving AES-256.
        SecretKeySpec secret = new SecretKeySpec(secretKey.getEncoded(), "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // No IV is passed, so the cipher generates a random one, which is then read out of
        // getParameters() so it can be stored with the ciphertext.
        cipher.init(Cipher.ENCRYPT_MODE, secret);
        AlgorithmParameters params = cipher.getParameters();
        // 암호화
        byte[] ivBytes = params.getParameterSpec(IvParameterSpec.class).getIV();
        byte[] encryptedTextBytes = cipher.doFinal(message.getBytes("UTF-8"));

        // The output layout is salt (20 bytes), IV (16 bytes), then ciphertext. For a 5-byte
        // message PKCS5 padding gives 16 cipher bytes, so the buffer is 52 bytes and encodes to 72
        // Base64 characters.
        byte[] buffer = new byte[saltBytes.length + ivBytes.length + encryptedTextBytes.length];
        System.arraycopy(saltBytes, 0, buffer, 0, 20);
        System.arraycopy(ivBytes, 0, buffer, 20, ivBytes.length);
        System.arraycopy(encryptedTextBytes, 0, buffer, 20 + ivBytes.length, encryptedTextBytes.length);

        // java.util.Base64 exists on Android only from API 26, which is what the @RequiresApi(O)
        // annotation on both AES256 methods states.
        return(java.util.Base64.getEncoder().encodeToString(buffer));
    }

    /**
     * AES256 Decrypt
     * @param key
     * @param message
     * @return
     * @throws Exception
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static String decryptAES256(String key, String message) throws Exception
    {
        // Null input returns null; malformed Base64, short input, a wrong password and other
        // failures all propagate as exceptions.
        if(key == null || message == null)
        {
            return(null);
        }
        // The cipher is created before parsing so getBlockSize(), 16 for AES, can size the IV
        // field.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        ByteBuffer buffer = ByteBuffer.wrap(java.util.Base64.getDecoder().decode(message));
        byte[] saltBytes = new byte[20];
        // Fields are read in the order encryptAES256 wrote them: 20 salt bytes, one block of IV,
        // and everything left as ciphertext.
        buffer.get(saltBytes, 0, saltBytes.length);
        byte[] ivBytes = new byte[cipher.getBlockSize()];
        buffer.get(ivBytes, 0, ivBytes.length);
        // The ciphertext length is the decoded size minus 36; 52 decoded bytes leave 16. Input
        // that decodes to fewer than 36 bytes underflows in the reads above.
        byte[] encryptedTextBytes = new byte[buffer.capacity() - saltBytes.length - ivBytes.length];
        buffer.get(encryptedTextBytes);
        // Password-Based Key Derivation function 2
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // The key is rederived from the password and the salt stored in the message, with the same
        // iteration count and key length as encryptAES256.
        PBEKeySpec spec = new PBEKeySpec(key.toCharArray(), saltBytes, 10000, 256);
        SecretKey secretKey = factory.generateSecret(spec);
        SecretKeySpec secret = new SecretKeySpec(secretKey.getEncoded(), "AES");

        // CBC decryption needs the stored IV, passed explicitly here, unlike encryption where the
        // cipher generated it.
        cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(ivBytes));
        byte[] decryptedTextBytes = cipher.doFinal(encryptedTextBytes);

        // The bytes are decoded with the platform default charset, while encryptAES256 encoded the
        // text as UTF-8.
        return(new String(decryptedTextBytes));
    }

    /**
     * byte[]값에 대한 MD5값 구하기
     * @param value
     * @return
     */
    public static final String getMd5Sum(byte[] value)
    {
        // A null array returns null, while an empty array still yields the 32-character digest of
        // zero bytes.
        if(value == null)
        {
            return(null);
        }
        StringBuffer hexString = new StringBuffer();
        MessageDigest eMessageDigest = null;
        try
        {
            // If MD5 is unavailable the digest stays null and the method returns an empty string
            // rather than null.
            eMessageDigest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        if(eMessageDigest != null)
        {
            eMessageDigest.update(value);
            byte messageDigest[] = eMessageDigest.digest();
            if (messageDigest != null)
            {
                for (int i=0; i<messageDigest.length; i++)
                {
                    // Masking with 0xFF turns a negative byte into 0..255 before formatting, so -1
                    // prints as "ff"; the 16 digest bytes give 32 lowercase hex characters.
                    hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
                }
            }
        }
        return(hexString.toString());
    }

    /**
     * 파일에 대한 MD5값 구하기
     * @param path
     * @return
     */
    public static final String getMd5Sum(String path)
    {
        // A null path returns null; every other failure below yields an empty string.
        if(path == null)
        {
            return(null);
        }
        FileInputStream finput = null;
        byte[] value = null;
        try
        {
            File fileInfo = new File(path);
            if(fileInfo != null)
            {
                // A missing path or a directory leaves value null, which skips hashing and returns
                // an empty string.
                if(fileInfo.exists() == true && fileInfo.isDirectory() == false)
                {
                    finput = new FileInputStream(fileInfo);
                    // available() sizes the buffer for the whole file, and a single read fills it.
                    // A zero-length file leaves value null, so it hashes to an empty string rather
                    // than the digest of no bytes.
                    int nLength = finput.available();
                    if (nLength > 0)
                    {
                        value = new byte[nLength];
                        finput.read(value);
                    }
                    finput.close();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        StringBuffer hexString = new StringBuffer();
        MessageDigest eMessageDigest = null;
        try
        {
            eMessageDigest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        // Both the digest and the file bytes must exist; otherwise the empty StringBuffer is
        // returned as "".
        if(eMessageDigest != null && value != null)
        {
            eMessageDigest.update(value);
            byte messageDigest[] = eMessageDigest.digest();
            if (messageDigest != null)
            {
                for (int i=0; i<messageDigest.length; i++)
                {
                    hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
                }
            }
        }
        return(hexString.toString());
    }

    /**
     * Null and the empty string both return null. A whitespace-only value has length of at least
     * 1, so it trims to "" rather than null; for example "  ab " gives "ab".
     */
    public static final String getTrim(String value)
    {
        if(value == null || value.length()  < 1)
        {
            return(null);
        }
        return(value.trim());
    }

    /**
     * Returns false if either argument is null. An empty keyword matches any non-null text,
     * because String.contains("") is true.
     */
    public static final boolean isStringFinder(String text, String keyword)
    {
        boolean isReturn = false;
        if(text == null || keyword == null)
        {
            return(isReturn);
        }
        isReturn = text.contains(keyword);
        return isReturn;
    }

    /**
     * Either argument being null returns false, so two nulls count as unequal here, unlike
     * isStringEqualsNullCase.
     */
    public static final boolean isStringEquals(String text, String keyword)
    {
        boolean isReturn = false;
        if(text == null || keyword == null)
        {
            return(isReturn);
        }
        if(text.equals(keyword) == true)
        {
            isReturn = true;
        }
        return isReturn;
    }

    /**
     * Two nulls are treated as equal, one null as unequal, and two non-null values compare with
     * equals.
     */
    public static final boolean isStringEqualsNullCase(String first, String second)
    {
        boolean isReturn = false;
        if(first != null && second != null)
        {
            isReturn = first.equals(second);
        }
        else if(first == null && second == null)
        {
            isReturn = true;
        }
        return isReturn;
    }

    /**
     * Either argument being null returns false; otherwise the comparison ignores letter case.
     */
    public static final boolean isStringEqualsIgnoreCase(String text, String keyword)
    {
        boolean isReturn = false;
        if(text == null || keyword == null)
        {
            return(isReturn);
        }
        if(text.equalsIgnoreCase(keyword) == true)
        {
            isReturn = true;
        }
        return isReturn;
    }

    /**
     * Behaves the same as isStringFinder: null in either argument gives false, and an empty
     * keyword gives true.
     */
    public static final boolean isStringContain(String text, String keyword)
    {
        boolean isReturn = false;
        if(text == null || keyword == null)
        {
            return(isReturn);
        }

        if(text.contains(keyword) == true)
        {
            isReturn = true;
        }
        return(isReturn);
    }

    /**
     * Returns false if either argument is null. Otherwise both strings are upper-cased with the
     * default locale before the containment test, so "Abc" contains "bC".
     */
    public static final boolean isStringContainIgnoreCase(String text, String keyword)
    {
        boolean isReturn = false;
        if(text == null || keyword == null)
        {
            return(isReturn);
        }

        if(text.toUpperCase().contains(keyword.toUpperCase()) == true)
        {
            isReturn = true;
        }
        return(isReturn);
    }

    /**
     * Null returns null rather than "null".
     */
    public static final String getBigDecimalToString(BigDecimal value)
    {
        if(value == null)
        {
            return(null);
        }
        return value.toString();
    }

    public static final String getIntToString(int value)
    {
        return String.valueOf(value);
    }

    /**
     * String.valueOf(float) gives the shortest text that reads back to the same float, so 0.1f
     * becomes "0.1" and large values switch to exponent form such as "1.0E10".
     */
    public static final String getFloatToString(float value)
    {
        return String.valueOf(value);
    }

    public static final String getLongToString(long value)
    {
        return String.valueOf(value);
    }

    public static final String getDoubleToString(double value)
    {
        return String.valueOf(value);
    }

    public static final String getBooleanToString(boolean value)
    {
        return String.valueOf(value);
    }

    /**
     * Both null and unparseable text yield BigDecimal.ZERO, so "1,000" gives 0 while "1e3" gives
     * 1E+3.
     */
    public static final BigDecimal getStringToBigDecimal(String value)
    {
        if(value == null)
        {
            return(BigDecimal.ZERO);
        }
        BigDecimal bigValue = BigDecimal.ZERO;
        try
        {
            bigValue = new BigDecimal(value);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return bigValue;
    }

    /**
     * The value goes through its string form, so a value outside float range parses to Infinity
     * rather than failing.
     */
    public static final float getBigDecimalToFloat(BigDecimal value)
    {
        if(value == null)
        {
            return(0.0f);
        }
        return getStringToFloat(value.toString());
    }

    /**
     * Going through the float's shortest string makes 0.1f become exactly 0.1, instead of the long
     * binary expansion that new BigDecimal(double) would keep. NaN and Infinity cannot be parsed
     * and fall back to ZERO.
     */
    public static final BigDecimal getFloatToBigDecimal(float value)
    {
        BigDecimal bigValue = BigDecimal.ZERO;
        try
        {
            bigValue = new BigDecimal(getFloatToString(value));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return bigValue;
    }

    /**
     * Null and unparseable text both give 0.0f; parseFloat ignores surrounding whitespace.
     */
    public static final float getStringToFloat(String value)
    {
        if(value == null)
        {
            return(0.0f);
        }
        float returnValue = 0.0f;
        try
        {
            returnValue = Float.parseFloat(value);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Text with a fraction or outside long range, such as "1.5", makes parseLong throw, and the
     * result is 0.
     */
    public static final long getStringToLong(String value)
    {
        if(value == null)
        {
            return(0);
        }
        long returnValue = 0;
        try
        {
            returnValue = Long.parseLong(value);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Null and unparseable text both give 0.0, so a parsed zero and a failure look the same.
     */
    public static final double getStringToDouble(String value)
    {
        if(value == null)
        {
            return(0);
        }
        double returnValue = 0;
        try
        {
            returnValue = Double.parseDouble(value);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Failures are swallowed without a stack trace. "12.0", " 12" (parseInt does not trim) and
     * "2147483648" (overflow) all give 0.
     */
    public static final int getStringToInt(String value)
    {
        if(value == null)
        {
            return(0);
        }
        int returnValue = 0;
        try
        {
            returnValue = Integer.parseInt(value);
        }
        catch (Exception e)
        {
        }
        return returnValue;
    }

    /**
     * The caller chooses the failure value; getStringToInt("abc", -1) returns -1, and so does a
     * null value.
     */
    public static final int getStringToInt(String value, int nErrorValue)
    {
        if(value == null)
        {
            return(nErrorValue);
        }
        int returnValue = nErrorValue;
        try
        {
            returnValue = Integer.parseInt(value);
        }
        catch (Exception e)
        {
        }
        return returnValue;
    }

    /**
     * Null gives 0 but unparseable text gives -1, so bad input cannot be told apart from a real
     * "-1".
     */
    public static final int getStringToIntWithNaN(String value)
    {
        if(value == null)
        {
            return(0);
        }
        int returnValue = -1;
        try
        {
            returnValue = Integer.parseInt(value);
        }
        catch (Exception e)
        {
        }
        return returnValue;
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case; "1", "yes" and "" all give
     * false, and it does not throw.
     */
    public static final boolean getStringToBoolean(String value)
    {
        if(value == null)
        {
            return(false);
        }
        boolean returnValue = false;
        try
        {
            returnValue = Boolean.valueOf(value);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * The value becomes text through getObjectToString and is then parsed, so an Integer 5 gives 5
     * and a Double printed as "1.0E10" still parses.
     */
    public static final BigDecimal getObjectToBigDecimal(Object value)
    {
        if(value == null)
        {
            return(BigDecimal.ZERO);
        }
        String strReturn = getObjectToString(value);
        return getStringToBigDecimal(strReturn);
    }

    /**
     * Works for a Boolean or any object whose toString is "true" in any letter case.
     */
    public static final boolean getObjectToBoolean(Object value)
    {
        if(value == null)
        {
            return(false);
        }
        String strReturn = value.toString();
        return getStringToBoolean(strReturn);
    }

    /**
     * The value is parsed from its toString, so a Double 3.0 prints as "3.0", fails integer
     * parsing, and returns 0.
     */
    public static final int getObjectToInt(Object value)
    {
        if(value == null)
        {
            return(0);
        }
        String strReturn = value.toString();
        return getStringToInt(strReturn);
    }

    /**
     * As with the int version, a decimal such as a Float 2.0 prints with a fraction and yields 0.
     */
    public static final long getObjectToLong(Object value)
    {
        if(value == null)
        {
            return(0);
        }
        String strReturn = value.toString();
        return getStringToLong(strReturn);
    }

    /**
     * Any numeric object prints as parseable text, so an Integer 7 gives 7.0.
     */
    public static final double getObjectToDouble(Object value)
    {
        if(value == null)
        {
            return(0);
        }
        String strReturn = value.toString();
        return getStringToDouble(strReturn);
    }

    public static final float getObjectToFloat(Object value)
    {
        if(value == null)
        {
            return(0.0f);
        }
        String strReturn = value.toString();
        return getStringToFloat(strReturn);
    }

    /**
     * Null returns null instead of the text "null" that String.valueOf(Object) would give.
     */
    public static final String getObjectToString(Object value)
    {
        if(value == null)
        {
            return(null);
        }
        return String.valueOf(value);
    }

    /**
     * 전문데이터에서 지정된 데이터를 추출한다.
     * @param data
     * @param nStartIndex
     * @param nDataLen
     * @return
     */
    public static final byte[] getBytes(byte[] data, int nStartIndex, int nDataLen)
    {
        // A null array or a length below 1 returns null.
        if(data == null || nDataLen < 1)
        {
            return(null);
        }
        // The end index is exclusive. With a 10-byte array, start 4 and length 6 end exactly at 10
        // and succeed, while length 7 returns null. The start must be non-negative, since only the
        // upper end is checked.
        int nEndIndex = nStartIndex + nDataLen;
        if(data.length < nEndIndex)
        {
            return(null);
        }
        byte[] returnData = new byte[nDataLen];
        int i = 0;
        for (int index = nStartIndex; index < nEndIndex; index++)
        {
            // Each byte is copied with its value unchanged into a new array of nDataLen bytes.
            returnData[i++] = (byte)(data[index] & 0xFF);
        }
        return(returnData);
    }

    /**
     * 16진수문자열을 Int형으로 변환한다.
     * @param data 16진수문자열
     * @return
     */
    public static final int getInt(String data)
    {
        // Null or empty text returns 0 without parsing.
        if(data == null || data.length()  < 1)
        {
            return(0);
        }
        int result = 0;
        try
        {
            // Parses base 16, so "1A" gives 26. A value above 0x7FFFFFFF such as "FFFFFFFF"
            // overflows and returns 0, while a leading '-' is accepted.
            result = Integer.parseInt(data, 16);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
            return(result);
        }
        return(result);
    }

    /**
     * 지정된 위치부터 nSize바이트를 빅엔디안 int값으로 변환한다.
     * @param data
     * @param nIndex
     * @param nSize
     * @return
     */
    public static final int getInt(byte[] data, int nIndex, int nSize)
    {
        // Returns -1 on bad arguments, which is also what four 0xFF bytes decode to.
        if(data == null || nSize < 1)
        {
            return(-1);
        }
        int nEndIndex = nIndex + nSize;
        if(data.length < nEndIndex)
        {
            return(-1);
        }
        int ret = 0;
        for (int i = 0; i < nSize; i++)
        {
            // Big-endian accumulation: {0x01, 0x02} gives 0x0102 = 258. The shift is skipped after
            // the last byte, and with nSize above 4 only the last four bytes remain in the int.
            ret |= data[nIndex++] & 0xFF;
            if (i < nSize - 1)
            {
                ret <<= 8;
            }
        }
        return ret;
    }

    /**
     * 지정된 문자열중 필요한 부분만 분리해낸다.
     * @param strData
     * @param nStartIndex
     * @param nDataLen
     * @return
     */
    public static final String getString(String strData, int nStartIndex, int nDataLen)
    {
        // Null text or a length below 1 returns null; for example ("ABCDEF", 2, 3) gives "CDE".
        if(strData == null || nDataLen < 1)
        {
            return(null);
        }
        int nEndIndex = nStartIndex + nDataLen;
        // The range is checked only at its upper end, and a negative start is caught as
        // StringIndexOutOfBoundsException below.
        if(strData.length() < nEndIndex)
        {
            return(null);
        }
        String strReturn = null;
        try
        {
            strReturn = strData.substring(nStartIndex, nEndIndex);
        }
        catch (StringIndexOutOfBoundsException e)
        {
            e.printStackTrace();
            return(null);
        }
        return(strReturn);
    }

    /**
     * byte값들을 16진수형태의 문자열로 변환한다.
     * @param data
     * @param nStartIndex
     * @param nDataLen
     * @return
     */
    public static final String getHexString(byte[] data, int nStartIndex, int nDataLen)
    {
        // Null, a length below 1, or a range past the array end returns null.
        if(data == null || nDataLen < 1)
        {
            return(null);
        }
        int nEndIndex = nStartIndex + nDataLen;
        if(data.length < nEndIndex)
        {
            return(null);
        }
        StringBuilder strReturn = new StringBuilder();
        for (int n = nStartIndex; n < nEndIndex; n++)
        {
            // Uppercase with two digits per byte, so {0x0A, 0xFF} gives "0AFF", unlike the
            // lowercase getHexString(byte[]).
            strReturn.append(String.format("%02X", (data[n] & 0xFF)));
        }
        return(strReturn.toString());
    }

    /**
     * byte값을 hex값문자열로 변환한다.
     * @param data
     * @return
     */
    public static String getHexString(byte[] data)
    {
        // A null or empty array returns null, and getEncryptAES128 relies on this to report
        // failure.
        if(data == null || data.length < 1)
        {
            return(null);
        }
        StringBuffer buf = new StringBuffer(data.length * 2);
        for(int i=0; i < data.length; i++)
        {
            // Prefixing "0" and keeping the last two characters pads single digits: 0x0a gives
            // "0a" and 0xff gives "ff", always in lowercase.
            String strHex = "0" + Integer.toHexString( data[i] & 0xff );
            buf.append(strHex.substring( strHex.length() - 2 ));
        }
        return buf.toString();
    }

    /**
     * int값을 16진수
     * Hex형식문자열로 변환한다.
     * @param value
     * @return
     */
    public static final String getHexString(int value)
    {
        String result = null;
        try
        {
            // Only the low 16 bits are printed, so 0x12345 gives "0x2345" and -1 gives "0xFFFF".
            result = String.format("0x%04X", value & 0xFFFF);
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        return(result);
    }

    public static final int swap16(int value)
    {
        value = (value & 0xFFFF);
        // Swaps the two bytes of the low 16 bits. For 0x1234, (0x123400 | 0x12) & 0xFFFF gives
        // 0x3412.
        return (value << 8 | value >> 8) & 0xFFFF;
    }

    public static final long swap32(long value)
    {
        // The input is first cut to 32 bits so it can be handled as an unsigned value inside a
        // long.
        value = (value & 0xFFFFFFFFL);
        // Reverses the four bytes: 0x12345678 gives 0x78563412. The int mask 0xFF000000
        // sign-extends, but the input was already cut to 32 bits, so only the top byte is kept.
        return ((value & 0x000000FF) << 24 | 0x00000000| (value & 0xFF000000) >> 24
                | (value & 0x0000FF00) <<  8 | (value & 0x00FF0000) >>  8) & 0xFFFFFFFFL;
    }

    public static final String getTimezone()
    {
        String strReturn = null;
        // Returns the ID of the device's default zone.
        TimeZone timeZone = TimeZone.getDefault();
        if(timeZone != null)
        {
            strReturn = timeZone.getID();
        }
        return(strReturn);
    }

    /**
     * GMT시간대값을 구한다.
     * @return
     */
    public static final String getGmtCode()
    {
        String strReturn = null;
        // The calendar's zone does not affect the output. The "Z" formatter uses the default zone,
        // so the text is that zone's current offset, such as "GMT+0900" for a zone nine hours
        // ahead, including any daylight-saving shift in effect.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(GMT_TIMEZONE_HEADER), Locale.getDefault());
        if(cal != null)
        {
            Date currentLocalTime = cal.getTime();
            DateFormat date = new SimpleDateFormat("Z");
            strReturn = GMT_TIMEZONE_HEADER + date.format(currentLocalTime);
        }
        return(strReturn);
    }

    /**
     * 시스템시간값(Date)을 구한다.
     * @return
     */
    public static final Date getDate()
    {
        // The current instant; the new Date() fallback guards a null calendar time.
        Date returnData = null;
        Calendar calendar = Calendar.getInstance();
        if(calendar != null)
        {
            returnData = calendar.getTime();
        }
        if(returnData == null)
        {
            returnData = new Date();
        }
        return(returnData);
    }

    /**
     * 현재 시간값(long)을 구한다.
     * @return
     */
    public static final long getSystemTime()
    {
        // Epoch milliseconds of the current instant.
        long returnData = 0;
        Date date = getDate();
        if(date != null)
        {
            returnData = date.getTime();
        }
        return(returnData);
    }
    /**
     * yyyy-MM-dd HH:mm:ss 형식의 시간값을 시간값(long)으로 구한다.
     * @return
     */
    public static final long getSystemTime(String value)
    {
        // Parsing uses the default zone and is lenient. A null or date-only value returns 0,
        // trailing text such as ".123" is ignored, and month 13 rolls into the next year.
        SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN);
        Date date = null;
        long returnData = 0;
        try
        {
            date = formatter.parse(value);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        if(date != null)
        {
            returnData = date.getTime();
        }
        return(returnData);
    }

    /**
     * 현재 시간을 문자열값으로 바꾸어 구한다.
     * @return
     */
    public static final String getSystemTimeString()
    {
        // The current epoch milliseconds written as decimal text.
        long systemTime = getSystemTime();
        return(getLongToString(systemTime));
    }

    /**
     * yyyy-MM-dd HH:mm:ss 시간값을 구한다.
     * @return
     */
    public static final String getCurrentDateTime()
    {
        String strReturn = null;
        Date currentTime = getDate();
        try
        {
            SimpleDateFormat formatter;
            // Formats with the class-load locale in DEFAULT_LOCALE.
            formatter = new SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN, DEFAULT_LOCALE);
            strReturn = formatter.format(currentTime);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return(strReturn);
    }

    /**
     * 밀리초까지 포함된 현재 시간값을 구한다.
     * @return
     */
    public static final String getCurrentDateTimeForMilli()
    {
        String strReturn = null;
        Date currentTime = getDate();
        try
        {
            SimpleDateFormat formatter;
            // Adds three millisecond digits after a dot to the full pattern.
            formatter = new SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN_MILLI, DEFAULT_LOCALE);
            strReturn = formatter.format(currentTime);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return(strReturn);
    }

    /**
     * 현재시간값을 지정된 형식으로 구한다.
     * @param pattern
     * @return
     */
    public static final String getCurrentDateTime(String pattern)
    {
        String strReturn = null;
        // A null pattern returns null. A pattern with an unknown letter throws
        // IllegalArgumentException in the constructor, which is caught and also returns null.
        if(pattern == null)
        {
            return(strReturn);
        }
        Date currentTime = getDate();
        try
        {
            SimpleDateFormat formatter;
            formatter = new SimpleDateFormat(pattern, DEFAULT_LOCALE);
            strReturn = formatter.format(currentTime);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return(strReturn);
    }

    /**
     * 다음날자를 구한다.
     * @param currentTime
     * @return
     */
    public static final String getNextDateTime(String currentTime)
    {
        String strReturn = null;
        try
        {
            // Parses a full timestamp, adds one calendar day and formats it back with the same
            // pattern. The Calendar carries month and year rollover, so the last day of a month
            // moves to the first of the next. Null or unparseable input returns null.
            SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN);
            Calendar cal = Calendar.getInstance();

            Date date = formatter.parse(currentTime);
            cal.setTime(date);
            cal.add(Calendar.DATE, 1);

            Date tommorow = cal.getTime();
            strReturn = formatter.format(tommorow);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return(strReturn);
    }

    /**
     * Formats epoch milliseconds in the default zone.
     */
    public static final String getDateTime(long time)
    {
        String strReturn = null;
        Date date = new Date(time);
        try
        {
            DateFormat format = new SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN);
            strReturn = format.format(date);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return(strReturn);
    }

    /**
     * Formats epoch milliseconds in the default zone, keeping the milliseconds.
     */
    public static final String getDateTimeMilli(long time)
    {
        String strReturn = null;
        Date date = new Date(time);
        try
        {
            DateFormat format = new SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN_MILLI);
            strReturn = format.format(date);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return(strReturn);
    }

    /**
     * A null date returns null.
     */
    public static final String getDateTime(Date date)
    {
        if(date == null)
        {
            return(null);
        }
        String strReturn = null;
        try
        {
            DateFormat format = new SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN);
            strReturn = format.format(date);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return(strReturn);
    }

    /**
     * 시간차값을 구한다.
     * @param dateTime
     * @param mills 시간차
     * @return
     */
    public static final String getDateTime(String dateTime, long mills)
    {
        // Shifts a full timestamp by mills, which may be negative. With 3600000, a time of
        // 23:30:00 becomes 00:30:00 on the following day. Null or unparseable input returns null.
        if(dateTime == null)
        {
            return(null);
        }
        String strReturn = null;
        SimpleDateFormat original = null, convert = null;
        try
        {
            original = new SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN);
            convert = new SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if(original != null && convert != null)
        {
            try
            {
                Date date = original.parse(dateTime);
                long time = date.getTime();
                time += mills;
                date.setTime(time);
                strReturn = convert.format(date);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return(strReturn);
    }

    public static final String getYesterDayDate()
    {
        String strReturn = null;
        Calendar calendar = Calendar.getInstance();
        Date currentTime = null;
        if(calendar != null)
        {
            // Moves back one calendar day from now, so month and year boundaries roll over
            // correctly.
            calendar.add(Calendar.DATE, -1);
            currentTime = calendar.getTime();
        }
        SimpleDateFormat formatter = null;
        try
        {
            // The formatter is built only when a time exists; otherwise the early return below
            // gives null.
            if(currentTime != null)
            {
                formatter = new SimpleDateFormat(DEFAULT_DATE_FORMAT, DEFAULT_LOCALE);
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        if(formatter == null)
        {
            return(strReturn);
        }
        try
        {
            strReturn = formatter.format(currentTime);
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        return(strReturn);
    }

    /**
     * yyyy-MM-dd 시간값을 구한다.
     * @return
     */
    public static final String getCurrentDate()
    {
        String strReturn = null;
        // Takes the current instant from getCurrentSystemDate and formats only its date part.
        Date currentTime = getCurrentSystemDate();
        SimpleDateFormat formatter = null;
        try
        {
            if(currentTime != null)
            {
                formatter = new SimpleDateFormat(DEFAULT_DATE_FORMAT, DEFAULT_LOCALE);
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        if(formatter == null)
        {
            return(strReturn);
        }
        try
        {
            strReturn = formatter.format(currentTime);
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        return(strReturn);
    }

    /**
     * 현재년도를 구한다.
     * @return
     */
    public static final int getCurrentYear()
    {
        String strReturn = null;
        Date currentTime = getCurrentSystemDate();
        SimpleDateFormat formatter = null;
        try
        {
            if(currentTime != null)
            {
                // The year comes from formatting the date-only pattern and keeping its first four
                // characters, then parsing them as an int.
                formatter = new SimpleDateFormat(DEFAULT_DATE_FORMAT, DEFAULT_LOCALE);
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        if(formatter == null)
        {
            // When no formatter exists strReturn is still null, so getYearFromDateTime passes null
            // through and getStringToInt turns it into 0.
            return(getStringToInt(getYearFromDateTime(strReturn)));
        }
        try
        {
            strReturn = formatter.format(currentTime);
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        return(getStringToInt(getYearFromDateTime(strReturn)));
    }

    /**
     * yyyy-MM-dd HH:mm:ss구성된 시간값에서 년도만 구한다.
     * @param dateTime
     * @return
     */
    public static final String getYearFromDateTime(String dateTime)
    {
        // Text shorter than four characters, such as "99", is returned unchanged, and so is null.
        // Longer text keeps its first four characters, with no check that they are digits.
        if(dateTime == null || dateTime.length()  < 4)
        {
            return(dateTime);
        }
        String strReturn = null;
        try
        {
            if(dateTime.length() > 4)
            {
                dateTime = dateTime.substring(0, 4);
            }
        }
        catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
            return(strReturn);
        }
        strReturn = dateTime;
        return(strReturn);
    }

    /**
     * yyyy-MM-dd HH:mm:ss형태의 시간값에서 yyyy-MM형태의 월간값을 구한다.
     * @param value
     * @return
     */
    public static final String getMonthlyFileName(String value)
    {
        // Values shorter than 10 characters are returned unchanged. A 10-character date with no
        // time fails to parse against the full pattern and returns null.
        if(value == null || value.length()  < 10)
        {
            return(value);
        }

        SimpleDateFormat formatter_src = new SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN);
        SimpleDateFormat formatter_dst = new SimpleDateFormat("yyyy-MM");
        String strReturn = null;
        try
        {
            strReturn = formatter_dst.format(formatter_src.parse(value));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return(strReturn);
    }

    /**
     * yyyy-MM-dd HH:mm:ss형태의 시간값에서 yyyy-MM-dd형태의 날자값을 구한다.(날자만 구한다.)
     * @param value "2019-11-12 00:20:33"
     * @return "2019-11-12"
     */
    public static final String getDateForDay(String value)
    {
        // Cuts the first 10 characters by position without parsing; shorter or null input is
        // returned as is.
        if(value == null || value.length() < 10)
        {
            return(value);
        }

        String strReturn = null;
        try
        {
            strReturn = value.substring(0, 10);
        }
        catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
            return(value);
        }
        return(strReturn);
    }

    /**
     * yyyy-MM-dd HH:mm:ss형태의 시간값에서 HH:mm:ss형태의 시간값을 구한다.(시간부분만 구한다.)
     * @param value "2019-11-12 23:45:22"
     * @return "23:45:22"
     */
    public static final String getTimeFromDateTime(String value)
    {
        // Values shorter than six characters are returned unchanged. Otherwise the result is
        // everything after the first space, or the whole string when there is no space; a trailing
        // space yields "".
        if(value == null || value.length()  < 6)
        {
            return(value);
        }
        String strReturn = null;
        int nSpacePos = value.indexOf(" ");
        if(nSpacePos >= 0)
        {
            try
            {
                value = value.substring(nSpacePos + 1);
            }
            catch (IndexOutOfBoundsException e)
            {
                e.printStackTrace();
                return(strReturn);
            }
        }
        strReturn = value;
        return(strReturn);
    }

    /**
     * 지정된 시간값에 대한 파일명을 구한다.
     * 시간값은 yyyy-MM-dd HH:mm:ss 형식이여야 한다.
     * @param time
     * @return
     */
    public static final String getDateTimeForFileName(String time)
    {
        // Parses a full timestamp and rewrites it in the underscore filename pattern; null or
        // unparseable input returns null.
        if(time == null)
        {
            return(null);
        }
        String strReturn = null;
        SimpleDateFormat formatter_src = null, formatter_dst = null;
        try
        {
            formatter_src = new SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN);
            formatter_dst = new SimpleDateFormat(DEFAULT_DATE_FILENAME_FORMAT);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if(formatter_src != null && formatter_dst != null)
        {
            try
            {
                strReturn = formatter_dst.format(formatter_src.parse(time));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return(strReturn);
    }

    /**
     * 지정된 시간값에 대한 파일명을 구한다.
     * 시간값은 yyyy-MM-dd HH:mm:ss 형식이여야 한다.
     * @param time
     * @return
     */
    public static final String getDateTimeForFileName2(String time)
    {
        // Same parsing as getDateTimeForFileName, but the output keeps only the eight date digits.
        if(time == null)
        {
            return(null);
        }
        String strReturn = null;
        SimpleDateFormat formatter_src = null, formatter_dst = null;
        try
        {
            formatter_src = new SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN);
            formatter_dst = new SimpleDateFormat(DEFAULT_DATE_TIME_DAY_PATTERN);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if(formatter_src != null && formatter_dst != null)
        {
            try
            {
                strReturn = formatter_dst.format(formatter_src.parse(time));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return(strReturn);
    }

    /**
     * datetime값에서 year-month-day형식의 값을 구한다.
     * @param datetime
     * @return
     */
    public static final String getBirthDayFromDateTime(String datetime)
    {
        // Keeps the first 10 characters by position; shorter or null input is returned unchanged.
        if(datetime == null || datetime.length()  < 10)
        {
            return(datetime);
        }
        //2020-04-08 07:12:53
        String strValue = datetime.substring(0, 10);
        return(strValue);
    }

    /**
     * 날자값(YYYY-MM-DD)에
     * " 00:00:00"값을 붙여서 <YYYY-MM-DD hh:mm:ss>값을 구한다.
     * @return
     */
    public static final String getDateTimeFromBirthDay(String birthday)
    {
        // Input shorter than 2 returns null. Input of 2 to 9 characters passes through
        // getBirthDayFromDateTime untouched, so "abc" becomes "abc 00:00:00". A full timestamp is
        // first cut to its date, so its time is replaced by midnight.
        if(birthday == null || birthday.length() < 2)
        {
            return(null);
        }
        String strValue = getBirthDayFromDateTime(birthday);
        strValue += " ";
        strValue += "00:00:00";
        return(strValue);
    }

    /**
     * 데이터파일의 날자값을 구한다.(yyyyMMddHHmmss) 형태
     * @return
     */
    public static final String getDataFileDateFormat(long time)
    {
        // Epoch milliseconds formatted as 14 digits in the default zone.
        String strReturn = null;
        Date date = new Date(time);
        try
        {
            DateFormat format = new SimpleDateFormat(DATA_FILE_DATE_FORMAT);
            strReturn = format.format(date);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return(strReturn);
    }

    /**
     * 8문자임의순서대로 구성된 문자열을 구한다.
     * @return
     */
    public static final String getRandomCode()
    {
        // For each of 8 positions, a coin flip picks either an uppercase letter (65 plus 0..25,
        // 'A' to 'Z') or a digit appended as its decimal text. Letters and digits each take half
        // the draws, so each letter appears with probability 1/52 and each digit with 1/20.
        Random rd = new Random();
        StringBuilder strbuf = new StringBuilder();
        for (int i = 0; i < 8; i++)
        {
            if (rd.nextBoolean())
            {
                strbuf.append((char)(rd.nextInt(26) + 65));
            }
            else
            {
                strbuf.append((rd.nextInt(10)));
            }
        }
        return(strbuf.toString());
    }

    /**
     * 지정된 갯수개에 해당한 임의순서용문자열을 만든다.
     * @return
     */
    public static final String getRandomCode(int len)
    {
        // A length below 1 returns null; otherwise characters are drawn the same way as in the
        // 8-character version.
        if(len < 1)
        {
            return(null);
        }
        Random rd = new Random();
        StringBuilder strbuf = new StringBuilder();
        for (int i = 0; i < len; i++)
        {
            if (rd.nextBoolean())
            {
                strbuf.append((char)(rd.nextInt(26) + 65));
            }
            else
            {
                strbuf.append((rd.nextInt(10)));
            }
        }
        return(strbuf.toString());
    }

    /**
     * 시스템시간(Date)값을 구한다.
     * 해당 시간정보에는 년, 월, 일, 시, 분. 초 값들이 다 포함된다.
     * @return
     */
    public static final Date getCurrentSystemDate()
    {
        // Same result as getDate: the current instant, with a new Date() fallback.
        Date returnData = null;
        Calendar calendar = Calendar.getInstance();
        if(calendar != null)
        {
            returnData = calendar.getTime();
        }
        if(returnData == null)
        {
            returnData = new Date();
        }
        return(returnData);
    }

    /**
     * 해당 날자값(yyyy-MM-dd HH:mm:ss)을 시간(long)값으로 환산한다.
     * @return
     */
    public static final long getDateTimeToLong(String time)
    {
        // Same as getSystemTime(String): lenient parsing in the default zone, returning 0 for null
        // or unparseable input.
        SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN);
        Date date = null;
        long returnData = 0;
        try
        {
            date = formatter.parse(time);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        if(date != null)
        {
            returnData = date.getTime();
        }
        return(returnData);
    }

    /**
     * 지정된 시간값에 대한 파일명을 구한다.
     * 시간값은 yyyy-MM-dd HH:mm:ss 형식이여야 한다.
     * @param time
     * @return
     */
    public static final String getCurrentDateTimeForFileName(String time)
    {
        // Gives the same result as getDateTimeForFileName for the same input.
        if(time == null)
        {
            return(null);
        }
        String strReturn = null;
        SimpleDateFormat formatter_src = null, formatter_dst = null;
        try
        {
            formatter_src = new SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN);
            formatter_dst = new SimpleDateFormat(DEFAULT_DATE_FILENAME_FORMAT);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if(formatter_src != null && formatter_dst != null)
        {
            try
            {
                strReturn = formatter_dst.format(formatter_src.parse(time));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return(strReturn);
    }

    /**
     * 지정된 시간값에 대한 yyyyMMdd형태의 날자값을 구한다.
     * 시간값은 yyyy-MM-dd HH:mm:ss 형식이여야 한다.
     * @param time
     * @return
     */
    public static final String getDateTimeForDay(String time)
    {
        // Gives the same result as getDateTimeForFileName2 for the same input.
        if(time == null)
        {
            return(null);
        }
        String strReturn = null;
        SimpleDateFormat formatter_src = null, formatter_dst = null;
        try
        {
            formatter_src = new SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN);
            formatter_dst = new SimpleDateFormat(DEFAULT_DATE_TIME_DAY_PATTERN);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if(formatter_src != null && formatter_dst != null)
        {
            try
            {
                strReturn = formatter_dst.format(formatter_src.parse(time));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return(strReturn);
    }

    /**
     * 지정된길이의 byte배렬값을 찾는다.
     * @param context
     * @param nIndex
     * @param nLength
     * @return
     */
    public static final int getBytesToInt(byte[] context, int nIndex, int nLength)
    {
        // Big-endian decoding like getInt(byte[], int, int). With four bytes and a top byte of
        // 0x80 or more the result is negative, so {0xFF, 0xFF, 0xFF, 0xFF} returns -1, the same as
        // the error value.
        if(context == null || nLength < 1)
        {
            return(-1);
        }
        int nEndIndex = nIndex + nLength;
        if(context.length < nEndIndex)
        {
            return(-1);
        }
        int ret = 0;
        for (int i = 0; i < nLength; i++)
        {
            ret |= context[nIndex++] & 0xFF;
            if (i < nLength - 1)
            {
                ret <<= 8;
            }
        }
        return ret;
    }

    /**
     * 지정된길이의 byte배렬값을 찾는다.
     * @param context
     * @param nIndex
     * @param nLength
     * @return
     */
    public static final long getBytesToLong(byte[] context, int nIndex, int nLength)
    {
        // Big-endian decoding into a long, for up to 8 meaningful bytes. For example {0x01, 0x00,
        // 0x00, 0x00, 0x00} gives 0x0100000000 = 4294967296; bad arguments return -1.
        if(context == null || nLength < 1)
        {
            return(-1);
        }
        int nEndIndex = nIndex + nLength;
        if(context.length < nEndIndex)
        {
            return(-1);
        }
        long ret = 0;
        for (int i = 0; i < nLength; i++)
        {
            ret |= (long) (context[nIndex++] & 0xFF);
            if (i < nLength - 1)
            {
                ret <<= 8;
            }
        }
        return ret;
    }

    /**
     * 지정된길이만큼 문자열의 원하는 부분만 빼낸다.
     * @param value
     * @param nStartIndex
     * @param nOutLength
     * @return
     */
    public static final String getCutCenterString(String value, int nStartIndex, int nOutLength)
    {
        // Removes nOutLength characters starting at nStartIndex and joins the rest: ("ABCDEFG", 2,
        // 3) gives "AB" + "FG" = "ABFG". Null text, or text shorter than nOutLength, returns null.
        if(value == null || value.length() < nOutLength)
        {
            return(null);
        }
        String strStart = "", strEnd = "";
        int length = value.length();
        if(nStartIndex != 0)
        {
            try
            {
                strStart = value.substring(0, nStartIndex);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        try
        {
            // If start plus length runs past the end, substring throws and strEnd stays "", so
            // ("ABCDE", 3, 3) returns just "ABC".
            strEnd = value.substring(nStartIndex + nOutLength, length);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return(strStart + strEnd);
    }

    /**
     * val값을 1바이트개행대입기억크기로 변환한다.
     * @param val
     * @return
     */
    public static final byte[] getIntTo1Bytes(int val)
    {
        byte[] data = new byte[1];
        // Only the low 8 bits survive, so 300 becomes 44.
        data[0] = (byte) (val & 0xFF);
        return(data);
    }

    /**
     * val값을 2바이트개행대입기억크기로 변환한다.
     * @param val
     * @return
     */
    public static final byte[] getIntTo2Bytes(int val)
    {
        int index = 0;
        byte[] data = new byte[2];
        // Big-endian: 0x1234 gives {0x12, 0x34}, and bits above 16 are dropped.
        data[index++] = (byte) ((val >>> 8) & 0xFF);
        data[index++] = (byte) (val & 0xFF);
        return(data);
    }

    /**
     * val값을 4바이트개행대입기억크기로 변환한다.
     * @param val
     * @return
     */
    public static final byte[] getIntTo4Bytes(int val)
    {
        int index = 0;
        byte[] data = new byte[4];
        // Four big-endian bytes, the inverse of getInt(data, 0, 4). Using >> rather than >>> for
        // the third byte gives the same bits once masked with 0xFF.
        data[index++] = (byte) ((val >>> 24) & 0xFF);
        data[index++] = (byte) ((val >>> 16) & 0xFF);
        data[index++] = (byte) ((val >> 8) & 0xFF);
        data[index++] = (byte) (val & 0xFF);
        return(data);
    }

    /**
     * byte값들을 16진수형태의 문자열로 변환한다.
     * @param data
     * @return
     */
    public static final String getBytesToHexString(byte[] data)
    {
        // The array must be non-null, since there is no guard. An empty array gives "", and bytes
        // print as uppercase pairs.
        StringBuilder strReturn = new StringBuilder();
        for (int n = 0; n < data.length; n++)
        {
            strReturn.append(String.format("%02X", (data[n] & 0xFF)));
        }
        return(strReturn.toString());
    }

    /**
     * Formats epoch milliseconds in the default zone, like getDateTime(long) but without exception
     * handling.
     */
    public static final String getDate(long milliSeconds)
    {
        SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);

        return formatter.format(calendar.getTime());
    }

    /**
     * yyyy-MM-dd HH:mm:ss 형식의 시간값을 밀리초시간값으로 구한다.
     * 해당 시간정보에는 년, 월, 일, 시, 분. 초 값들이 다 포함된다.
     * @return
     */
    public static final long getMillisecondsTime(String value)
    {
        // Null and empty text return 0 before parsing. Only ParseException is caught, which also
        // yields 0.
        if(value == null)
        {
            return(0);
        }
        else if(value.isEmpty() == true)
        {
            return(0);
        }
        SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN);
        long returnData = 0;
        try
        {
            Date date = formatter.parse(value);
            returnData = date.getTime();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return(returnData);
    }

    /**
     * GMT타임존값을 구한다.(GMT+0900 형식)
     * @return
     */
    public static final String getGMTTimeZone()
    {
        String strReturn = null;
        // Same offset text as getGmtCode, with DEFAULT_GMT_TIMEZONE as the fallback when no value
        // was computed.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        if(cal != null)
        {
            Date currentLocalTime = cal.getTime();
            DateFormat date = new SimpleDateFormat("Z");
            strReturn = "GMT" + date.format(currentLocalTime);
        }
        if(strReturn == null)
        {
            strReturn = DEFAULT_GMT_TIMEZONE;
        }
        return(strReturn);
    }

    public static final long getCurrentSystemTime()
    {
        // Equivalent to System.currentTimeMillis().
        Date date =new Date();
        return(date.getTime());
    }

    public static final int getDiffOfDate(String strFromDate, String strToDate)
    {
        SimpleDateFormat formatter;
        Date fromDate = null;
        Date toDate = null;
        // 86,400,000 milliseconds per day.
        long unit = 24 * 60 * 60 * 1000;
        int nDiff = 0;
        try
        {
            formatter = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
            fromDate = formatter.parse(strFromDate);
            toDate = formatter.parse(strToDate);
            // Whole days from the first date to the second, truncated toward zero: consecutive
            // dates give 1, and reversed they give -1. Only ParseException is caught, so a null
            // argument makes parse throw a NullPointerException that reaches the caller.
            nDiff = (int)((toDate.getTime() - fromDate.getTime()) / unit);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return(nDiff);
    }

    public static final String getCurrentDayString()
    {
        String strDay = null;
        long unNow = System.currentTimeMillis();
        Date currentDate = new Date(unNow);
        try
        {
            // Today's date in the date-only pattern, using the current default locale.
            SimpleDateFormat simpledateFormat = new SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.getDefault());
            strDay = simpledateFormat.format(currentDate);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return(strDay);
    }

    public static final String getCurrentTimeString()
    {
        String strTime = null;
        long unNow = System.currentTimeMillis();
        Date currentDate = new Date(unNow);
        try
        {
            // Current hour and minute in 24-hour form.
            SimpleDateFormat simpledateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            strTime = simpledateFormat.format(currentDate);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return(strTime);
    }

    /**
     * Null or unparseable input returns null. Otherwise the date is shifted by nIndex calendar
     * days, negative for the past, and formatted back as a date; lenient parsing rolls an
     * impossible day such as the 30th of February into March.
     */
    public static final String getSelectDateIndex(String strDate, int nIndex)
    {
        if(strDate == null)
        {
            return(null);
        }
        Date date = new Date();
        SimpleDateFormat fmt = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
        try
        {
            date = fmt.parse(strDate);
        }
        catch(ParseException e)
        {
            return(null);
        }

        SimpleDateFormat resultFormat = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, nIndex);
        return(resultFormat.format(calendar.getTime()));
    }

    public static final String getCurrentDateString()
    {
        String strDate = null;
        long unNow = System.currentTimeMillis();
        Date currentDate = new Date(unNow);
        try
        {
            // The current instant in the full pattern.
            SimpleDateFormat simpledateFormat = new SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN, Locale.getDefault());
            strDate = simpledateFormat.format(currentDate);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return(strDate);
    }

    public static final String getStartDateString(long unTime)
    {
        String strDate = null;
        // Zero means "now"; any other value is taken as epoch milliseconds.
        if(unTime == 0)
        {
            Date date = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            try
            {
                // The "00" in the pattern is literal text, so after adding one minute the seconds
                // are always written as zero. Both 14:22:33 and 14:22:00 give 14:23:00, the start
                // of the next minute.
                SimpleDateFormat simpledateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00", Locale.getDefault());
                cal.add(Calendar.MINUTE, 1);
                strDate = simpledateFormat.format(cal.getTime());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            SimpleDateFormat simpledateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(unTime);
            cal.add(Calendar.MINUTE, 1);
            strDate = simpledateFormat.format(cal.getTime());
        }
        return(strDate);
    }

    public static final int getStartWaitTime(String time)
    {
        // Null or text shorter than 10 characters returns 0, as does an unparseable value.
        if(time == null || time.length() < 10)
        {
            return(0);
        }
        int nWaitTime = 0;
        try
        {
            SimpleDateFormat formatter_src = new SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN);
            SimpleDateFormat formatter_dst = new SimpleDateFormat("ss");
            String strDest = formatter_dst.format(formatter_src.parse(time));
            int nSecond = Integer.parseInt(strDest);
            // The number of seconds left to the next whole minute: a time of 14:22:33 gives 60 -
            // 33 = 27, which lands on the minute getStartDateString returns for the same instant.
            // At exactly :00 the result is 60, not 0.
            nWaitTime = 60 - nSecond;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return(nWaitTime);
    }

    public static final String getCurrentDateString(long unTime)
    {
        String strDate = null;
        Date currentDate = new Date(unTime);
        try
        {
            // Epoch milliseconds formatted in the full pattern with the current default locale.
            SimpleDateFormat simpledateFormat = new SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN, Locale.getDefault());
            strDate = simpledateFormat.format(currentDate);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return(strDate);
    }

    /**
     * Values shorter than 10 characters come back unchanged. A value of at least 10 characters
     * without a time part fails to parse and returns null.
     */
    public static final String getDateToYearMonthDay(String time)
    {
        if(time == null || time.length() < 10)
        {
            return(time);
        }

        SimpleDateFormat formatter_src = new SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN);
        SimpleDateFormat formatter_dst = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
        String strReturn = null;
        try
        {
            strReturn = formatter_dst.format(formatter_src.parse(time));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return(strReturn);

    }

    /**
     * Returns the hour and minute of a full timestamp, with the same length and parse rules as
     * getDateToYearMonthDay.
     */
    public static final String getDateToTime(String time)
    {
        if(time == null || time.length() < 10)
        {
            return(time);
        }

        SimpleDateFormat formatter_src = new SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN);
        SimpleDateFormat formatter_dst = new SimpleDateFormat("HH:mm");
        String strReturn = null;
        try
        {
            strReturn = formatter_dst.format(formatter_src.parse(time));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return(strReturn);
    }

    /**
     * Two-digit hour, so a time of 07:05:00 gives "07".
     */
    public static final String getDateTimeToHour(String time)
    {
        if(time == null || time.length() < 10)
        {
            return(time);
        }

        SimpleDateFormat formatter_src = new SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN);
        SimpleDateFormat formatter_dst = new SimpleDateFormat("HH");
        String strReturn = null;
        try
        {
            strReturn = formatter_dst.format(formatter_src.parse(time));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return(strReturn);
    }

    /**
     * Two-digit minute of a full timestamp; unparseable input gives null.
     */
    public static final String getDateTimeToMinute(String time)
    {
        if(time == null || time.length() < 10)
        {
            return(time);
        }

        SimpleDateFormat formatter_src = new SimpleDateFormat(DEFAULT_DATE_TIME_PATTERN);
        SimpleDateFormat formatter_dst = new SimpleDateFormat("mm");
        String strReturn = null;
        try
        {
            strReturn = formatter_dst.format(formatter_src.parse(time));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return(strReturn);
    }

    /**
     * Either argument being null returns false.
     */
    public static final boolean isDateTimeGap(String lastTime, String currentTime)
    {
        if(lastTime == null || currentTime == null)
        {
            return(false);
        }

        boolean isGap = true;
        long lastDate = 0;
        long currentDate = 0;
        try
        {
            // Parsing stops after the minutes, so inputs with seconds still parse and the seconds
            // are ignored.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date lastData = formatter.parse(lastTime);
            Date currentData = formatter.parse(currentTime);
            if(lastData == null || currentData == null)
            {
                return(false);
            }
            currentDate = currentData.getTime();
            lastDate = lastData.getTime();
        }
        catch(IllegalArgumentException e)
        {
            e.printStackTrace();
            return(false);
        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
            return(false);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            return(false);
        }
        // True when currentTime falls in the same minute as lastTime or later, and false when it
        // is earlier. For example, 10:05:59 and 10:05:01 on the same day compare equal and give
        // true.
        long unDiffMis = currentDate - lastDate;
        if(unDiffMis >= 0)
        {
            isGap = true;
        }
        else
        {
            isGap = false;
        }
        return(isGap);
    }

    // 파일명 오름차순으로 정렬한다.
    public static final File[] getSortNameFileList(File[] files)
    {
        // Sorts the caller's array in place and returns that same array. String.compareTo is
        // case-sensitive and lexicographic, so "B.txt" sorts before "a.txt" and "file10" before
        // "file2". A null array makes Arrays.sort throw.
        Arrays.sort(files, new Comparator<Object>()
        {
            @Override
            public final int compare(Object a, Object b)
            {
                return (((File)a).getName()+"").compareTo(((File)b).getName()+"");
            }
        });
        return(files);
    }

    public static String getElapsedTime(long mills)
    {
        int sec, min, hour, day;
        long time = mills;
        // Splits the milliseconds into seconds, minutes, hours and whole days by repeated
        // division. For example, 90061000 gives 1 day, 1 hour, 1 minute and 1 second, which prints
        // as "1d 01:01:01".
        long millis = time % 1000;
        time = time / 1000;
        sec = (int) (time % 60);
        time = time / 60;
        min = (int) (time % 60);
        time = time / 60;
        hour = (int) (time % 24);
        time = time / 24;
        day = (int) time;

        String strTime = "";
        // The day part appears only when at least one full day has passed; the hours wrap at 24.
        if (day > 0)
        {
            strTime += day + "d ";
        }
        strTime += String.format(Locale.getDefault(), "%02d:", hour);
        strTime += String.format(Locale.getDefault(), "%02d:%02d", min, sec);
        return(strTime);
    }

    public static final void threadSleep(long mills)
    {
        try
        {
            // When interrupted, sleep throws and this method returns early and normally. A
            // negative mills makes sleep throw IllegalArgumentException, which is also caught.
            Thread.sleep(mills);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 바이트로부터 문자열 값얻기
     * @param value
     * @param nOffset
     * @param nLength
     * @return
     */
    public static final String getBytesToString(byte[] value, int nOffset, int nLength)
    {
        if(value == null)
        {
            return(null);
        }
        // The range is checked before the length, so an out-of-range request is logged as an index
        // error even if its length is also invalid.
        if(value.length < (nLength + nOffset))
        {
            LibDebug.e(TAG, "getBytesToString() index invalid... [size:" + value.length + "] [offset:" + nOffset + "] [length:" + nLength + "]");
            return(null);
        }
        if(nLength < 1)
        {
            LibDebug.e(TAG, "getBytesToString() length invalid... [size:" + value.length + "] [offset:" + nOffset + "] [length:" + nLength + "]");
            return(null);
        }
        String strReturn = null;
        // The loop copies the whole input array into temp byte by byte, with each value unchanged.
        byte[] temp = new byte[value.length];
        for(int i = 0; i < value.length; i ++)
        {
            temp[i] = (byte) value[i];
        }
        byte[] data = new byte[nLength];
        // Adapter.arraycopy is called with temp from nOffset as the source and data from 0 as the
        // target, for nLength bytes.
        Adapter.arraycopy(temp, nOffset, data, 0, nLength);
        try
        {
            // The bytes are decoded as UTF-8, so {0x41, 0x42} gives "AB"; byte sequences that are
            // not valid UTF-8 decode to replacement characters.
            strReturn = new String(data, CHAR_SET_UTF_8);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return(strReturn);
        }
        return(strReturn);
    }

    /**
     * 날자값을 DORTC시간값(byte)형태로 변환한다.
     * @param strTime "2019-11-02 14:22:33" 형식
     * @return
     */
    public static final byte[] getDateTimeToDoRTC(String strTime)
    {
        byte[] returnData = null;
        if(strTime == null)
        {
            return(returnData);
        }
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        try
        {
            // Fields are cut by fixed position from the full timestamp layout, while the second is
            // taken from after the last colon. All parsing happens before any write, so a bad
            // field leaves the stream empty.
            int nYear = Integer.parseInt(strTime.substring(0, 4)), nMonth = Integer.parseInt(strTime.substring(5, 7));
            int nDay = Integer.parseInt(strTime.substring(8, 10)), nHour = Integer.parseInt(strTime.substring(11, 13));
            int nMinute = Integer.parseInt(strTime.substring(14, 16)), nSecond = Integer.parseInt(strTime.substring(strTime.lastIndexOf(":") + 1));

            // The year goes out as two bytes, low byte first, so year 0x07E3 is written as E3 07.
            // It is followed by month, day, hour, minute and second as one byte each, 7 bytes in
            // total.
            bao.write(new byte[] {(byte)(nYear & 0xff), (byte)((nYear >> 8) & 0xff) });
            bao.write(getIntTo1Bytes(nMonth));
            bao.write(getIntTo1Bytes(nDay));
            bao.write(getIntTo1Bytes(nHour));
            bao.write(getIntTo1Bytes(nMinute));
            bao.write(getIntTo1Bytes(nSecond));

            returnData = bao.toByteArray();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // An empty stream means parsing failed before anything was written, and null is returned.
        if(bao.size() <= 0)
        {
            return(null);
        }
        returnData = bao.toByteArray();
        return(returnData);
    }
}
