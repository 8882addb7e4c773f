/*
 * Copies a run of elements from one array into another for byte, int and short arrays, each
 * overload doing the same checks and the same element-by-element copy. Each returns 1 after
 * copying and -1, with a LibDebug error log, when either array is null or the range does not fit.
 */
package com.zenrenor.common;

/**
 * Array간 복사 유틸리티 클래스
 * 
 */
public class Adapter {

	/**
	 * 수신된 Byte단위 데이터를 복사합니다.
	 * 주로, BLE수신후, 프레임을 조합하기위해 사용합니다.
	 * 
	 * @param src_array 복사할 대상
	 * @param src_position 복사할 시작위치
	 * @param dst_array 복사도착할 대상
	 * @param dst_position 복사할 도착위치
	 * @param length 복사길이 (Byte)
	 * 
	 * @return int
	 */
	public static final int arraycopy(byte[] src_array, int src_position, byte[] dst_array, int dst_position, int length) {
		// A null source or destination returns -1 before anything is written, so the destination
		// is left untouched.
		if(src_array == null) {
			LibDebug.e("Adapter", "arraycopy(), src is null... [src_position:"+src_position+"] [dst_position:"+dst_position+"] [length:"+length+"]");
			return -1;
		}
		if(dst_array == null) {
			LibDebug.e("Adapter", "arraycopy(), dst is null... [src_position:"+src_position+"] [dst_position:"+dst_position+"] [length:"+length+"]");
			return -1;
		}
		// Both arrays must have at least length elements left after their start positions. For
		// example, a source of length 10 with src_position 6 has 4 left, so length 5 returns -1. A
		// length of 0 passes, copies nothing and returns 1.
		if(((src_array.length - src_position) < length) || ((dst_array.length - dst_position) < length)) {
			LibDebug.e("Adapter", "arraycopy(), frame length error. [src_position:"+src_position+"] [dst_position:"+dst_position+"] [length:"+length+"]");
			return -1;
		}
		else {
			for(int i=0; i<length; i++) {
				dst_array[dst_position+i] = src_array[src_position+i];
				
			}
		}
		return 1;
	}
	
	
	/**
	 * Same checks and return values as the byte overload, applied to int arrays.
	 */
	public static final int arraycopy(int[] src_array, int src_position, int[] dst_array, int dst_position, int length) {
		if(src_array == null) {
			LibDebug.e("Adapter", "arraycopy(), src is null... [src_position:"+src_position+"] [dst_position:"+dst_position+"] [length:"+length+"]");
			return -1;
		}
		if(dst_array == null) {
			LibDebug.e("Adapter", "arraycopy(), dst is null... [src_position:"+src_position+"] [dst_position:"+dst_position+"] [length:"+length+"]");
			return -1;
		}
		if(((src_array.length - src_position) < length) || ((dst_array.length - dst_position) < length)) {
			LibDebug.e("Adapter", "arraycopy(), frame length error. [src_position:"+src_position+"] [dst_position:"+dst_position+"] [length:"+length+"]");
			return -1;
		}
		else {
			for(int i=0; i<length; i++) {
				dst_array[dst_position+i] = src_array[src_position+i];
			}
		}
		return 1;
	}
	
	/**
	 * Same checks and return values as the byte overload, applied to short arrays.
	 */
	public static final int arraycopy(short[] src_array, int src_position, short[] dst_array, int dst_position, int length) {
		if(src_array == null) {
			LibDebug.e("Adapter", "arraycopy(), src is null... [src_position:"+src_position+"] [dst_position:"+dst_position+"] [length:"+length+"]");
			return -1;
		}
		if(dst_array == null) {
			LibDebug.e("Adapter", "arraycopy(), dst is null... [src_position:"+src_position+"] [dst_position:"+dst_position+"] [length:"+length+"]");
			return -1;
		}
		if(((src_array.length - src_position) < length) || ((dst_array.length - dst_position) < length)) {
			LibDebug.e("Adapter", "arraycopy(), frame length error. [src_position:"+src_position+"] [dst_position:"+dst_position+"] [length:"+length+"]");
			return -1;
		}
		else {
			for(int i=0; i<length; i++) {
				dst_array[dst_position+i] = src_array[src_position+i];
			}
		}
		return 1;
	}
}
