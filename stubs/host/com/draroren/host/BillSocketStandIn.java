/*
 * Stand-in for the LG billing socket service (not that service) that EzLGPurchase binds. It reads
 * the NUGI packets written to it and answers each: the auth packet with an 8-byte answer, a buy
 * packet with a 16-byte header and a 2-byte result code. It answers unpaid (a result code that is
 * not 0) unless a test's own call to setPaidForTest(true) made it paid. The host registers its
 * binder for the bind (PhoneLauncher, and the tests).
 */
package com.draroren.host;

import com.draroren.network.NUGIClientSocket;
import com.lguplus.common.bill.IBillSocket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class BillSocketStandIn extends IBillSocket.Stub {
	public static final short RESULT_PAID = 0;
	public static final short RESULT_NOT_PAID = 0x0FFF;

	private static boolean sPaid = false;

	private final List<byte[]> written = new ArrayList<byte[]>();
	private byte[] pendingAnswer = null;
	private String lastError = "";
	private boolean connected = false;

	/** For tests only: whether the next purchases are paid. */
	public static void setPaidForTest(boolean paid) {
		sPaid = paid;
	}

	public synchronized List<byte[]> getWritten() {
		return new ArrayList<byte[]>(written);
	}

	@Override
	public synchronized boolean connect(String aid, String address, int port) {
		connected = true;
		return true;
	}

	@Override
	public synchronized boolean writeBytes(byte[] data) {
		if (!connected || data.length < NUGIClientSocket.HEADER_LENGTH) {
			lastError = "not connected or short packet";
			return false;
		}
		written.add(data.clone());
		ByteBuffer packet = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		int identifier = packet.getInt(0);
		int request = packet.getInt(4);
		if (request == NUGIClientSocket.REQUEST_AUTH) {
			pendingAnswer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(identifier).putInt(0).array();
		}
		else {
			pendingAnswer = ByteBuffer.allocate(NUGIClientSocket.HEADER_LENGTH + 2).order(ByteOrder.LITTLE_ENDIAN)
					.putInt(identifier).putInt(request).putInt(packet.getInt(8)).putInt(2)
					.putShort(sPaid ? RESULT_PAID : RESULT_NOT_PAID).array();
		}
		return true;
	}

	@Override
	public synchronized int readBytes(byte[] buffer) {
		if (pendingAnswer == null) {
			lastError = "nothing to read";
			return -1;
		}
		int length = pendingAnswer.length;
		System.arraycopy(pendingAnswer, 0, buffer, 0, length);
		pendingAnswer = null;
		return length;
	}

	@Override
	public synchronized String getLastErrorMsg() {
		return lastError;
	}

	@Override
	public synchronized void close() {
		connected = false;
	}
}
