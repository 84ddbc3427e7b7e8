/*
 * Gives MINA one shared encoder that writes byte arrays as they are, and a decoder chosen at
 * construction: the sync decoder by default, or the one a subclass passes in. Every session gets
 * these same two instances.
 */
package com.gv.epg.syncdata.socket.client.adapter;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * ByteArray编解码工厂: 同步数据的解码器与原样写出byte[]的编码器
 */
public class ByteArrayCodecFactory implements ProtocolCodecFactory {

	private final ByteArrayEncoder encoder = new ByteArrayEncoder();

	private final ProtocolDecoder decoder;

	public ByteArrayCodecFactory() {
		this(new ByteArrayDecoder());
	}

	protected ByteArrayCodecFactory(ProtocolDecoder decoder) {
		this.decoder = decoder;
	}

	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return encoder;
	}

	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return decoder;
	}
}
