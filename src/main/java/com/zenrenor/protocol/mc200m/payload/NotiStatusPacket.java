/*
 * Reads a status notification. make walks type-length-value records, and setData keeps the battery
 * value only from a Battery record whose value has the size DataType.DATA_TYPE_BATTERY_SIZE. Any
 * other record is ignored, so battery stays at its last value, or 0 if none matched. The result is
 * logged before it is returned.
 */
package com.zenrenor.protocol.mc200m.payload;

import androidx.annotation.NonNull;

import com.zenrenor.common.LibDebug;
import com.zenrenor.common.TypeCoercion;
import com.zenrenor.protocol.mc200m.obj.DataType;

public class NotiStatusPacket {

	private static final String TAG = "NotiStatusPacket";

	public NotiStatusPacket() {
	}

    public void deInit() {

    }

	public int type = 0;

	public int battery = 0;

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Ignored; the value slice already carries its own length.
	 */
	public void setDataLength(int dataLength) {
		// NOP
	}

	public void setData(byte[] data) {
		if(data == null) {
			return;
		}

		if(this.type == DataType.Battery && data.length == DataType.DATA_TYPE_BATTERY_SIZE) {
			// Reads two bytes from offset 0 and passes them through swap16.
			this.battery = TypeCoercion.swap16(TypeCoercion.getBytesToInt(data, 0, 2));
		}

	}

	public int getBattery() {
		return this.battery;
	}

	public static final NotiStatusPacket make(byte[] data) {
		if(data == null)
			return null;

		NotiStatusPacket packet = new NotiStatusPacket();

		int remaining = 0;
		// Each pass consumes 3 header bytes plus the value length.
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
		tPacket = tPacket + "       => "+"parse data type["+"NotiStatusPacket"+"]\n";
		tPacket = tPacket + "       =>            "+"Battery["+this.battery+"]\n";
		tPacket = tPacket + "===============================================";

		return tPacket;
	}

}
