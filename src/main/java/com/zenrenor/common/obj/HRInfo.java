/*
 * Holds one heart-rate reading together with its sequence number, system time, battery value and
 * lead status, all public fields with plain getters and setters. The SerializedName keys fix the
 * JSON names Gson uses for each field. Expose marks every field, so a Gson built to exclude fields
 * without that annotation still reads and writes all five.
 */
package com.zenrenor.common.obj;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HRInfo {
    @SerializedName("hr")
    @Expose
    public int hr = 0;                         // 심박수

    @SerializedName("seqNo")
    @Expose
    public long seqNo = 0;                  // Sequence Number

    @SerializedName("systemTime")
    @Expose
    public long systemTime = 0L;            // 시스템 시간

    @SerializedName("batteryInfo")
    @Expose
    public long batteryInfo = 0L;           // 배터리 정보

    @SerializedName("leadStatus")
    @Expose
    public boolean leadStatus = false;    // Lead OFF/ON 상태

    @Override
    public String toString() {
        // Builds a one-line summary of all five fields in declaration order, e.g. HRInfo{hr=72,
        // seqNo=5, systemTime=0, batteryInfo=0, leadStatus=false} for a fresh object with hr set
        // to 72 and seqNo to 5.
        StringBuilder hrInfoAsString = new StringBuilder().append("HRInfo{")
                .append("hr=")
                .append(hr)
                .append(", seqNo=")
                .append(seqNo)
                .append(", systemTime=")
                .append(systemTime)
                .append(", batteryInfo=")
                .append(batteryInfo)
                .append(", leadStatus=")
                .append(leadStatus)
                .append('}');

        return hrInfoAsString.toString();
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public int getHr() {
        return hr;
    }

    public long getSeqNo() {
        return seqNo;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public void setSeqNo(long seqNo) {
        this.seqNo = seqNo;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }

    public long getBatteryInfo() {
        return batteryInfo;
    }

    public void setBatteryInfo(long batteryInfo) {
        this.batteryInfo = batteryInfo;
    }

    public boolean getLeadStatus() {
        return leadStatus;
    }

    public void setLeadStatus(boolean leadStatus) {
        this.leadStatus = leadStatus;
    }
}
