/*
 * Packs and unpacks shorts and ints as little-endian bytes, lowest byte first.
 */
package com.draroren.network;

/**
 * Little-endian conversions for the NUGI packets.
 */
public class LGUtil {

	public static byte[] shortToByte(short value) {
		return new byte[] { (byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF) };
	}

	public static byte[] intToBytes(int value) {
		return new byte[] { (byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF),
				(byte) ((value >> 16) & 0xFF), (byte) ((value >> 24) & 0xFF) };
	}

	public static int byteArrayToInt(byte[] bytes) {
		// Each & 0xFF stops sign extension; bytes {0x01, 0x00, 0x00, 0x80} give 0x80000001, a
		// negative int. Only the first four bytes are read.
		return (bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8) | ((bytes[2] & 0xFF) << 16)
				| ((bytes[3] & 0xFF) << 24);
	}
}
