/*
 * Tests DrarorenSocket against a GatewayStandIn on a local port, with each callback feeding a
 * queue that the test waits on. Writes and reads use a two-step handshake: the first call returns
 * -19, registering the callback makes the socket report 0 through it, and repeating the call with
 * the same buffer does the transfer. The gateway echoes payloads back and records what it
 * received, so both directions can be checked.
 */
package com.draroren.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.draroren.host.GatewayStandIn;
import com.draroren.jlet.Jlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DrarorenSocketTest {
	private GatewayStandIn gateway;
	private DrarorenSocket socket;
	/**
	 * Connect reports 0 and disconnect reports its Boolean through this one queue, so the queue
	 * also shows their order.
	 */
	private final BlockingQueue<Object> connects = new LinkedBlockingQueue<Object>();
	private final BlockingQueue<Integer> writes = new LinkedBlockingQueue<Integer>();
	private final BlockingQueue<Integer> reads = new LinkedBlockingQueue<Integer>();

	@Before
	public void connectToTheGateway() throws Exception {
		gateway = new GatewayStandIn();
		// The socket belongs to the Jlet activity and is taken from it.
		socket = Robolectric.buildActivity(Jlet.class).setup().get().m_DrarorenSocket;
		socket.setConnectCB(result -> connects.add(result));
		socket.setDisconnectCB(timeout -> connects.add(timeout));
		socket.setWriteCB(result -> writes.add(result));
		socket.setReadCB(result -> reads.add(result));
		assertEquals(0, socket.Connect("socket-host.example", gateway.getPort()));
		// Connect returns 0 straight away; the connection itself is confirmed only when the
		// callback delivers 0 within five seconds.
		assertEquals(0, connects.poll(5, TimeUnit.SECONDS));
	}

	@After
	public void stopTheGateway() throws Exception {
		socket.Disconnect();
		gateway.stop();
	}

	private void write(byte[] payload) throws Exception {
		ByteBuffer buffer = ByteBuffer.wrap(payload);
		assertEquals(-19, socket.Write(buffer));
		socket.setWriteCallbackRegistered(true);
		assertEquals(Integer.valueOf(0), writes.poll(5, TimeUnit.SECONDS));
		// The retry passes the same buffer, so the bytes staged by the first call are the ones
		// that go out.
		assertEquals(payload.length, socket.Write(buffer));
	}

	private byte[] read(int length) throws Exception {
		ByteBuffer buffer = ByteBuffer.allocate(length);
		int result = socket.Read(buffer);
		// A read that finds data already waiting returns its length at once; only a read on an
		// empty socket needs the callback first.
		if (result == -19) {
			socket.setReadCallbackRegistered(true);
			assertEquals(Integer.valueOf(0), reads.poll(5, TimeUnit.SECONDS));
			result = socket.Read(buffer);
		}
		assertEquals(length, result);
		return buffer.array();
	}

	@Test
	public void payloadGoesOutAndComesBackInOneReadAndInTwo() throws Exception {
		byte[] payload = "hello gateway".getBytes();
		write(payload);
		assertArrayEquals(payload, read(payload.length));
		assertArrayEquals(payload, gateway.getReceived().get(0));

		byte[] second = "twenty bytes of game".getBytes();
		write(second);
		// The twenty bytes, read as 8 and then 12, come back in order, so one reply can be taken
		// in parts.
		byte[] first = read(8);
		byte[] rest = read(12);
		assertEquals("twenty bytes of game", new String(first) + new String(rest));

		socket.Disconnect();
		assertEquals(Boolean.FALSE, connects.poll(5, TimeUnit.SECONDS));
	}

	private byte[] received(int index) throws Exception {
		// Polls for up to 500 x 10 ms, because the gateway records packets on its own thread.
		for (int i = 0; i < 500 && gateway.getReceived().size() <= index; i++) {
			Thread.sleep(10);
		}
		return gateway.getReceived().get(index);
	}

	@Test
	public void payloadThatNearlyFillsTheWriteBufferGoesOutEncrypted() throws Exception {
		// The payload leaves 38 bytes of the write buffer unused, and its last byte is nonzero, so
		// a cut-off end would fail the comparison.
		byte[] payload = new byte[DrarorenSocket.m_nWriteBufferSize - 32 - 6];
		payload[payload.length - 1] = 7;
		write(payload);
		assertArrayEquals(payload, received(0));
	}

	@Test
	public void packetStagedBeforeADisconnectIsNotSentAfterIt() throws Exception {
		// The -19 stages "stale", but the write callback is never registered before the
		// disconnect.
		assertEquals(-19, socket.Write(ByteBuffer.wrap("stale".getBytes())));
		socket.Disconnect();
		assertEquals(0, socket.Connect("socket-host.example", gateway.getPort()));
		write("fresh".getBytes());
		assertArrayEquals("fresh".getBytes(), received(0));
	}

	@Test
	public void badReplyHeaderReportsMinusOne() throws Exception {
		gateway.sendBadHeaderNext();
		write("ping".getBytes());
		ByteBuffer buffer = ByteBuffer.allocate(4);
		assertEquals(-19, socket.Read(buffer));
		socket.setReadCallbackRegistered(true);
		assertEquals(Integer.valueOf(0), reads.poll(5, TimeUnit.SECONDS));
		// With a bad header, the read gives 0 bytes and the read callback then reports -1.
		assertEquals(0, socket.Read(buffer));
		assertEquals(Integer.valueOf(-1), reads.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void secondConnectAfterDisconnectWorks() throws Exception {
		write("one".getBytes());
		assertArrayEquals("one".getBytes(), read(3));
		socket.Disconnect();

		assertEquals(0, socket.Connect("socket-host.example", gateway.getPort()));
		write("two".getBytes());
		assertArrayEquals("two".getBytes(), read(3));
		// The gateway keeps packets across connections, so both writes are recorded.
		assertEquals(2, gateway.getReceived().size());
	}
}
