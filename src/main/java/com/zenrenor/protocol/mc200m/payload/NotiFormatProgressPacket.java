/*
 * Reads a progress notification. make walks type-length-value records, and setData keeps a
 * one-byte percentage from a Percent record whose value has the size
 * DataType.DATA_TYPE_PERCENT_SIZE. Records of any other type or size are skipped, so percent keeps
 * its last value, or 0 if none matched.
 */
package com.zenrenor.protocol.mc200m.payload;

import androidx.annotation.NonNull;

import com.zenrenor.common.LibDebug;
import com.zenrenor.common.TypeCoercion;
import com.zenrenor.protocol.mc200m.obj.DataType;

public class NotiFormatProgressPacket {

	private static final String TAG = "NotiFormatProgressPacket";

	public NotiFormatProgressPacket() {
	}

    public void deInit() {

    }

	public int type = 0;

	public int percent = 0;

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

		// Type and size must both match; a later matching record overwrites an earlier one.
		if(this.type == DataType.Percent && data.length == DataType.DATA_TYPE_PERCENT_SIZE) {
			this.percent = TypeCoercion.getBytesToInt(data, 0, 1);
		}

	}

	public int getPercent() {
		return this.percent;
	}

	public static final NotiFormatProgressPacket make(byte[] data) {
		if(data == null)
			return null;

		NotiFormatProgressPacket packet = new NotiFormatProgressPacket();

		int remaining = 0;
		// Each pass consumes a 1-byte type, a 2-byte length and the value, so a record with zero
		// length still advances 3 bytes.
		while (remaining < data.length) {
			packet.setType(TypeCoercion.getBytesToInt(data, remaining, 1));
			remaining += 1;

			int dataLength = TypeCoercion.swap16(TypeCoercion.getBytesToInt(data, remaining, 2));
			packet.setDataLength(dataLength);
			remaining  += 2;

			packet.setData(TypeCoercion.getBytes(data, remaining, dataLength));
			remaining  += dataLength;
		}

		// Logs the decoded result at error level on every call.
		LibDebug.e(TAG, packet.toString());
		return packet;
	}

	@Override
	@NonNull
	public String toString() {
		String tPacket = "";

		tPacket = tPacket + "===============================================\n";
		tPacket = tPacket + "       => "+"parse data type["+"NotiFormatProgressPacket"+"]\n";
		tPacket = tPacket + "       =>            "+"Percent["+this.percent+"]\n";
		tPacket = tPacket + "===============================================";

		return tPacket;
	}

}
