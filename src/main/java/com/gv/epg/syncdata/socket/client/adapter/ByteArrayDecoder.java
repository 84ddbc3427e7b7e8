package com.gv.epg.syncdata.socket.client.adapter;

import com.gv.epg.common.constants.SyncConstants;
import com.gv.epg.common.util.ByteUtil;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 *
 * ByteArray解码器
 *
 */
public class ByteArrayDecoder extends CumulativeProtocolDecoder {

	@Override
	protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {

		// A frame is never shorter than 13 bytes; endpath is 11 further bytes that the declared
		// length does not include.
		int minnum = 13;
	
		int endpath = 11;

		if (in.remaining() < minnum) {
			return false;
		}

		byte[] headbyte = SyncConstants.SERVICE_DATA_HEAD_BYTE;
		int headlen = headbyte.length;

		int bytelen = in.remaining();
		int alllen = in.limit();
		/** 写数据请求 */
		if (in.remaining() > 1) {
			int first = in.position();
			byte[] dataflag = new byte[1];
			in.mark();
			in.get(dataflag, 0, 1);

			boolean haveHead = false;
			// The header scan stops headlen bytes before the limit, so matching the header never
			// reads past the buffered data.
			int findHeadMark = alllen - headlen;
			for (int findIndex = first; findIndex < findHeadMark; findIndex++) {
				/** 自定义的协议 逐字节比较是否为数据头 */
				for (int i = 0; i < headlen; i++) {
					if (dataflag[0] == headbyte[i]) {
						if (i == headlen - 1) {
							haveHead = true;
							findIndex = findHeadMark;
						}
					} else if (i > 0) {
						// the byte that ends a partial match may start the header: compare it again
						i = -1;
						continue;
					} else {
						i = headlen;
					}
					if (!haveHead) {
						// the scan ends with the buffered data
						if (!in.hasRemaining()) {
							findIndex = findHeadMark;
							break;
						}
						in.get(dataflag, 0, 1);
					}
				}
			}

			// With no header found the position goes back to the mark, the start of the data,
			// and the decoder waits for more data.
			if (!haveHead) {
				in.reset();
				return false;
			}
			/** 用户自定义的数据长度值 超过了已接收的数据长度 认为不正确 */
			byte[] lenbyte = new byte[5];
			in.get(lenbyte, 0, 5);

			// The length is read from the 5 bytes after the header, starting at offset 1, so
			// lenbyte[0] is not part of the length.
			int len = ByteUtil.byteArrayToInt(lenbyte, 1);
			// A length that cannot fit in what has been received counts as a half packet: the
			// position is reset and the decoder waits instead of failing.
			if (len < 0 || len > bytelen - minnum - endpath) {
				/** 长度不对,在来个半包处理吧 */
				in.reset();
				return false;
			}
			
			/** 认为是正确的请求 */
			/** 请求需要的全部的数据包的长度 */
			int totallen = len + minnum + endpath;
			
			int lesslen = totallen - headlen - 5;
			if (lesslen < 0 || lesslen > in.remaining()) {
				in.reset();
				return false;
			}
			byte[] bytes = new byte[lesslen];
			in.get(bytes, 0, lesslen);
			
			// The frame is rebuilt as the header, then the 5 length bytes, then the remaining
			// body, so the handler gets one complete packet.
			byte[] allBytes  = new byte[totallen];
			for (int i = 0; i < headlen; i++) {
				allBytes[i] = headbyte[i];
			}
			for (int i = 0,lessfirst = headlen; i < 5; i++) {
				allBytes[i+lessfirst] = lenbyte[i];
			}
			for (int i = 0,lessfirst = headlen + 5; i < lesslen; i++) {
				allBytes[i+lessfirst] = bytes[i];
			}
			
			out.write(allBytes);

			// Returning true makes the cumulative decoder call again for the next packet in the
			// same buffer.
			if (in.remaining() > 0) {
				return true;
			}

			/** 收完整了 */
			return false;
		}

		return false;
	}
}
