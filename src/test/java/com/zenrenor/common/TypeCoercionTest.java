/*
 * Checks TypeCoercion's MD5 hex output from bytes and from a file, plus its string and date-time
 * cuts.
 */
package com.zenrenor.common;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TypeCoercionTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void md5SumKeepsTheLeadingZeroOfEveryByte() throws Exception {
        // the digest of "abc" holds the byte 0x01
        String digest = "900150983cd24fb0d6963f7d28e17f72";
        assertEquals(digest, TypeCoercion.getMd5Sum("abc".getBytes()));
        File file = dir.newFile("abc.txt");
        Files.write(file.toPath(), "abc".getBytes());
        // Hashing the file by path must give the same digest as hashing the same bytes in memory.
        assertEquals(digest, TypeCoercion.getMd5Sum(file.getPath()));
    }

    @Test
    public void stringAndDateTimeCutsTakeTheNamedPart() {
        // Three characters are removed from index 2: "abcdefgh" loses "cde" and leaves "abfgh".
        assertEquals("abfgh", TypeCoercion.getCutCenterString("abcdefgh", 2, 3));
        // Hour and minute are taken from "yyyy-MM-dd HH:mm:ss" text as two-digit strings.
        assertEquals("15", TypeCoercion.getDateTimeToHour("2026-12-16 15:31:00"));
        assertEquals("31", TypeCoercion.getDateTimeToMinute("2026-12-16 15:31:00"));
    }
}
