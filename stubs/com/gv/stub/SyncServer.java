/*
 * Part of the user-centre stand-in (see UserCentreStub): the SSL sync server the EPG connects to
 * and the monitor listener. Both read the EPG's #head02# frames and check their CRC; the sync server
 * answers with #head01# frames.
 */
package com.gv.stub;

import com.gv.epg.common.constants.SyncConstants;
import com.gv.epg.common.util.ByteUtil;
import com.gv.epg.common.util.CRC32;
import com.gv.epg.syncdata.socket.client.adapter.ByteArrayEncoder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.ssl.SslFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class SyncServer {

	private static final String KEYSTORE = "stubs/ssl/uc-server.jks";
	private static final char[] KEYSTORE_PWD = "gvucepg".toCharArray();

	private final UserCentreStub stub;
	private final NioSocketAcceptor sync = new NioSocketAcceptor();
	private final NioSocketAcceptor monitor = new NioSocketAcceptor();
	/** "sign body" of every frame received from the EPGs, and "monitor body" of each status frame */
	private final List<String> received = new CopyOnWriteArrayList<String>();

	SyncServer(UserCentreStub stub, int syncPort, int monitorPort) throws IOException {
		this.stub = stub;
		SslFilter ssl = new SslFilter(serverContext());
		sync.getFilterChain().addLast("ssl", ssl);
		sync.getFilterChain().addLast("codec", new ProtocolCodecFilter(new FrameCodec()));
		sync.setHandler(new IoHandlerAdapter() {
			public void messageReceived(IoSession session, Object message) {
				syncFrame(session, (byte[]) message);
			}
		});
		sync.setReuseAddress(true);
		sync.bind(new InetSocketAddress("127.0.0.1", syncPort));
		monitor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new FrameCodec()));
		monitor.setHandler(new IoHandlerAdapter() {
			public void messageReceived(IoSession session, Object message) {
				String body = body((byte[]) message);
				System.out.println("monitor: " + body);
				received.add("monitor " + body);
			}
		});
		monitor.setReuseAddress(true);
		monitor.bind(new InetSocketAddress("127.0.0.1", monitorPort));
	}

	void stop() {
		sync.dispose(true);
		monitor.dispose(true);
	}

	public List<String> getReceived() {
		return received;
	}

	/** Closes the sessions of the logged-in EPGs, as a restart of the user centre would. */
	public void closeSessions() {
		for (IoSession session : sync.getManagedSessions().values()) {
			session.close(true);
		}
	}

	/** Pushes a #head01# frame to every logged-in EPG. */
	public void push(byte sign, String body) {
		for (IoSession session : sync.getManagedSessions().values()) {
			if (session.getAttribute("bizline") != null) {
				session.write(frame(sign, body));
			}
		}
	}

	private void syncFrame(IoSession session, byte[] frame) {
		byte sign = frame[8];
		String body = body(frame);
		received.add((sign & 0xFF) + " " + body);
		if (sign == SyncConstants.LOGIN_SIGN) {
			System.out.println("sync: login " + body + " from " + session.getRemoteAddress());
			session.setAttribute("bizline", body);
			session.write(frame(SyncConstants.LOGIN_SIGN, "{\"status\":\"200\"}"));
			for (String config : stub.configFrameBodies()) {
				session.write(frame(SyncConstants.CONFIG_SYNC_SIGN, config));
			}
		} else if (sign == SyncConstants.BIZ_DATA_SIGN) {
			System.out.println("sync: biz data " + body);
			for (IoSession other : sync.getManagedSessions().values()) {
				if (other != session && other.getAttribute("bizline") != null) {
					other.write(frame(SyncConstants.TOKEN_SYNC_SIGN, body));
				}
			}
		} else {
			System.out.println((sign == SyncConstants.HEART_SIGN ? "sync: heartbeat " : "sync: acknowledgement ") + body);
		}
	}

	private static String body(byte[] frame) {
		return ByteUtil.bytes2String(frame, SyncConstants.BYTE_PAKAGE_BODY,
				ByteUtil.byteArrayToInt(frame, SyncConstants.BYTE_PAKAGE_BODY_LEN));
	}

	/** #head01#, sign, body length, body, #end01#, then the CRC32 of all that. */
	public static byte[] frame(byte sign, String text) {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		IoBuffer frame = IoBuffer.allocate(body.length + 20).setAutoExpand(true);
		frame.put(SyncConstants.SERVICE_DATA_HEAD_BYTE).put(sign).putInt(body.length).put(body)
				.put(SyncConstants.SERVICE_DATA_END_BYTE).flip();
		byte[] data = new byte[frame.remaining()];
		frame.get(data);
		byte[] withCrc = Arrays.copyOf(data, data.length + 4);
		System.arraycopy(CRC32.getCRC32(data), 0, withCrc, data.length, 4);
		return withCrc;
	}

	private static SSLContext serverContext() throws IOException {
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			KeyStore keyStore = KeyStore.getInstance("JKS");
			keyStore.load(in, KEYSTORE_PWD);
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, KEYSTORE_PWD);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Reads #head02# frames (sign, 4-byte body length, body, #end02#, CRC32); drops a bad CRC. */
	private static class FrameCodec extends CumulativeProtocolDecoder implements ProtocolCodecFactory {

		private final ByteArrayEncoder encoder = new ByteArrayEncoder();

		public ProtocolEncoder getEncoder(IoSession session) {
			return encoder;
		}

		public ProtocolDecoder getDecoder(IoSession session) {
			return this;
		}

		protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) {
			int head = SyncConstants.DATA_HEAD_BYTE.length;
			int tail = SyncConstants.DATA_END_BYTE.length + 4;
			if (in.remaining() < SyncConstants.BYTE_PAKAGE_BODY) {
				return false;
			}
			int length = in.getInt(in.position() + SyncConstants.BYTE_PAKAGE_BODY_LEN);
			if (in.remaining() < SyncConstants.BYTE_PAKAGE_BODY + length + tail) {
				return false;
			}
			byte[] frame = new byte[SyncConstants.BYTE_PAKAGE_BODY + length + tail];
			in.get(frame);
			byte[] data = Arrays.copyOf(frame, frame.length - 4);
			if (!Arrays.equals(Arrays.copyOfRange(frame, 0, head), SyncConstants.DATA_HEAD_BYTE)
					|| !Arrays.equals(CRC32.getCRC32(data), Arrays.copyOfRange(frame, data.length, frame.length))) {
				System.out.println("dropped a frame with a bad head or CRC");
				return true;
			}
			out.write(frame);
			return true;
		}
	}
}
