/*
 * Encrypts one packet per Encrypt call and keeps the matching header, which the caller reads with
 * getEncryptPacketHeader and getEncryptedDataLength after that call and sends ahead of the data.
 * DecryptedDataIntputStream reads the same constants to undo it, and destroy leaves the header
 * null.
 */
package com.draroren.jlet;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts one packet in place with DES in CBC mode. The packet goes out behind a 14-byte header:
 * a 2-byte mark, the encrypted length (int) and the 8-byte IV.
 */
public class EncryptedDataOutputStream {
	static final String CIPHER = "DES/CBC/NoPadding";
	static final byte[] PACKET_KEY = { 0x19, 0x40, 0x0C, 0x33, 0x77, 0x3F, 0x22, 0x63 };
	static final short PACKET_MARK = 0x4450;
	/**
	 * 2-byte mark plus 4-byte length plus 8-byte IV.
	 */
	public static final int PACKET_HEADER_LENGTH = 14;
	static final int BLOCK_SIZE = 8;

	private SecureRandom m_random = new SecureRandom();
	private byte[] m_packetHeader = new byte[PACKET_HEADER_LENGTH];
	private int m_nEncryptedDataLength = 0;

	public EncryptedDataOutputStream(Jlet jlet) {
	}

	/**
	 * Zero-pads data to a multiple of 8 and encrypts the first length bytes, plus the padding, in
	 * place. The array must have room for the padding.
	 */
	public void Encrypt(byte[] data, int length) {
		// Rounds up to whole 8-byte blocks: length 13 gives (13 + 7) / 8 * 8 = 16, so bytes 13 to
		// 15 are zeroed; 16 stays 16.
		int paddedLength = (length + BLOCK_SIZE - 1) / BLOCK_SIZE * BLOCK_SIZE;
		for (int i = length; i < paddedLength; i++) {
			data[i] = 0;
		}
		byte[] iv = new byte[BLOCK_SIZE];
		// A new random IV for every packet, carried in the header so the reader can rebuild the
		// cipher.
		m_random.nextBytes(iv);
		try {
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PACKET_KEY, "DES"), new IvParameterSpec(iv));
			cipher.doFinal(data, 0, paddedLength, data, 0);
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
		m_nEncryptedDataLength = paddedLength;
		// ByteBuffer writes big-endian, the order readEncryptPacketHeader reads back.
		ByteBuffer.wrap(m_packetHeader).putShort(PACKET_MARK).putInt(paddedLength).put(iv);
	}

	/**
	 * Returns the field itself, which the next Encrypt overwrites.
	 */
	public byte[] getEncryptPacketHeader() {
		return m_packetHeader;
	}

	public int getEncryptedDataLength() {
		return m_nEncryptedDataLength;
	}

	public void destroy() {
		m_packetHeader = null;
		m_random = null;
	}
}
