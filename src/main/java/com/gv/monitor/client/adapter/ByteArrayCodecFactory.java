/*
 * Keeps the sync factory's encoder but decodes with the monitor package's own decoder.
 */
package com.gv.monitor.client.adapter;

/**
 * 监控的编解码工厂: 监控的解码器与同步连接的编码器
 */
public class ByteArrayCodecFactory extends com.gv.epg.syncdata.socket.client.adapter.ByteArrayCodecFactory {

	public ByteArrayCodecFactory() {
		super(new ByteArrayDecoder());
	}
}
