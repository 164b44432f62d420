/*
 * Writes the header for each outgoing packet and reads the one in front of each incoming packet,
 * with state shared between the two: readHeader stores the server's session key, which every later
 * getFastGatewayEXHeader writes back, while the sequence number counts outgoing headers only.
 */
package com.draroren.network;

import com.draroren.jlet.Jlet;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The 32-byte gateway header in front of every packet, in both directions: application id, body
 * length, sequence number and session key (big-endian ints), then the telecom name and the
 * version, each zero-padded to 8 bytes.
 */
public class EzSmartphoneHeader {
	public static final int HEADER_LENGTH = 32;
	/**
	 * Four 4-byte ints plus two 8-byte text fields make HEADER_LENGTH 32.
	 */
	private static final int TEXT_LENGTH = 8;

	private String m_telecom;
	private int m_nApplicationId;
	private String m_version;
	private int m_nSequenceNumber = 0;
	private int m_nSessionKey = 0;
	private int m_nTotalRealDataLength = 0;

	public EzSmartphoneHeader(Jlet jlet, String telecom, int applicationId, String version) {
		m_telecom = telecom;
		m_nApplicationId = applicationId;
		m_version = version;
	}

	/**
	 * The header for the next packet; each call takes the next sequence number.
	 */
	public byte[] getFastGatewayEXHeader(int bodyLength) {
		ByteBuffer header = ByteBuffer.allocate(HEADER_LENGTH);
		header.putInt(m_nApplicationId);
		header.putInt(bodyLength);
		// Pre-increment: after a reset the first header carries 1, the next 2.
		header.putInt(++m_nSequenceNumber);
		header.putInt(m_nSessionKey);
		putText(header, m_telecom);
		putText(header, m_version);
		return header.array();
	}

	/**
	 * Checks the server header at offset, keeps its body length and session key, and returns the
	 * payload that follows it within length bytes.
	 */
	public byte[] readHeader(ByteBuffer buffer, int offset, int length) throws IOException {
		if (length < HEADER_LENGTH) {
			throw new IOException("short header: " + length);
		}
		// Fields are read at absolute indexes, big-endian: id at offset, body length at +4,
		// session key at +12; the sequence number at +8 is skipped.
		if (buffer.getInt(offset) != m_nApplicationId) {
			throw new IOException("unknown header: " + Integer.toHexString(buffer.getInt(offset)));
		}
		int bodyLength = buffer.getInt(offset + 4);
		if (bodyLength < 0) {
			throw new IOException("bad body length: " + bodyLength);
		}
		// The body length is only stored; the payload below is sized from length, so it can differ
		// from bodyLength.
		m_nTotalRealDataLength = bodyLength;
		m_nSessionKey = buffer.getInt(offset + 12);

		byte[] payload = new byte[length - HEADER_LENGTH];
		buffer.position(offset + HEADER_LENGTH);
		// Moves the buffer's position to offset + length; a buffer holding fewer bytes than that
		// throws BufferUnderflowException, not IOException.
		buffer.get(payload);
		return payload;
	}

	public int GetTotalRealDataLength() {
		return m_nTotalRealDataLength;
	}

	public void initializeSequenceNumber() {
		m_nSequenceNumber = 0;
	}

	public void initialzeSessionKey() {
		m_nSessionKey = 0;
	}

	public void destroy() {
		m_telecom = null;
		m_version = null;
	}

	private static void putText(ByteBuffer buffer, String text) {
		byte[] bytes = text.getBytes();
		int length = Math.min(bytes.length, TEXT_LENGTH);
		buffer.put(bytes, 0, length);
		// Bytes past the text stay zero from allocate: "ABC" writes 3 bytes and skips 5, and text
		// over 8 bytes is cut to 8.
		buffer.position(buffer.position() + TEXT_LENGTH - length);
	}
}
