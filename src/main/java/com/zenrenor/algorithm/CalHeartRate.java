/*
 * Wraps a native heart-rate library: the library is loaded once for the class, an algorithm handle
 * is created on demand from the app's assets, ECG samples are passed to it, and the last integer
 * result is kept. Construction marks the algorithm as not initialised. readyHRAlgorithm must run
 * before hrCalc so that the value passed to runHRCalc is the one returned by initHRCalc. deInit
 * resets the stored heart rate and then passes the handle to deInitHRCalc.
 */
package com.zenrenor.algorithm;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

/**
 * Utility for HeartRate Calculation
 *
 */
public class CalHeartRate {
    private static final String TAG = CalHeartRate.class.getSimpleName();
    static {
        // Runs when the class is first initialised, so the native methods can be bound; if the
        // library cannot be found, class initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("SeersHRCalcLib");
    }
    private Context mContext = null;
    private native long initHRCalc(AssetManager assetManager, boolean isDebugSave);
    private native int runHRCalc(long algoHndl, float[] ecgroi, int max_len);
    private native void deInitHRCalc(long algoHndl);
    public final static long HR_ALGORITHM_INIT_SUCC = 0;
    public final static long HR_ALGORITHM_INIT_FAIL = 1;

    private int heartRate = 0;
    /**
     * Holds HR_ALGORITHM_INIT_FAIL until initialisation, then whatever initHRCalc returned;
     * runHRCalc and deInitHRCalc receive this value unchanged.
     */
    private long hrAlgoInit = 0;

    //###################################################
    //
    // Constructor
    //
    //###################################################
    public CalHeartRate(Context context) throws IOException {
        setHeartRate(0);
        setContext(context);
        setHRAlgoInit(HR_ALGORITHM_INIT_FAIL);
    }

    public void deInit() {
        clear();
        onDeInitHRAlgorithm();
    }

    public void clear() {
        setHeartRate(0);
    }

    //###################################################
    //
    // Context
    //
    //###################################################
    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    //###################################################
    //
    // HR Algorithm
    //
    //###################################################
    public void setHRAlgoInit(long hrAlgoInit) {
        this.hrAlgoInit = hrAlgoInit;
    }
    public long getHRAlgoInit() {
        return this.hrAlgoInit;
    }
    public void readyHRAlgorithm() {
        // Initialises only while the stored value equals HR_ALGORITHM_INIT_FAIL (1), so repeated
        // calls after any other result do not create another handle.
        if ( getHRAlgoInit() == HR_ALGORITHM_INIT_FAIL ) {
            onInitHRAlgorithm();
        }
    }
    private void onInitHRAlgorithm() {
        // Assets come from the application context rather than the given context, and debug saving
        // is always passed as false.
        AssetManager assetManager = mContext.getApplicationContext().getAssets();
        if( null != assetManager ) {
            long result = initHRCalc(assetManager, false);
            setHRAlgoInit(result);
        }
    }
    private void onDeInitHRAlgorithm() {
        deInitHRCalc(getHRAlgoInit());
    }

    //###################################################
    //
    // Function
    //
    //###################################################
    public synchronized boolean hrCalc(List<BigDecimal> ecgRaw) throws IOException {
        // Null or empty input returns false and leaves the previous heart rate in place.
        if ( (null == ecgRaw) || (1 > ecgRaw.size()) ) {
            return false;
        }
        // Each BigDecimal is narrowed to float, so digits beyond float precision are rounded away
        // before the native call.
        float[] ecgroi_arr = new float[ecgRaw.size()];
        for (int i = 0; i <  ecgRaw.size(); i++){
            ecgroi_arr[i] = ecgRaw.get(i).floatValue();
        }
        // The native result overwrites the previous heart rate as is; once input is non-empty the
        // method returns true whatever value comes back.
        int hr = runHRCalc(getHRAlgoInit(), ecgroi_arr, ecgRaw.size());
        setHeartRate(hr);
        return true;
    }

    //###################################################
    //
    // HeartRate
    //
    //###################################################
    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

}
