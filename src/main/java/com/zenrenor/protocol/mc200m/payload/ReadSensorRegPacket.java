/*
 * Decodes a sensor-register reply. make walks type-length-value records and sets the type before
 * the value, so setData can pick a branch. setData keeps a sensor ID and a register address,
 * taking each only from a 2-byte value. Any other size or type is skipped, which leaves sensorID
 * at 0 and regAddr null.
 */
package com.zenrenor.protocol.mc200m.payload;

import androidx.annotation.NonNull;

import com.zenrenor.common.LibDebug;
import com.zenrenor.common.TypeCoercion;
import com.zenrenor.protocol.mc200m.obj.DataType;

public class ReadSensorRegPacket {

	private static final String TAG = "ReadSensorRegPacket";

	public ReadSensorRegPacket() {
	}

    public void deInit() {

    }

	public int type = 0;

	public int sensorID = 0;
	/**
	 * Stays null until a RegAddr record of exactly two bytes arrives.
	 */
	public String regAddr = null;

	public void setType(int type) {
		this.type = type;
	}

	public void setDataLength(int dataLength) {
		// NOP
	}

	public void setData(byte[] data) {
		if(data == null) {
			return;
		}

		switch (this.type) {
			case DataType.SensorID: {
				if (data.length == 2) {
					this.sensorID = TypeCoercion.swap16(TypeCoercion.getBytesToInt(data, 0, 2));
				}
			}
			break;
			case DataType.RegAddr: {
				if(data.length == 2) {
					// Both bytes are turned into a string by getBytesToString rather than into a
					// number.
					this.regAddr = TypeCoercion.getBytesToString(data, 0, 2);
				}
			}
			break;
		}
	}

	public int getSensorID() {
		return this.sensorID;
	}

	public String getRegAddr() {
		return this.regAddr;
	}

	public static final ReadSensorRegPacket make(byte[] data) {
		if(data == null)
			return null;

		ReadSensorRegPacket packet = new ReadSensorRegPacket();

		int remaining = 0;
		// Each pass reads a 1-byte type and a 2-byte length, then slices that many value bytes and
		// moves past them.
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
		tPacket = tPacket + "       => "+"parse data type["+"ReadSensorRegPacket"+"]\n";
		tPacket = tPacket + "       =>            "+"sensorID["+this.sensorID+"]\n";
		// The register line is added only once regAddr has been set.
		if (regAddr != null) {
			tPacket = tPacket + "       =>            " + "Version[" + this.regAddr + "]\n";
		}
		tPacket = tPacket + "===============================================";

		return tPacket;
	}

}
