/*
 * Decodes a response payload made of back-to-back records, each a 1-byte type, a 2-byte length and
 * that many value bytes, into recording fields: sensor ID, measurement code, start time, duration
 * and time. make walks the records and calls setType before setData on each, because setData picks
 * its decoder from the stored type. Each record overwrites the field its type selects, so a
 * repeated type keeps the last value. Fields whose type never appears keep their defaults of 0 or
 * null.
 */
package com.zenrenor.protocol.mc200m.payload;

import androidx.annotation.NonNull;

import com.zenrenor.common.LibDebug;
import com.zenrenor.common.TypeCoercion;
import com.zenrenor.protocol.mc200m.obj.DataType;

public class GetRecordingInfoResPacket {

	private static final String TAG = "GetRecordingInfoResPacket";

	public GetRecordingInfoResPacket() { }

	/**
	 * Drops only the last raw value; the decoded fields are kept.
	 */
	public void deInit() { data = null; }

	public int type = 0;
	/**
	 * Holds the value bytes of the most recent record passed to setData, not the whole payload.
	 */
	public byte[] data = null;

	public int sensorID = 0;
	public String measurementCode = null;
	public String startTime = null;
	public int recDuration = 0;
	public int recTime = 0;

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Ignored here; make slices each value using the length it read itself.
	 */
	public void setDataLength(int dataLength) {
		// NOP
	}

	public void setData(byte[] data) {
		if(data == null) {
			return;
		}

		this.data = data;

		int bytesOffset = 0;

		// SensorID, RecDuration and RecTime are stored only when the value has exactly the
		// expected size (2, 4 and 4 bytes); otherwise the field keeps its previous value. Types
		// not listed are skipped.
		switch (this.type) {
		case DataType.SensorID: {
			if (data.length == 2) {
				this.sensorID = TypeCoercion.swap16(TypeCoercion.getBytesToInt(data, 0, 2));
				LibDebug.d(TAG, new StringBuilder("Recording Info setSensorID [").append(this.sensorID).append("]").toString());
			}
		}
		break;
		case DataType.MeasCode: {
				// The whole value, whatever its length, becomes the code string.
				this.measurementCode = TypeCoercion.getBytesToString(data, bytesOffset, data.length);
				LibDebug.d(TAG, new StringBuilder("Recording Info setMeasurementCode [").append(this.measurementCode).append("]").toString());
			}
		break;
		case DataType.StartTime: {
				// Seven bytes are read with no length check: a 2-byte year passed through swap16
				// at offset 0, then month, day, hour, minute and second, one byte each at offsets
				// 2 to 6.
				int nYear = TypeCoercion.getBytesToInt(this.data, 0, 2);
				nYear = TypeCoercion.swap16(nYear);
				int nMonth = TypeCoercion.getBytesToInt(this.data, 2, 1);
				int nDay = TypeCoercion.getBytesToInt(this.data, 3, 1);
				int nHour = TypeCoercion.getBytesToInt(this.data, 4, 1);
				int nMinute = TypeCoercion.getBytesToInt(this.data, 5, 1);
				int nSecond = TypeCoercion.getBytesToInt(this.data, 6, 1);

				// Zero-pads each part to a fixed width, so year 7, month 3, day 9, 8:05:01 prints
				// as 0007-03-09 08:05:01.
				this.startTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", nYear, nMonth, nDay, nHour, nMinute, nSecond);
				LibDebug.d(TAG, new StringBuilder("Recording Info setStartTime [").append(this.startTime).append("]").toString());
			}
		break;
		case DataType.RecDuration: {
				if (data.length == 4) {
					this.recDuration = (int) TypeCoercion.swap32(TypeCoercion.getBytesToLong(data, 0, 4));
					LibDebug.d(TAG, new StringBuilder("Recording Info setRecDuration [").append(this.recDuration).append("]").toString());
				}
			}
			break;
		case DataType.RECTime: {
				if (data.length == 4) {
					this.recTime = (int) TypeCoercion.swap32(TypeCoercion.getBytesToLong(data, 0, 4));
					LibDebug.d(TAG, new StringBuilder("Recording Info setRecTime [").append(this.recTime).append("]").toString());
				}
			}
			break;
		}
	}

	public String getMeasurementCode() { return this.measurementCode; }

	public String getStartTime() { return this.startTime; }

	public int getRecDuration() { return this.recDuration; }

	public int getRecTime() { return this.recTime; }

	public int getSensorID() { return this.sensorID; }

	public static final GetRecordingInfoResPacket make(byte[] data) {
		if(data == null)
			return null;

		// Logs the raw payload as hex at error level before parsing.
		LibDebug.e(TAG, new StringBuilder("GetRecordingInfoResPacket [").append(TypeCoercion.getHexString(data)).append("]").toString());
		GetRecordingInfoResPacket packet = new GetRecordingInfoResPacket();

		// remaining is the read offset, and each pass consumes 3 header bytes plus the value. One
		// record with a 2-byte value moves it 0, 1, 3, 5, so the loop ends on a 5-byte payload.
		int remaining = 0;
		while (remaining < data.length) {
			packet.setType(TypeCoercion.getBytesToInt(data, remaining, 1));
			remaining += 1;

			int dataLength = TypeCoercion.swap16(TypeCoercion.getBytesToInt(data, remaining, 2));
			packet.setDataLength(dataLength);
			remaining  += 2;

			packet.setData(TypeCoercion.getBytes(data, remaining, dataLength));
			remaining  += dataLength;
		}

		LibDebug.e(TAG, packet.toString());
		return packet;
	}

	@Override
	@NonNull
	public String toString() {
		String tPacket = "";

		tPacket = tPacket + "===============================================\n";
		tPacket = tPacket + "       => "+"parse data type["+"StartRecordingPacket"+"]\n";
		tPacket = tPacket + "       =>            "+"SensorID["+this.sensorID+"]\n";
		// Measurement code and start time are printed only once set; the numeric fields always
		// print and show 0 when absent.
		if(this.measurementCode != null) tPacket = tPacket + "       =>            "+"MeasurementCode["+this.measurementCode+"]\n";
		if(this.startTime != null) tPacket = tPacket + "       =>            "+"StartTime["+this.startTime+"]\n";
		tPacket = tPacket + "       =>            "+"RecDuration["+this.recDuration+"]\n";
		tPacket = tPacket + "       =>            "+"RecTime["+this.recTime+"]\n";
		tPacket = tPacket + "===============================================";

		return tPacket;
	}

}
