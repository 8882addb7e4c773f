/*
 * Checks the data file saver's two outputs: raw ECG bytes appended to one file, and heart-rate CSV
 * rows with a running log index appended to another. The saver comes from getInstance, so each
 * test first sets the file names and index it relies on.
 */
package com.zenrenor.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenrenor.common.obj.HRInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LibDataFileSaveTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    private final LibDataFileSave save = LibDataFileSave.getInstance(RuntimeEnvironment.getApplication());

    private static HRInfo hrInfo() {
        HRInfo info = new HRInfo();
        info.setHr(72);
        info.setSeqNo(9);
        // The millisecond part 123 makes the row's date-time text carry milliseconds.
        info.setSystemTime(1_700_000_000_123L);
        return info;
    }

    @Test
    public void ecgDataIsAppendedToTheEcgFile() throws Exception {
        File ecg = new File(dir.getRoot(), "a.ecg");
        save.setEcgFileSaveName(ecg.getPath());
        // Two writes to the same name end up concatenated, so ECG data is appended rather than
        // overwritten.
        assertTrue(save.writeECGData(new byte[] {1, 2}));
        assertTrue(save.writeECGData(new byte[] {3}));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(ecg.toPath()));
    }

    @Test
    public void logDataWritesOneCsvRowAndAdvancesLogIdx() throws Exception {
        File log = new File(dir.getRoot(), "a.log");
        save.setLogFileSaveName(log.getPath());
        save.setLogIdx(7);
        assertTrue(save.writeLogData(hrInfo(), 2650, true));
        // Row columns: logIdx, the formatted time, seqNo, the 2650 argument, hr, then true written
        // as 1, ending in a newline.
        String row = "7," + TypeCoercion.getDateTimeMilli(1_700_000_000_123L) + ",9,2650,72,1\n";
        assertEquals(row, new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
        // A successful write moves logIdx from 7 to 8.
        assertEquals(8, save.getLogIdx());
    }

    @Test
    public void withNoFileNameNothingIsWritten() {
        // With null file names, both writes return false.
        save.setEcgFileSaveName(null);
        save.setLogFileSaveName(null);
        assertFalse(save.writeECGData(new byte[] {1}));
        assertFalse(save.writeLogData(hrInfo(), 2650, false));
    }

    @Test
    public void aFailedLogWriteKeepsLogIdx() {
        // The missing folder is not created here, so the write fails and logIdx stays at 3.
        save.setLogFileSaveName(new File(dir.getRoot(), "missing/a.log").getPath());
        save.setLogIdx(3);
        assertFalse(save.writeLogData(hrInfo(), 2650, false));
        assertEquals(3, save.getLogIdx());
    }
}
