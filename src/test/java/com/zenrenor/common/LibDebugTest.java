/*
 * Checks that LibDebug.f appends formatted lines to the saver's log file once debug log writing is
 * turned on through the control.
 */
package com.zenrenor.common;

import static org.junit.Assert.assertTrue;

import com.zenrenor.control.MobiCAREMC200MControl;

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
public class LibDebugTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void fAppendsItsLineToTheLogFileInDebugFileMode() throws Exception {
        // A control is built with null listeners only to call setDebugLogWrite(true), which turns
        // on file output for LibDebug.f.
        new MobiCAREMC200MControl(RuntimeEnvironment.getApplication(), null, null).setDebugLogWrite(true);
        File log = new File(dir.getRoot(), "debug.log");
        // The log goes to the file name set on the saver that getInstance returns.
        LibDataFileSave.getInstance().setLogFileSaveName(log.getPath());
        LibDebug.f("Test", "first");
        LibDebug.f("Test", "second");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // Each line holds two date and time tokens, then DEBUG, the tag with a MobiCARE_ prefix
        // and the message. Lines appear in call order, each ending in a newline.
        assertTrue(text, text.matches("\\S+ \\S+ DEBUG MobiCARE_Test : first\n\\S+ \\S+ DEBUG MobiCARE_Test : second\n"));
    }
}
