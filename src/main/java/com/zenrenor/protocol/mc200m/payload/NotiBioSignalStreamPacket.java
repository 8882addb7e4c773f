/*
 * Decodes a notification payload of type-length-value records carrying heart rate, activity,
 * event, or a stream block whose 11-byte header is followed by samples. make stores each record's
 * type and length before handing its value to setData, which relies on both: the type picks the
 * decoder and the length is forwarded to the sample decoders. Stream samples go to MBioZData or
 * ECGStreamData according to the source ID, and the ECG decoder also receives the arrival time and
 * the header's sequence number. The accessors for the value buffer and the record length are
 * synchronized on the instance.
 */
package com.zenrenor.protocol.mc200m.payload;

import androidx.annotation.NonNull;

import com.zenrenor.common.TypeCoercion;
import com.zenrenor.protocol.mc200m.obj.DataType;
import com.zenrenor.protocol.mc200m.obj.SourceID;
import com.zenrenor.protocol.mc200m.data.ECGStreamData;
import com.zenrenor.protocol.mc200m.data.MBioZData;

public class NotiBioSignalStreamPacket {

	public NotiBioSignalStreamPacket() {
	}

	public void deInit() {
		bioStreamData = null;
	}

	public int type = 0;
	public int bioStreamLength = 0;
	public byte[] bioStreamData = null;

	public long systemTime = 0;

	public int sourceID = 0;
	public int samplingRate = 0;
	public int chNo = 0;
	/**
	 * -1 means no stream header has been decoded; toString prints the sequence number only when it
	 * is 0 or more.
	 */
	public long seqNo = -1; // NA
	public int samplingNo = 0;
	public int samplingBit = 0;

	public int hr = 0;
	/**
	 * Activity and event start at -1 so toString can tell an unset value from a real 0.
	 */
	public int activity = -1;
	public int event = -1;

	public ECGStreamData ecgStreamData = null;
	public MBioZData bioZData = null;

	/**
	 * systemTime is stored even for records that decode nothing, so getSystemTime reflects the
	 * last setData call.
	 */
	public void setData(long systemTime, byte[] data) {
		if(data == null) {
			return;
		}

		this.setSystemTime(systemTime);
		this.setBioStreamData(data);

		int bytesOffset = 0;

		switch (this.type) {
		case DataType.HR: {
			// Heart rate is accepted only from a 2-byte value; any other size leaves hr unchanged.
			if(getBioStreamData() != null && getBioStreamData().length == 2) {
				this.hr = TypeCoercion.swap16(TypeCoercion.getBytesToInt(getBioStreamData(), 0, 2));
				if(this.hr >= 200) this.hr = 199; // cap at 199
			}
		}
		break;
		case DataType.ACT: {
			// Activity and event each need exactly one value byte.
			if(getBioStreamData() != null && getBioStreamData().length == 1) {
				this.activity = TypeCoercion.getBytesToInt(getBioStreamData(), 0, 1);
			}
		}
		break;
		case DataType.Event: {
			if(getBioStreamData() != null && getBioStreamData().length == 1) {
				this.event = TypeCoercion.getBytesToInt(getBioStreamData(), 0, 1);
			}
		}
		break;
		case DataType.StreamX: { // stream header followed by samples
			// Header layout is source ID (2 bytes) at 0, sampling rate (2) at 2, channel (1) at 4,
			// sequence number (4) at 5, sample count (1) at 9 and sample bit width (1) at 10,
			// which leaves bytesOffset at 11. Unlike the other types, there is no size check
			// before these reads.
			this.sourceID = TypeCoercion.swap16(TypeCoercion.getBytesToInt(getBioStreamData(), bytesOffset, 2));
			bytesOffset += 2;
			this.samplingRate = TypeCoercion.swap16(TypeCoercion.getBytesToInt(getBioStreamData(), bytesOffset, 2));
			bytesOffset += 2;
			this.chNo = TypeCoercion.getBytesToInt(getBioStreamData(), bytesOffset, 1);
			bytesOffset += 1;
			this.seqNo = TypeCoercion.swap32(TypeCoercion.getBytesToLong(getBioStreamData(), bytesOffset, 4));
			bytesOffset += 4;
			this.samplingNo = TypeCoercion.getBytesToInt(getBioStreamData(), bytesOffset, 1);
			bytesOffset += 1;
			this.samplingBit = TypeCoercion.getBytesToInt(getBioStreamData(), bytesOffset, 1);
			bytesOffset += 1;

			// Only BIOZ and ECG sources decode samples; any other source keeps just the header
			// fields and leaves both sample objects as they were.
			switch (this.sourceID) {
			case SourceID.BIOZ:
				// Everything after the header is sample data, so a 40-byte value gives 29 sample
				// bytes. The full record length, header included, is passed alongside.
				int bytesRemain = getBioStreamData().length - bytesOffset;
				setBioZData(MBioZData.make(this.type, getBioStreamLength(), TypeCoercion.getBytes(getBioStreamData(), bytesOffset, bytesRemain)));
				bytesOffset += bytesRemain;
				break;

			case SourceID.ECG:
				bytesRemain = getBioStreamData().length - bytesOffset;
				// Same split as BIOZ; the ECG decoder also gets the arrival time and the sequence
				// number parsed above.
				setECGStreamData(ECGStreamData.makeECGStreamData(getSystemTime(), getSeqNo(), getBioStreamLength(), TypeCoercion.getBytes(getBioStreamData(), bytesOffset, bytesRemain)));
				bytesOffset += bytesRemain;
				break;

			default:
				break;
			}
		}
		break;
		}
	}

	public void setECGStreamData(ECGStreamData data) { this.ecgStreamData = data; }

	public ECGStreamData getECGStreamData() { return this.ecgStreamData; }

	public void setBioZData(MBioZData data) { this.bioZData = data; }

	/**
	 * The value buffer and record length are read and written under the instance lock, unlike the
	 * decoded fields.
	 */
	public synchronized void setBioStreamData(byte[] bioStreamData) { this.bioStreamData = bioStreamData; }

	public synchronized byte[] getBioStreamData() { return this.bioStreamData; }

	public synchronized void setBioStreamLength(int bioStreamLength) { this.bioStreamLength = bioStreamLength; }

	public synchronized int getBioStreamLength() { return this.bioStreamLength; }

	public void setSystemTime(long systemTime) {
		this.systemTime = systemTime;
	}

	public long getSystemTime() {
		return systemTime;
	}

    public void setType(int type) {
		this.type = type;
	}

    public boolean isMatchCRC() {
        return false;
    }

    public long getSeqNo() {
		return seqNo;
	}

	public int getActivity() {
		return activity;
	}

	public int getChNo() {
		return chNo;
	}

	public int getEvent() {
		return event;
	}

	public int getHr() {
		return hr;
	}

	public int getSamplingRate() {
		return samplingRate;
	}

	public int getSourceID() {
		return sourceID;
	}

	public int getSamplingNo() {
		return samplingNo;
	}

	public int getSamplingBit() {
		return samplingBit;
	}

	public MBioZData getBioZData() {
		return this.bioZData;
	}

	public static final NotiBioSignalStreamPacket make(long systemTime, byte[] data) {
		if(data == null)
			return null;

		NotiBioSignalStreamPacket packet = new NotiBioSignalStreamPacket();

		int remaining = 0;
		while (remaining < data.length) {
			packet.setType(TypeCoercion.getBytesToInt(data, remaining, 1));
			remaining += 1;

			// The length must be stored before setData, which forwards it to the sample decoders.
			// It is also used below to slice the value and advance the offset.
			packet.setBioStreamLength(TypeCoercion.swap16(TypeCoercion.getBytesToInt(data, remaining, 2)));
			remaining += 2;

			packet.setData(systemTime, TypeCoercion.getBytes(data, remaining, packet.bioStreamLength));
			remaining  += packet.bioStreamLength;
		}

		return packet;
	}

	@Override
	@NonNull
	public String toString() {
		String tPacket = "";

		tPacket = tPacket + "===============================================\n";
		tPacket = tPacket + "       => "+"parse data type["+"NotiBioSignalStreamPacket"+"]\n";
		if(this.seqNo >= 0) tPacket = tPacket + "       =>            "+"Sequence Number["+this.seqNo+"]\n";
		// Each line appears only when its field has moved off its default; hr prints only when it
		// is above 0.
		if(this.hr > 0) tPacket = tPacket + "       =>            "+"HR["+this.hr+"]\n";
		if(this.activity >= 0) tPacket = tPacket + "       =>            "+"Activity["+this.activity+"]\n";
		if(this.event >= 0) tPacket = tPacket + "       =>            "+"Event["+this.event+"]\n";
		tPacket = tPacket + "===============================================";

		return tPacket;
	}

}
