/*
 * Holds the shared values for the sync frame: status codes, result keys, begin and end markers,
 * one-byte message-type flags and the fixed offsets used to read a frame. Each flag also has a
 * one-element byte array form, so it can be copied into a frame the same way as the marker arrays.
 */
package com.gv.epg.common.constants;

/**
 * 同步常量定义
 */
public class SyncConstants {

    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_FAIL = 300;

    public static final String RESULT_DATA_SIGN = "data";
    public static final String RESULT_KEY_SIGN = "key";
    public static final String RESULT_SID_SIGN = "sid";

    /**
     * 同步传输数据
     */
    public static final String DATA_HEAD = "#head02#";
    /**
     * getBytes() uses the platform default charset; the marker is plain ASCII, so it gives 8 bytes
     * in ASCII-compatible charsets, which is the size the offsets below rely on.
     */
    public static final byte[] DATA_HEAD_BYTE = DATA_HEAD.getBytes();
    public static final String DATA_END = "#end02#";
    public static final byte[] DATA_END_BYTE = DATA_END.getBytes();

    /**
     * A frame carries one of these flags as the single byte right after the 8-byte head marker, at
     * offset 8.
     */
    public static final byte LOGIN_SIGN = (byte) 0x01;
    public static final byte[] LOGIN_SIGN_BYTE=new byte[]{LOGIN_SIGN};

    public static final byte USER_SYNC_SIGN = (byte) 0x32;
    public static final byte[] USER_SYNC_SIGN_BYTE=new byte[]{USER_SYNC_SIGN};

    public static final byte BOSS_SYNC_SIGN = (byte) 0x36;
    public static final byte[] BOSS_SYNC_SIGN_BYTE=new byte[]{BOSS_SYNC_SIGN};

    public static final byte TOKEN_SYNC_SIGN = (byte) 0x37;
    public static final byte[] TOKEN_SYNC_SIGN_BYTE=new byte[]{TOKEN_SYNC_SIGN};

    public static final byte FRIEND_SYNC_SIGN = (byte) 0x33;
    public static final byte[] FRIEND_SYNC_SIGN_BYTE=new byte[]{FRIEND_SYNC_SIGN};

    public static final byte DEVICE_SYNC_SIGN = (byte) 0x34;
    public static final byte[] DEVICE_SYNC_SIGN_BYTE=new byte[]{DEVICE_SYNC_SIGN};

    public static final byte CONFIG_SYNC_SIGN = (byte) 0x38;
    public static final byte[] CONFIG_SYNC_SIGN_BYTE=new byte[]{CONFIG_SYNC_SIGN};

    public static final byte BIZ_DATA_SIGN = (byte) 0xC9;
    public static final byte[] BIZ_DATA_SIGN_BYTE=new byte[]{BIZ_DATA_SIGN};

    public static final byte HEART_SIGN = (byte) 0x0B;
    public static final byte[] HEART_SIGN_BYTE=new byte[]{HEART_SIGN};

    /**
     * 透传数据直接到设备的数据
     */
    public static final String SERVICE_DATA_HEAD = "#head01#";
    public static final byte[] SERVICE_DATA_HEAD_BYTE = SERVICE_DATA_HEAD.getBytes();
    public static final String SERVICE_DATA_END = "#end01#";
    public static final byte[] SERVICE_DATA_END_BYTE = SERVICE_DATA_END.getBytes();


    /**
     * Offset of the length field: 8 head bytes plus 1 flag byte gives 9; the body starts 4 bytes
     * later, at 13.
     */
    public static final int BYTE_PAKAGE_BODY_LEN = 9;
    public static final int BYTE_PAKAGE_BODY = 13;



}
