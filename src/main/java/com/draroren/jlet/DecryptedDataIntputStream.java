/*
 * Undoes EncryptedDataOutputStream: readEncryptPacketHeader checks the header and builds a
 * decrypting cipher from its IV, then Decrypt is called once per part, and destroy drops the
 * cipher. The key, algorithm and layout constants all come from EncryptedDataOutputStream, so both
 * sides stay in step.
 */
package com.draroren.jlet;

import java.nio.ByteBuffer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts one packet written by EncryptedDataOutputStream. The packet may be decrypted in several
 * parts, each a multiple of 8 bytes, in order.
 */
public class DecryptedDataIntputStream {
	private Cipher m_cipher = null;

	public DecryptedDataIntputStream(Jlet jlet) {
	}

	/**
	 * Takes the IV from the 14-byte packet header at the start of data. False when the header does
	 * not carry the packet mark.
	 */
	public boolean readEncryptPacketHeader(byte[] data) {
		ByteBuffer header = ByteBuffer.wrap(data, 0, EncryptedDataOutputStream.PACKET_HEADER_LENGTH);
		if (header.getShort() != EncryptedDataOutputStream.PACKET_MARK || header.getInt() < 0) {
			return false;
		}
		try {
			m_cipher = Cipher.getInstance(EncryptedDataOutputStream.CIPHER);
			// The IV sits at offset 6, after the 2-byte mark and the 4-byte length.
			m_cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(EncryptedDataOutputStream.PACKET_KEY, "DES"),
					new IvParameterSpec(data, 6, EncryptedDataOutputStream.BLOCK_SIZE));
		}
		catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Decrypts the next length bytes of the packet in place.
	 */
	public void Decrypt(byte[] data, int length) {
		try {
			// update keeps the CBC chain across calls, so each part must follow the one before it.
			m_cipher.update(data, 0, length, data, 0);
		}
		catch (Exception e) {
			// Before a successful header read the cipher is null; that NullPointerException is
			// wrapped here too.
			throw new IllegalStateException(e);
		}
	}

	public void destroy() {
		m_cipher = null;
	}
}
