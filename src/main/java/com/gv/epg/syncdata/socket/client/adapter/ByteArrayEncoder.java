/*
 * Writes each outgoing byte array to the session unchanged, wrapped in a buffer.
 */
package com.gv.epg.syncdata.socket.client.adapter;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * ByteArray编码器: byte[]原样写出
 */
public class ByteArrayEncoder extends ProtocolEncoderAdapter {

	@Override
	public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
		// A message that is not a byte[] fails here with ClassCastException.
		out.write(IoBuffer.wrap((byte[]) message));
	}
}
