/*
 * Converts between ints and 4-byte big-endian arrays, copies a block into a larger array, decodes
 * UTF-8 text from a slice, and turns objects into Java-serialized bytes and back. None of the
 * methods keep state, and serialize and unserialize turn null into null.
 */
package com.gv.epg.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 字节工具: 帧的长度字段、文本和Redis对象值的转换
 */
public class ByteUtil {

	/** 4 bytes, big-endian. */
	public static byte[] intToByteArray(int value) {
		// Unsigned shifts put the high byte first, so 258 becomes 0, 0, 1, 2.
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	/** The big-endian int in the 4 bytes at offset. */
	public static int byteArrayToInt(byte[] bytes, int offset) {
		// Masking with 0xFF stops sign extension, so bytes 0, 0, 1, 2 give 258, while 0xFF in the
		// first byte gives a negative int.
		return ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16)
				| ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
	}

	/** Copies src into dest at offset and returns dest. */
	public static byte[] getByte(byte[] dest, byte[] src, int offset) {
		System.arraycopy(src, 0, dest, offset, src.length);
		return dest;
	}

	/** The UTF-8 text that len bytes at offset encode. */
	public static String bytes2String(byte[] bytes, int offset, int len) {
		return new String(bytes, offset, len, StandardCharsets.UTF_8);
	}

	public static byte[] serialize(Object obj) {
		if (obj == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(obj);
		} catch (IOException e) {
			// Stream failures become unchecked, so callers need no IOException handling.
			throw new IllegalArgumentException("不能序列化: " + obj.getClass().getName(), e);
		}
		return bytes.toByteArray();
	}

	public static Object unserialize(byte[] data) {
		if (data == null) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalArgumentException("不能反序列化", e);
		}
	}
}
