/*
 * Keeps the identifiers and phone details given to the setters and builds packets from them:
 * makeAuthHeader always sends REQUEST_AUTH with the auth body, and makeCommData sends any body
 * under the stored request number. Both end in makePacket, so every packet carries the same
 * identifier and application id.
 */
package com.draroren.network;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Builds NUGI packets. Every packet starts with a 16-byte little-endian header: identifier,
 * request number, application id and the length of the data that follows.
 */
public class NUGIClientSocket {
	public static final int HEADER_LENGTH = 16;
	public static final int REQUEST_AUTH = 0x01;
	/**
	 * Fixed field widths in the auth body: 4-byte key + 32 + 16 = 52 bytes, so an auth packet is
	 * 16 + 52 = 68 bytes.
	 */
	public static final int PHONE_MODEL_LENGTH = 32;
	public static final int PHONE_NUMBER_LENGTH = 16;

	private int m_nIdentifier = 0;
	private int m_nRequestNumber = 0;
	private int m_nApplicationID = 0;
	private int m_nAuthorityKey = 0;
	private String m_strPhoneModel = "";
	private String m_strPhoneNumber = "";

	public void setIdentifier(int identifier) {
		m_nIdentifier = identifier;
	}

	public void setRequestNumber(int requestNumber) {
		m_nRequestNumber = requestNumber;
	}

	public void setApplicationID(int applicationID) {
		m_nApplicationID = applicationID;
	}

	public void setAuthorityKey(int authorityKey) {
		m_nAuthorityKey = authorityKey;
	}

	public void setPhoneModel(String phoneModel) {
		m_strPhoneModel = phoneModel;
	}

	public void setPhoneNumber(String phoneNumber) {
		m_strPhoneNumber = phoneNumber;
	}

	/**
	 * The auth request: the authority key, then the phone model and the phone number, each
	 * zero-padded to its field.
	 */
	public byte[] makeAuthHeader() {
		ByteBuffer data = ByteBuffer.allocate(4 + PHONE_MODEL_LENGTH + PHONE_NUMBER_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
		data.putInt(m_nAuthorityKey);
		putPadded(data, m_strPhoneModel, PHONE_MODEL_LENGTH);
		putPadded(data, m_strPhoneNumber, PHONE_NUMBER_LENGTH);
		return makePacket(REQUEST_AUTH, data.array(), data.capacity());
	}

	/**
	 * A request with the number given to setRequestNumber and the first length bytes of data.
	 */
	public byte[] makeCommData(byte[] data, int length) {
		return makePacket(m_nRequestNumber, data, length);
	}

	/**
	 * Clears only the phone details; identifier, request number, application id and key stay set.
	 */
	public void Disconnect() {
		m_strPhoneModel = "";
		m_strPhoneNumber = "";
	}

	private byte[] makePacket(int requestNumber, byte[] data, int length) {
		ByteBuffer packet = ByteBuffer.allocate(HEADER_LENGTH + length).order(ByteOrder.LITTLE_ENDIAN);
		packet.putInt(m_nIdentifier);
		packet.putInt(requestNumber);
		packet.putInt(m_nApplicationID);
		// The length field counts only the data, not the 16-byte header.
		packet.putInt(length);
		// data must hold at least length bytes or put throws.
		packet.put(data, 0, length);
		return packet.array();
	}

	private static void putPadded(ByteBuffer buffer, String text, int length) {
		byte[] bytes = text.getBytes();
		buffer.put(bytes, 0, Math.min(bytes.length, length));
		// Starting at the text's byte count fills the rest with zeros: "ABC" in a 32-byte field is
		// 3 bytes then 29 zeros, and longer text is cut and gets none.
		for (int i = bytes.length; i < length; i++) {
			buffer.put((byte) 0);
		}
	}
}
