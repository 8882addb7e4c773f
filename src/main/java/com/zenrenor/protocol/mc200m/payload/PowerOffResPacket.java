/*
 * Reads a power-off response. make walks type-length-value records, and setData stores a one-byte
 * error code from an ErrCode record whose value has the size DataType.DATA_TYPE_ERR_CODE_SIZE.
 * Other records leave errorCode untouched, so it reads 0 when no matching record arrived.
 */
package com.zenrenor.protocol.mc200m.payload;

import androidx.annotation.NonNull;

import com.zenrenor.common.LibDebug;
import com.zenrenor.common.TypeCoercion;
import com.zenrenor.protocol.mc200m.obj.DataType;

public class PowerOffResPacket {

	private static final String TAG = "PowerOffResPacket";

	public PowerOffResPacket() {
	}

    public void deInit() {

    }

	public int type = 0;

	public int errorCode = 0;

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

		// A later matching record overwrites the code from an earlier one.
		if(this.type == DataType.ErrCode && data.length == DataType.DATA_TYPE_ERR_CODE_SIZE) {
			this.errorCode = TypeCoercion.getBytesToInt(data, 0, 1);
		}
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	public static final PowerOffResPacket make(byte[] data) {
		if(data == null)
			return null;

		PowerOffResPacket packet = new PowerOffResPacket();

		int remaining = 0;
		// Each record advances the offset by 3 plus its value length; setType runs first because
		// setData tests the stored type.
		while (remaining < data.length) {
			packet.setType(TypeCoercion.getBytesToInt(data, remaining, 1));
			remaining += 1;

			int dataLength = TypeCoercion.swap16(TypeCoercion.getBytesToInt(data, remaining, 2));
			packet.setDataLength(dataLength);
			remaining  += 2;

			packet.setData(TypeCoercion.getBytes(data, remaining, dataLength));
			remaining  += dataLength;
		}

		// Logs the decoded packet at error level each time.
		LibDebug.e(TAG, packet.toString());
		return packet;
	}

	@Override
	@NonNull
	public String toString() {
		String tPacket = "";

		tPacket = tPacket + "===============================================\n";
		tPacket = tPacket + "       => "+"parse data type["+"PowerOffResPacket"+"]\n";
		tPacket = tPacket + "       =>            "+"ErrorCode["+this.errorCode+"]\n";
		tPacket = tPacket + "===============================================";

		return tPacket;
	}

}
