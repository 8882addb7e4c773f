/*
 * Builds the debug directory path for the heart-rate algorithm inside the app-specific external
 * Downloads folder.
 */
package com.zenrenor.algorithm;

import android.content.Context;
import android.os.Environment;

/**
 * Cardiovascular Shared Application File Config
 */

public class CardioFileConfig {
    private static final String TAG = CardioFileConfig.class.getSimpleName();
    public static final String FILE_SEPARATOR = "/";

    public static final String getDebugHeartratePath(Context context) {
        // A null context returns null instead of a path; otherwise the result is the Downloads
        // files dir followed by /MC200M/HeartRateAlgo, and the directory itself is not created
        // here.
        if( null == context ) {
            return null;
        }
        StringBuilder strbDir = new StringBuilder();
        strbDir.append(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
        strbDir.append(FILE_SEPARATOR);
        strbDir.append("MC200M");
        strbDir.append(FILE_SEPARATOR);
        strbDir.append("HeartRateAlgo");

        return strbDir.toString();
    }
}
