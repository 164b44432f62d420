/*
 * Stand-in for the game's gateway server (not that server): a TCP server on this machine that
 * answers each packet the way a server would, in the same framing. A packet is the 14-byte
 * encryption header and the encrypted 32-byte gateway header plus body; the answer echoes the body
 * behind a gateway header that carries the connection's session key. The run and the tests map
 * socket-host.example to this machine with the JDK's hosts-file setting (stubs/hosts).
 */
package com.draroren.host;

import com.draroren.jlet.DecryptedDataIntputStream;
import com.draroren.jlet.EncryptedDataOutputStream;
import com.draroren.network.EzSmartphoneHeader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class GatewayStandIn {
	private final ServerSocket serverSocket;
	private final List<byte[]> received = new ArrayList<byte[]>();
	private volatile boolean badHeaderNext = false;
	private int nextSessionKey = 0x5E55;

	public GatewayStandIn() throws IOException {
		serverSocket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(this::acceptLoop, "gateway-stand-in");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** The bodies received so far, in order. */
	public synchronized List<byte[]> getReceived() {
		return new ArrayList<byte[]>(received);
	}

	/** The next answer carries a gateway header the client cannot recognise. */
	public void sendBadHeaderNext() {
		badHeaderNext = true;
	}

	public void stop() throws IOException {
		serverSocket.close();
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				Thread connection = new Thread(() -> serve(socket), "gateway-connection");
				connection.setDaemon(true);
				connection.start();
			}
			catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		int sessionKey;
		synchronized (this) {
			sessionKey = nextSessionKey++;
		}
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			while (true) {
				byte[] packetHeader = new byte[EncryptedDataOutputStream.PACKET_HEADER_LENGTH];
				in.readFully(packetHeader);
				DecryptedDataIntputStream decrypted = new DecryptedDataIntputStream(null);
				if (!decrypted.readEncryptPacketHeader(packetHeader)) {
					return;
				}
				byte[] data = new byte[ByteBuffer.wrap(packetHeader).getInt(2)];
				in.readFully(data);
				decrypted.Decrypt(data, data.length);

				ByteBuffer header = ByteBuffer.wrap(data);
				int bodyLength = header.getInt(4);
				byte[] body = new byte[bodyLength];
				System.arraycopy(data, EzSmartphoneHeader.HEADER_LENGTH, body, 0, bodyLength);
				synchronized (this) {
					received.add(body);
				}

				// The answer: the client's header with this connection's session key, and the body.
				byte[] answer = new byte[EzSmartphoneHeader.HEADER_LENGTH + bodyLength + 8];
				System.arraycopy(data, 0, answer, 0, EzSmartphoneHeader.HEADER_LENGTH + bodyLength);
				ByteBuffer.wrap(answer).putInt(12, sessionKey);
				if (badHeaderNext) {
					badHeaderNext = false;
					ByteBuffer.wrap(answer).putInt(0, ~header.getInt(0));
				}
				EncryptedDataOutputStream encrypted = new EncryptedDataOutputStream(null);
				encrypted.Encrypt(answer, EzSmartphoneHeader.HEADER_LENGTH + bodyLength);
				out.write(encrypted.getEncryptPacketHeader());
				out.write(answer, 0, encrypted.getEncryptedDataLength());
				out.flush();
			}
		}
		catch (IOException e) {
			// the client closed the connection
		}
	}
}
