package com.zenrenor.protocol.mc200m.crc;

import androidx.annotation.NonNull;

/**
 * Bitwise CRC-16 over a byte range; the result always fits in 16 bits.
 */
public class CRC16_CCITT {

	/******************************************************************************
	 * @breif : Function for making CRC16-CCITT using {@link CRC16_CCITT}. </br>
	 * */
	public static int makeCRC16_CCITT(byte[] bytes) {
		int polynomial = 0x1021;
		int init = 0xffff;
		int result;

		// Runs over the whole array with the CRC-16/CCITT-FALSE parameters; a null array throws at
		// bytes.length.
		result = CRC(polynomial, init, bytes, 0, bytes.length, false, false, 0x0000);

		return result;
	}

	/******************************************************************************
	 * <p>
	 * CRC16-CCITT
	 * <hr>
	 * <li>WIDTH=16
	 * <li>POLY=0x1021
	 * <li>INIT=0xFFFF
	 * <li>REFIN=false
	 * <li>REFOUT=false
	 * <li>XOROUT=0x0000
	 * <li>CHECK=0x29B1
	 * <li>residue=0x0000
	 * <li>name="CRC-16/CCITT-FALSE"
	 * </p>
	 *
	 * <table bgcolor="#C4C4C4" border="1">
	 * <tr>
	 * <td>modulo addition</td>
	 * <td>modulo addition with no carry =&gt; XOR operator (1+1=0) on bit-scale.
	 * looks like: (010100) xor (111011) = (101111)</td>
	 * </tr>
	 * <tr>
	 * <td>register width</td>
	 * <td>in predetermined case we have 16-bit register (short) to process poly,
	 * data, crc etc.</td>
	 * </tr>
	 * <tr>
	 * <td>poly</td>
	 * <td>W=16. its value may be 0x1021 (bit mask:0001.0000.0010.0001. bits[0,
	 * 5, 12]) . There must be MSB, but it is always 1 and therefore
	 * intentionally omitted here.</td>
	 * </tr>
	 * <tr>
	 * <td>init</td>
	 * <td>may be 0xFFFF</td>
	 * </tr>
	 * <tr>
	 * <td>refin</td>
	 * <td>need a reverse over input data bits. If REFIN is true, then each input
	 * byte have to be reversed before using.</td>
	 * </tr>
	 * <tr>
	 * <td>refout</td>
	 * <td>result register has to be reversed before xorout</td>
	 * </tr>
	 * <tr>
	 * <td>xorout</td>
	 * <td>may be 0x0000</td>
	 * </tr>
	 * </table>
	 *
	 * @param poly  0x1021
	 * @param init  0xFFFF
	 * @param bytes the original packet data
	 * @param start offset position
	 * @param len   length
	 * @param refIn TRUE / FALSE
	 * @param refOut TRUE / FALSE
	 * @param xorOut 0x0000
	 * @return CRC-16 check digits
	 * */
	public static int CRC(int poly, int init, @NonNull byte[] bytes,
						  int start, int len, boolean refIn, boolean refOut, int xorOut) {

		int crc = init;
		// A range that runs past the end of the array is cut at the last byte, not rejected.
		for (int i = start; i < start + len; ++i) {
			if (i >= bytes.length)
				break;

			byte b = bytes[i];
			for (int j = 0; j < 8; j++) {
				int inBt = refIn ? 8 - j - 1 : j;
				// With refIn false, j = 0 reads bit 7, so each byte is fed most significant bit
				// first.
				boolean bit = ((b >> (8 - inBt - 1)) & 1) == 1;
				// Bit 15 is read before the shift. Bits pushed above it stay in the int and are
				// dropped by the final mask.
				boolean c15 = ((crc >> 15 & 1) == 1);
				crc <<= 1;
				if (c15 ^ bit)
					crc ^= poly;
			}
		}

		if (refOut) {
			// Integer.reverse moves bit 15 to bit 16, so >>> 16 leaves only the low 16 bits,
			// reversed.
			return (Integer.reverse(crc) >>> 16) ^ xorOut;
		}

		crc = crc ^ xorOut;
		return crc & 0xffff;
	}
}
