/*
 * The game's socket calls, with one callback type per operation: connect, write and read report an
 * int result, and disconnect reports whether it came from a timeout.
 */
package com.draroren.network;

import java.nio.ByteBuffer;

/**
 * The game's socket. Write and Read return -19 while the transfer runs on its thread; the
 * callback then reports the result.
 */
public interface ISocket {
	public interface ConnectCB {
		public void OnCallback(int a_nResult);
	}

	public interface WriteCB {
		public void OnCallback(int a_nResult);
	}

	public interface ReadCB {
		public void OnCallback(int a_nResult);
	}

	public interface DisconnectCB {
		public void OnCallback(boolean a_bTimeout);
	}

	public int Connect(String a_sHost, int a_nPort);

	public int Write(ByteBuffer a_oBuffer);

	public int Read(ByteBuffer a_oBuffer);

	public void Disconnect();
}
