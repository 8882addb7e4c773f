/*
 * Receives MC200MFrame objects through two callbacks, one for regular frames and one for report
 * frames.
 */
package com.zenrenor.protocol.mc200m;

public interface IMC200MProtocolListener {
    public void onMC200MMakeFrame(MC200MFrame frame);
    public void onMC200MReportMakeFrame(MC200MFrame frame);
}
