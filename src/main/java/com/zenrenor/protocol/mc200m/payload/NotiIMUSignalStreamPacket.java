/*
 * Decodes an IMU stream notification. make walks type-length-value records and stores each
 * record's type and length before calling setData. setData uses the type to pick the decoder and
 * the stored length to decide whether samples follow the 11-byte stream header. Samples go to
 * MAccelData or MGyroData according to the source ID. Header fields and sample objects persist
 * across records and are overwritten by later ones.
 */
package com.zenrenor.protocol.mc200m.payload;

import androidx.annotation.NonNull;

import com.zenrenor.common.TypeCoercion;
import com.zenrenor.protocol.mc200m.obj.DataType;
import com.zenrenor.protocol.mc200m.obj.SourceID;
import com.zenrenor.protocol.mc200m.data.MAccelData;
import com.zenrenor.protocol.mc200m.data.MGyroData;

public class NotiIMUSignalStreamPacket {

	public NotiIMUSignalStreamPacket() { }

	public void deInit() {
		data = null;

	}

	public int type = 0;
	public int dataLength = 0;
	/**
	 * Value bytes of the last record handed to setData.
	 */
	public byte[] data = null;

	public int sourceID = 0;
	public int samplingRate = 0;
	public int chNo = 0;
	public int seqNo = 0;
	public int samplingNo = 0;
	public int samplingBit = 0;

	public MAccelData accelData = null;
	public MGyroData gyroData = null;

	public void setData(byte[] data) {
		if(data == null) {
			return;
		}

		this.data = data;

		int bytesOffset = 0;

		// Only StreamX records are decoded; other types leave every field unchanged.
		switch (this.type) {
			case DataType.StreamX: { // stream header followed by samples
				// Same header layout as the bio stream: source ID, sampling rate, channel, 4-byte
				// sequence number, sample count and bit width, 11 bytes in total, read with no
				// size check.
				this.sourceID = TypeCoercion.swap16(TypeCoercion.getBytesToInt(this.data, bytesOffset, 2));
				bytesOffset += 2;
				this.samplingRate = TypeCoercion.swap16(TypeCoercion.getBytesToInt(this.data, bytesOffset, 2));
				bytesOffset += 2;
				this.chNo = TypeCoercion.getBytesToInt(this.data, bytesOffset, 1);
				bytesOffset += 1;
				this.seqNo = (int) TypeCoercion.swap32(TypeCoercion.getBytesToLong(this.data, bytesOffset, 4));
				bytesOffset += 4;
				this.samplingNo = TypeCoercion.getBytesToInt(this.data, bytesOffset, 1);
				bytesOffset += 1;
				this.samplingBit = TypeCoercion.getBytesToInt(this.data, bytesOffset, 1);
				bytesOffset += 1;

				// The guard checks the length stored by setDataLength, so that setter must run
				// first; a stored length of 11 or less means the record is header only. The
				// samples are the bytes after the header, for example 9 of a 20-byte value.
				if(this.dataLength - bytesOffset > 0) {
					// Source IDs other than ACCEL and GYRO decode no samples.
					switch (this.sourceID) {
						case SourceID.ACCEL:
							this.setAccelData(MAccelData.make(this.type, this.dataLength, TypeCoercion.getBytes(this.data, bytesOffset, this.data.length - bytesOffset)));
							break;

						case SourceID.GYRO:
							this.setGyroData(MGyroData.make(this.type, this.dataLength, TypeCoercion.getBytes(this.data, bytesOffset, this.data.length - bytesOffset)));
							break;

					}
				}

			}
			break;
		}

	}

	public void setAccelData(MAccelData accelData) {
		this.accelData = accelData;
	}

	public void setGyroData(MGyroData gyroData) {
		this.gyroData = gyroData;
	}

	/**
	 * Also used by make to slice and skip the value, and by setData to decide whether samples are
	 * present.
	 */
	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSourceID() {
		return sourceID;
	}

	public int getSamplingBit() {
		return samplingBit;
	}

	public int getSamplingNo() {
		return samplingNo;
	}

	public int getSamplingRate() {
		return samplingRate;
	}

	public int getChNo() {
		return chNo;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public MAccelData getAccelData() {
		return accelData;
	}

	public MGyroData getGyroData() {
		return gyroData;
	}

	public static final NotiIMUSignalStreamPacket make(byte[] data) {
		if(data == null) return null;

		NotiIMUSignalStreamPacket packet = new NotiIMUSignalStreamPacket();

		int remaining = 0;
		while (remaining < data.length) {
			packet.setType(TypeCoercion.getBytesToInt(data, remaining, 1));
			remaining += 1;

			packet.setDataLength(TypeCoercion.swap16(TypeCoercion.getBytesToInt(data, remaining, 2)));
			remaining  += 2;

			packet.setData(TypeCoercion.getBytes(data, remaining, packet.dataLength));
			remaining  += packet.dataLength;
		}

		return packet;
	}

	@Override
	@NonNull
	public String toString() {
		String tPacket = "";

		tPacket = tPacket + "===============================================\n";
		tPacket = tPacket + "       => "+"parse data type["+"NotiIMUSignalStreamPacket"+"]\n";
		// Prints only the class label; no decoded fields are included.
		tPacket = tPacket + "===============================================";

		return tPacket;
	}

}
