/*
 * Sends and receives packets over a TCP socket. Outgoing data gets a smartphone gateway header and
 * Jlet-based encryption before it is written, and incoming bytes are decrypted, buffered and
 * stripped of that header. Write and Read are polled, non-blocking calls: a call stages the work,
 * starts a daemon thread if none is running, and returns -19. The thread waits until
 * setWriteCallbackRegistered or setReadCallbackRegistered sets a flag, then does the blocking I/O,
 * sets m_isWrite or m_isReadReady and fires the callback, and the caller calls again to collect
 * the result. All state is shared through plain fields between the synchronized methods and the
 * two threads.
 */
package com.draroren.network;

import com.draroren.jlet.DecryptedDataIntputStream;
import com.draroren.jlet.EncryptedDataOutputStream;
import com.draroren.jlet.Jlet;
import com.draroren.spec.Define;
import com.draroren.util.EzLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

public class DrarorenSocket implements ISocket {

	/**
	 * Created once by Connect when null and set to null by Disconnect, so each new connection
	 * wraps the new socket's streams.
	 */
	private DataInputStream m_dis;
	private DataOutputStream m_dos;
	private Socket m_oSocket;

	/**
	 * When false, Write sends m_writeBuffer unchanged and the read thread reads directly into
	 * m_readBuffer.
	 */
	private boolean m_isEncryptDecrypt = true;
	private boolean m_isAddSmartPhoneHeader = true;

	private ConnectCB m_cbConnect = null;
	private WriteCB m_cbWrite = null;
	private ReadCB m_cbRead = null;
	private DisconnectCB m_cbDisconnect = null;

	/**
	 * m_writeLength is the payload size reported by the Write call that completes a send;
	 * m_isWrite is set by the write thread after a successful flush and cleared by that Write
	 * call.
	 */
	private int m_writeLength = 0;
	private int m_readLength = 0;
	private boolean m_isWrite = false;
	/**
	 * Set when m_readBuffer holds m_readLength bytes that the next Read call will hand out.
	 */
	private boolean m_isReadReady = false;

	/**
	 * Header plus payload are staged here, so the two together must fit in 31744 bytes.
	 */
	private byte[] m_writeBuffer = new byte[m_nWriteBufferSize];
	private int m_SERVER_HEADER_LENGTH = EzSmartphoneHeader.HEADER_LENGTH;

	/**
	 * m_rawReadArray receives ciphertext, and m_decryptedArray holds decrypted bytes whose first
	 * m_decryptedArrayAvailableLength bytes are still unconsumed. m_readBuffer holds the bytes for
	 * the next Read, and m_TempArray is scratch space for shifting data down.
	 */
	private byte[] m_rawReadArray = null;
	private byte[] m_decryptedArray = null;
	private byte[] m_readBuffer = null;
	private byte[] m_TempArray = null;
	private int m_decryptedArrayAvailableLength = 0;
	private int m_totalReadRawDataLength = 0;

	/**
	 * m_isHeaderRead stays false until the gateway header of the current incoming packet has been
	 * parsed. m_isReadEncryptionHeader tracks the same for the encryption packet header.
	 */
	private boolean m_isHeaderRead = false;
	private boolean m_isReadEncryptionHeader = false;
	/**
	 * Stays true while a staged packet waits to be sent, so repeated Write polls do not encode the
	 * buffer again.
	 */
	private boolean m_isWroteToArray = false;
	private int m_NetworkWriteLength = 0;
	private byte[] writeArray = null;

	/**
	 * Set by Disconnect and cleared by Connect; while set, the onXxxComplete helpers drop
	 * callbacks and the threads exit at their next registered cycle.
	 */
	private boolean m_bThreadKillFlag = false;

	private Thread m_writeThread = null;
	private Thread m_readThread = null;

	private int m_requestedReadLength = 0;
	private int m_requestedWriteLength = 0;
	private boolean m_writeCallbackRegistered = false;
	private boolean m_readCallbackRegistered = false;
	private boolean m_requestStopReadThread = false;
	private boolean m_requestStopWriteThread = false;
	private boolean m_readThreadStopped = false;
	private boolean m_writeThreadStopped = false;

	private EzLog mLog = new EzLog();

	static final int m_nReadBufferSize = 32768;
	static final int m_nWriteBufferSize = 31744;

	private Jlet m_Jlet = null;

	private EzSmartphoneHeader smartphoneHeader;
	private EncryptedDataOutputStream m_encryptedDOS;
	private DecryptedDataIntputStream m_decryptedDIS;

	/**
	 * m_bodySize is the body length announced by the gateway header and m_readBodySize counts body
	 * bytes delivered so far; when they are equal the packet is finished and the per-packet state
	 * is reset.
	 */
	private int m_bodySize;
	private int m_readBodySize;

	public DrarorenSocket(Jlet a_jlet) {

		// These builds use 32768-byte read buffers, and all others use 2048; every read chunk plus
		// the leftover decrypted bytes must fit.
		if (Define.IS_IRA || Define.IS_BASEBALL2011) {
			m_rawReadArray = new byte[m_nReadBufferSize];
			m_decryptedArray = new byte[m_nReadBufferSize];
			m_readBuffer = new byte[m_nReadBufferSize];
			m_TempArray = new byte[m_nReadBufferSize];
		} else {
			m_rawReadArray = new byte[2048];
			m_decryptedArray = new byte[2048];
			m_readBuffer = new byte[2048];
			m_TempArray = new byte[2048];
		}

		m_Jlet = a_jlet;

		m_isWrite = false;
		m_isReadReady = false;

		// The provider selects the label passed to the gateway header; if no branch matches,
		// smartphoneHeader stays null.
		if (Define.SERVICE_PROVIDER == Define.SERVICE_PROVIDER_SK) {
			smartphoneHeader = new EzSmartphoneHeader(m_Jlet, "SKT", 1126253345, "5678");
		} else if (Define.SERVICE_PROVIDER == Define.SERVICE_PROVIDER_KT) {
			smartphoneHeader = new EzSmartphoneHeader(m_Jlet, "KT", 1126253345, "5678");
		} else if (Define.SERVICE_PROVIDER == Define.SERVICE_PROVIDER_LG) {
			smartphoneHeader = new EzSmartphoneHeader(m_Jlet, "LGT", 1126253345, "5678");
		} else if( Define.SERVICE_PROVIDER == Define.SERVICE_PROVIDER_ANDROID) {
	    	smartphoneHeader = new EzSmartphoneHeader(m_Jlet, "ANDROID", 1126253345, "5678");			
		}

		if (m_isAddSmartPhoneHeader) {
			m_isHeaderRead = false;
		} else {
			m_isHeaderRead = true;
		}

		m_isReadEncryptionHeader = false;

		m_bodySize = 0;
		m_readBodySize = 0;

		// A single encryptor serves every outgoing packet, while the read thread creates a new
		// decryptor for each incoming packet.
		m_encryptedDOS = new EncryptedDataOutputStream(m_Jlet);
	}

	public void setConnectCB(ConnectCB a_cbConnect) {
		m_cbConnect = a_cbConnect;
	}

	public void setDisconnectCB(DisconnectCB a_cbDisconnect) {
		m_cbDisconnect = a_cbDisconnect;
	}

	public void setWriteCB(WriteCB a_cbWrite) {
		m_cbWrite = a_cbWrite;
	}

	public void setReadCB(ReadCB a_cbRead) {
		m_cbRead = a_cbRead;
	}

	/**
	 * These four helpers forward to the registered callback only while the kill flag is clear, so
	 * nothing is reported between Disconnect and the next Connect.
	 */
	private void onWriteComplete(int a_nWriteSize) {
		if (m_bThreadKillFlag == false) {
			if (m_cbWrite != null) {
				m_cbWrite.OnCallback(a_nWriteSize);
			}
		}

	}

	private void onReadComplete(int a_nReadSize) {
		if (m_bThreadKillFlag == false) {
			if (m_cbRead != null) {
				m_cbRead.OnCallback(a_nReadSize);
			}
		}
	}

	private void onDisconnetComplete(boolean a_bTimeout) {
		if (m_bThreadKillFlag == false) {
			if (m_cbDisconnect != null) {
				m_cbDisconnect.OnCallback(a_bTimeout);
			}
		}
	}

	private void onConnectComplete(int a_nResult) {
		if (m_bThreadKillFlag == false) {
			if (m_cbConnect != null) {
				m_cbConnect.OnCallback(a_nResult);
			}
		}
	}

	@Override
	synchronized public int Connect(String a_sHost, int a_nPort) {

		m_bThreadKillFlag = false;

		if (m_oSocket == null) {
			m_oSocket = new Socket();
			if (m_oSocket == null) {
				return -2;
			}
		}

		if (m_oSocket.isConnected()) {
			onConnectComplete(0);
		} else {
			try {
				// The host is resolved here and connected to by its numeric address
				InetAddress addr = InetAddress.getByName("socket-host.example");
				byte[] ipAddr = addr.getAddress();
				String ipAddrStr = "";
				// Builds the dotted form from unsigned bytes; for example the byte -64 masked with
				// 0xFF gives 192.
				for (int idx = 0; idx < ipAddr.length; idx++) {
					if (idx > 0) {
						ipAddrStr += ".";
					}
					ipAddrStr += ipAddr[idx] & 0xFF;
				}
				m_oSocket.connect(new InetSocketAddress(ipAddrStr, a_nPort),
						10000); // Time out 10 seconds

				if (m_dis == null) {
					BufferedInputStream bis;

					bis = new BufferedInputStream(m_oSocket.getInputStream());

					m_dis = new DataInputStream(bis);

				}

				if (m_dos == null) {
					BufferedOutputStream bos;

					bos = new BufferedOutputStream(m_oSocket.getOutputStream());

					m_dos = new DataOutputStream(bos);
				}

			} catch (java.net.SocketException se) {
				m_oSocket = null;
				return -1;
			} catch (IOException ie) {
				m_oSocket = null;
				return -1;
			}

			try {
				if (!m_oSocket.isConnected()) {
					return -1;
				}

				m_oSocket.setKeepAlive(true);
				// A timeout of 0 lets the read thread block until data arrives or the socket is
				// closed.
				m_oSocket.setSoTimeout(0);
			} catch (java.net.SocketException se) {
				return -1;
			}

			m_isWrite = false;
			m_isReadReady = false;

			onConnectComplete(0);
		}

		return 0;

	}

	@Override
	synchronized public int Write(ByteBuffer a_oBuffer) {
		if (m_oSocket == null) {
			return -1;
		}
		if (m_isWrite) {
			m_isWrite = false;
			m_isWroteToArray = false;
			return m_writeLength;
		} else {

			if (m_isWroteToArray == false) {

				m_isWroteToArray = true;

				if (m_isAddSmartPhoneHeader)
				{
					byte[] header;
					byte[] data;
					
					// The header is sized from capacity(), and get then copies capacity() bytes,
					// so the buffer must have position 0 and limit equal to capacity or get throws
					// BufferUnderflowException.
					header = smartphoneHeader.getFastGatewayEXHeader(a_oBuffer
							.capacity());

					System.arraycopy(header, 0, m_writeBuffer, 0,
							header.length);

					data = new byte[a_oBuffer.capacity()];
					a_oBuffer.get(data, 0, a_oBuffer.capacity());

					System.arraycopy(data, 0, m_writeBuffer, header.length,
							data.length);
					// For example, a header of H bytes and a 100-byte payload give H+100 bytes to
					// send before encryption.
					m_NetworkWriteLength = header.length + data.length;

					header = null;						
					data = null;
				}
				else if (m_isAddSmartPhoneHeader == false)
				{
					byte[] data;
					
					data = new byte[a_oBuffer.capacity()];
					a_oBuffer.get(data, 0, a_oBuffer.capacity());

					System.arraycopy(data, 0, m_writeBuffer, 0, data.length);

					m_NetworkWriteLength = data.length;					
				}

				if (m_isEncryptDecrypt == false) {
					writeArray = m_writeBuffer;
				} else {

					// Encryption
					if (m_writeBuffer.length >= (m_NetworkWriteLength + 7) / 8 * 8) { // room for the padding to 8 bytes
						m_encryptedDOS
								.Encrypt(m_writeBuffer, m_NetworkWriteLength);
					}

					// The wire frame is the encryption packet header followed by the first
					// getEncryptedDataLength() bytes of m_writeBuffer, and m_NetworkWriteLength
					// becomes the length of that whole frame.
					byte[] encryptPacketHeader = m_encryptedDOS
							.getEncryptPacketHeader();
					int newWriteLength = encryptPacketHeader.length
							+ m_encryptedDOS.getEncryptedDataLength();
					ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream(
							newWriteLength);

					try {
						byteArrayOS.write(encryptPacketHeader, 0,
								encryptPacketHeader.length);
						byteArrayOS.write(m_writeBuffer, 0,
								m_encryptedDOS.getEncryptedDataLength());

						m_NetworkWriteLength = newWriteLength;
						writeArray = byteArrayOS.toByteArray();
					} finally {
						try {
							byteArrayOS.close();
						} catch (Exception e) {
							encryptPacketHeader = null;
						}
					}

				}
			}

			// One thread serves every send until it exits on a stop request, the kill flag or an
			// I/O error; it then sets m_writeThread to null so the next Write starts a new thread.
			if (m_writeThread == null) {

				m_requestStopWriteThread = false;
				m_writeThreadStopped = false;
				m_writeThread = new Thread() {
					public void run() {

						while (m_requestStopWriteThread == false) {
							// Nothing is sent until setWriteCallbackRegistered(true); the flag is
							// cleared on each pass, so each registration allows one send.
							if (m_writeCallbackRegistered == false) {
								try {
									sleep(10);
								} catch (final Exception e) {
									;
								}
								continue;
							}

							m_writeCallbackRegistered = false;
							synchronized (writeArray)
							{
								try {

									// This exit leaves m_writeThreadStopped false, and
									// finishNetworkFlow relies on isAlive() to stop waiting.
									if (m_bThreadKillFlag == true) {
										m_writeThread = null;
										return;
									}
									// The caller sees the payload capacity, not the larger
									// header-plus-encryption length written to the wire.
									m_writeLength = m_requestedWriteLength;
									m_dos.write(writeArray, 0,
											m_NetworkWriteLength);
									m_dos.flush();
								} catch (IOException ie) {
									// Clearing the staged flag makes the next Write rebuild the
									// packet from the caller's buffer.
									m_isWroteToArray = false;
									onWriteComplete(-1);
									m_writeThread = null;
									return;
								} catch (Exception e) {
									m_isWroteToArray = false;
									onWriteComplete(-1);
									m_writeThread = null;
									return;
								}

								writeArray = null;
								m_isWrite = true;
								onWriteComplete(0);
								try {
									sleep(5);
								} catch (final InterruptedException e) {
									e.printStackTrace();
								}
							}
						}

						m_writeThread = null;
						m_writeThreadStopped = true;
						return;
					}
				};

				m_writeThread.setDaemon(true);
				m_writeThread.start();

			}
			// The thread reads this value only after a later registration, so setting it after
			// start() is enough.
			m_requestedWriteLength = a_oBuffer.capacity();
			return -19; // Asynchronous call (would block).

		}
	}

	@Override
	synchronized public int Read(final ByteBuffer a_oBuffer) {

		if (m_oSocket == null) {
			return -2;
		}

		// If enough decrypted bytes are left over, the request is served without the thread. For
		// example, with 40 bytes available and a capacity of 16, 16 bytes move to m_readBuffer and
		// the remaining 24 shift to the front; when the available count is less than or equal to
		// the capacity, the thread reads more.
		if (a_oBuffer.capacity() < m_decryptedArrayAvailableLength && !m_isReadReady) {
			m_isReadReady = true;

			m_readLength = a_oBuffer.capacity();

			System.arraycopy(m_decryptedArray, 0, m_readBuffer, 0, m_readLength);
			m_readBodySize += m_readLength;

			System.arraycopy(m_decryptedArray, m_readLength, m_TempArray, 0, m_decryptedArrayAvailableLength - m_readLength);
			System.arraycopy(m_TempArray, 0, m_decryptedArray, 0,	m_decryptedArrayAvailableLength - m_readLength);

			m_decryptedArrayAvailableLength = m_decryptedArrayAvailableLength - m_readLength;

		}

		if (m_isReadReady) {
			int nRet = 0;
			m_isReadReady = false;
			// On the first chunk of a packet, readHeader strips the gateway header and returns
			// only the body bytes, and the header supplies the body length expected for the
			// packet.
			if (m_isHeaderRead == false) {
				try {

					if (m_isAddSmartPhoneHeader) {

						ByteBuffer header = ByteBuffer.wrap(m_readBuffer);
						byte[] realData = smartphoneHeader.readHeader(header, 0, m_readLength);
						a_oBuffer.put(realData, 0, realData.length);

						m_isHeaderRead = true;
						m_bodySize = smartphoneHeader.GetTotalRealDataLength();
						nRet = realData.length;
					}

				} catch (IOException e) {
					// This failure is reported straight to m_cbRead, bypassing the kill flag
					// check; nRet stays 0 and the header is still treated as unread.
					m_cbRead.OnCallback(-1);
				}
			} else {

				a_oBuffer.put(m_readBuffer, 0, m_readLength);
				nRet = m_readLength;
			}

			// Equality marks the end of the packet, so the header, encryption and leftover state
			// is reset for the next packet.
			if(m_readBodySize == m_bodySize){
				
				if (m_isAddSmartPhoneHeader == true) {
					m_isHeaderRead = false;
				}
				m_readBodySize = 0;
				m_bodySize = 0;
				
				m_totalReadRawDataLength = 0;
				m_isReadEncryptionHeader = false;
				m_decryptedDIS = null;
				
				m_decryptedArrayAvailableLength = 0;

				
			} else if(m_readBodySize > m_bodySize){
				
				mLog.e("[DrarorenSocket.java]","[Read()] 0 [_m_readBodySize > m_bodySize]");
			}
			
			mLog.e("[DrarorenSocket.java]","[Read] RETURN "+nRet);
			return nRet;	
		} else {
			// The read thread mirrors the write thread: it is created once, performs one read per
			// registration, and sets itself to null when it exits.
			if (m_readThread == null) {
				
				mLog.e("[DrarorenSocket.java]","[Read] CREATE m_readThread");
				m_requestStopReadThread = false;
				m_readThreadStopped = false;
				m_readThread = new Thread() {
					public void run() {

						while (m_requestStopReadThread == false) {
							if (m_readCallbackRegistered == false) {
								try {
									sleep(10);
								} catch (final Exception e) {
									mLog.e("[DrarorenSocket.java]","[m_readThread][run] SLEEP EXCEPTION 2");
									mLog.e("[DrarorenSocket.java]","[m_readThread][run] "+e.toString());
									;
								}
								continue;
							}

							m_readCallbackRegistered = false;
							synchronized (m_rawReadArray)
							{
								try {

									if (m_bThreadKillFlag == true) {
										mLog.e("[DrarorenSocket.java]","[m_readThread][run] RETURN 0");
										
										m_readThread = null;
										m_readThreadStopped = true;
										return;
									}
									m_readLength = m_requestedReadLength;

									// The first read of a packet also fetches the gateway header;
									// for example, a request of 20 with header length H reads 20+H
									// bytes.
									if (m_isHeaderRead == false) {
										m_readLength += m_SERVER_HEADER_LENGTH;
									}

									if (m_isEncryptDecrypt == false) {
										m_readLength = m_dis.read(m_readBuffer,0, m_readLength);

									} else {
										// Only the bytes not already decrypted are fetched. For
										// example, a request of 20 with 0 available becomes 24
										// after rounding, plus 14 on the first read; once
										// decrypted, 20 bytes go to m_readBuffer and 4 stay in
										// m_decryptedArray.
										int _toReadLength = m_readLength - m_decryptedArrayAvailableLength;
										int _curReadLength = 0;

										// Round the raw read up to the 8-byte cipher block size
										if ((_toReadLength) % 8 != 0) {
											_toReadLength += 8 - ((_toReadLength) % 8);
										}

										// The first read of a packet also carries the 14-byte encryption header
										if (!m_isReadEncryptionHeader) {
											_toReadLength += EncryptedDataOutputStream.PACKET_HEADER_LENGTH;
										}
										// Loops until the exact block-aligned count arrives,
										// because a partial cipher block cannot be decrypted; end
										// of stream reports -1.
										while (_curReadLength < _toReadLength) {
											int nRet = m_dis.read(m_rawReadArray, _curReadLength, _toReadLength - _curReadLength);

											if (nRet == -1) {
												mLog.e("[DrarorenSocket.java]","[m_readThread][run] RETURN 1");
												
												onReadComplete(-1);
												m_readThread = null;
												m_readThreadStopped = true;
												return;
											} 
											
											_curReadLength += nRet;
											m_totalReadRawDataLength += nRet;
										}

										if (!m_isReadEncryptionHeader) {
											// The encryption header is parsed from the start of
											// the raw bytes, and the ciphertext behind it is then
											// shifted to index 0.
											m_decryptedDIS = new DecryptedDataIntputStream(m_Jlet);
											if (m_decryptedDIS.readEncryptPacketHeader(m_rawReadArray) == false) {
												mLog.e("[DrarorenSocket.java]","[m_readThread][run] RETURN 2");
												
												onReadComplete(-1);
												m_readThread = null;
												m_readThreadStopped = true;
												return;
											}

											m_isReadEncryptionHeader = true;
											_curReadLength -= EncryptedDataOutputStream.PACKET_HEADER_LENGTH;

											System.arraycopy(m_rawReadArray,EncryptedDataOutputStream.PACKET_HEADER_LENGTH, m_TempArray, 0,_curReadLength);
											System.arraycopy(m_TempArray, 0,m_rawReadArray, 0, _curReadLength);

										}
										m_decryptedDIS.Decrypt(m_rawReadArray,_curReadLength);

										// Decrypted bytes are appended after any leftover, and
										// m_readLength bytes are then taken from the front.
										System.arraycopy(m_rawReadArray, 0,m_decryptedArray,m_decryptedArrayAvailableLength, _curReadLength);

										m_decryptedArrayAvailableLength += _curReadLength;

										System.arraycopy(m_decryptedArray, 0,m_readBuffer, 0, m_readLength);
										System.arraycopy(m_decryptedArray,m_readLength, m_TempArray, 0,m_decryptedArrayAvailableLength - m_readLength);
										System.arraycopy(m_TempArray, 0,m_decryptedArray, 0,m_decryptedArrayAvailableLength - m_readLength);

										m_decryptedArrayAvailableLength -= m_readLength;
									}// ENCRYPTION ENDS

									// On the first chunk the gateway header length is excluded, so
									// only body bytes are compared against m_bodySize.
									if (m_isHeaderRead == false) {
										m_readBodySize += m_readLength - m_SERVER_HEADER_LENGTH;
									} else {
										m_readBodySize += m_readLength;
									}

								} catch (IOException ie) {
									mLog.e("[DrarorenSocket.java]","[m_readThread][run] RETURN 3");
									
									onReadComplete(-1);
									m_readThread = null;
									m_readThreadStopped = true;
									return;
								} catch (Exception e) {
									mLog.e("[DrarorenSocket.java]","[m_readThread][run] RETURN 4");
									
									onReadComplete(-1);
									m_readThread = null;
									m_readThreadStopped = true;
									return;
								}
								// The ready flag is set before the callback, so a Read made from
								// the callback returns the data.
								m_isReadReady = true;
								mLog.e("[DrarorenSocket.java]","[m_readThread][run] CALLBACK M_E_SUCCESS");
								onReadComplete(0);
								try {
									sleep(5);
								} catch (final InterruptedException e) {
									mLog.e("[DrarorenSocket.java]","[m_readThread][run] SLEEP EXCEPTION 1");
									
									e.printStackTrace();
								}
							}
						}
						m_readThread = null;
						m_readThreadStopped = true;
						mLog.e("[DrarorenSocket.java]","[m_readThread][run] THREAD STOPPED");
												
						return;
					}
				};
				
				m_readThread.setDaemon(true);
				m_readThread.start();
			}

			m_requestedReadLength = a_oBuffer.capacity();
			mLog.e("[DrarorenSocket.java]","[Read] RETURN M_E_WOULDBLOCK [m_requestedReadLength:"+m_requestedReadLength+"]");
			return -19;
		}
	}

	@Override
	synchronized public void Disconnect() {
		if (m_oSocket != null) {
			try {
				m_oSocket.shutdownInput();
			} catch (final IOException e) {
			}
			try {
				m_oSocket.shutdownOutput();
			} catch (final IOException e) {
			}
			try {
				if (m_oSocket.isClosed() == false) {
					m_oSocket.close();
				}
				m_oSocket = null;
			} catch (final IOException e) {
			} finally {
				if (m_oSocket != null) {
					m_oSocket = null;
				}
			}
		}

		if (m_dis != null) {
			try {
				m_dis.close();
				m_dis.reset();
			} catch (final IOException e) {
			} finally {
				m_dis = null;
			}
		}

		if (m_dos != null) {
			try {
				m_dos.close();
				m_dos.flush();
			} catch (final IOException e) {
			} finally {
				m_dos = null;
			}
		}

		// The disconnect callback fires before the kill flag is set, so it is still delivered.
		if (m_cbDisconnect != null) {
			onDisconnetComplete(false);
		}

		// Resets the header's sequence number and session key so the next connection starts a new
		// session.
		initializeSmartphoneHeader();

		if (m_isAddSmartPhoneHeader) {
			m_isHeaderRead = false;
		}
		m_isReadEncryptionHeader = false;
		m_readLength = 0;
		// A packet staged before the disconnect is not sent on the next connection.
		m_isWroteToArray = false;
		
		m_readBodySize = 0;
		m_bodySize = 0;
		
		m_decryptedArrayAvailableLength = 0;

		m_totalReadRawDataLength = 0;
		m_decryptedDIS = null;
		m_decryptedArrayAvailableLength = 0;

		// Set last; the threads exit at their next registered cycle, and Connect clears the flag.
		m_bThreadKillFlag = true;
	}

	private void initializeSmartphoneHeader() {
		if (smartphoneHeader != null) {
			smartphoneHeader.initializeSequenceNumber();
			smartphoneHeader.initialzeSessionKey();
		}
	}

	/**
	 * Disconnects and releases every buffer, callback, header and cipher object; the instance
	 * cannot be reused afterwards.
	 */
	public void destroy() {
		Disconnect();

		m_rawReadArray = null;
		m_decryptedArray = null;
		m_readBuffer = null;
		m_TempArray = null;

		m_oSocket = null;

		m_dis = null;
		m_dos = null;

		m_cbConnect = null;
		m_cbWrite = null;
		m_cbRead = null;
		m_cbDisconnect = null;

		m_writeBuffer = null;

		m_rawReadArray = null;

		m_decryptedArray = null;
		m_readBuffer = null;
		m_TempArray = null;
		writeArray = null;

		if (smartphoneHeader != null) {
			smartphoneHeader.destroy();
			smartphoneHeader = null;
		}

		m_Jlet = null;

		if (m_encryptedDOS != null) {
			m_encryptedDOS.destroy();
			m_encryptedDOS = null;
		}

		if (m_decryptedDIS != null) {
			m_decryptedDIS.destroy();
			m_decryptedDIS = null;
		}
	}

	/**
	 * These setters release the waiting threads; each thread clears its flag, so one registration
	 * allows one operation.
	 */
	public void setWriteCallbackRegistered(boolean a_value) {
		m_writeCallbackRegistered = a_value;
	}

	public void setReadCallbackRegistered(boolean a_value) {
		m_readCallbackRegistered = a_value;
	}

	/**
	 * Disconnects, then asks each thread to stop and polls every 10 ms until it reports stopping
	 * or is no longer alive. Returns false only if the wait is interrupted or throws.
	 */
	public boolean finishNetworkFlow() {
		Disconnect();
		try {
			while (m_readThreadStopped == false) {

				if (m_readThread != null && m_readThread.isAlive() == true) {
					m_requestStopReadThread = true;
					Thread.sleep(10);
				} else {
					break;
				}
			}

			while (m_writeThreadStopped == false) {

				if (m_writeThread != null && m_writeThread.isAlive() == true) {
					m_requestStopWriteThread = true;
					Thread.sleep(10);
				} else {
					break;
				}
			}
			return true;
		} catch (Exception e) {
			;
		}

		return false;
	}

}
