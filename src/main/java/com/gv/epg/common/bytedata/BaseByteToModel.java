/*
 * Splits a raw byte buffer into frames and parses a JSON body from a message. A frame runs from a
 * head marker to an end marker and is followed by a 4-byte CRC32. getBodyObj reads a
 * length-prefixed JSON body into the shared instance field dto. getModelSign reads a one-byte sign
 * at offset 8.
 */
package com.gv.epg.common.bytedata;

import com.gv.core.datastructure.Dto;
import com.gv.core.datastructure.impl.BaseDto;
import com.gv.epg.common.constants.SyncConstants;
import com.gv.epg.common.util.ByteUtil;
import com.gv.epg.common.util.CRC32;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * @remark 字节转Model 公用类
 */
public class BaseByteToModel {

	/**
	 * Shared by all getBodyObj calls on this instance; each call overwrites the "jsonObj" key and
	 * returns this same object.
	 */
	protected Dto dto = new BaseDto();

	public Dto getBodyObj(byte[] messageByte) throws Exception {

		// 数据包截取
		if (messageByte == null || messageByte.length < SyncConstants.BYTE_PAKAGE_BODY) {
			throw new IllegalArgumentException("数据包长度不足");
		}
		// The length is read at BYTE_PAKAGE_BODY_LEN and must fit between the body start and the
		// buffer end.
		Integer bodylength = ByteUtil.byteArrayToInt(messageByte, SyncConstants.BYTE_PAKAGE_BODY_LEN);
		if (bodylength == null || bodylength < 0
				|| bodylength > messageByte.length - SyncConstants.BYTE_PAKAGE_BODY) {
			throw new IllegalArgumentException("数据包体长度非法: " + bodylength);
		}
		String bodyJsonStr = ByteUtil.bytes2String(messageByte, SyncConstants.BYTE_PAKAGE_BODY,
				bodylength);
		JSONObject rj = JSONObject.fromObject(bodyJsonStr);
		JSONArray arry = rj.getJSONArray("data");
		// Only the first element of "data" is kept.
		JSONObject jsonobj = (JSONObject) arry.get(0);
		dto.put("jsonObj", jsonobj);
		return dto;
	}

	public static List<byte[]> getLegalDataByte(byte[] messageByte) {
		//前导码
		byte[] heardbyte = SyncConstants.SERVICE_DATA_HEAD_BYTE;
		//结束码
		byte[] endbyte = SyncConstants.SERVICE_DATA_END_BYTE;

		// Each pass extracts at most one frame, starting at checkdatanum. Another pass runs only
		// when the frame's CRC matched and bytes remain after it.
		boolean ismore = true;
		List<byte[]> legaldataList = new ArrayList<byte[]>();
		int checkdatanum = 0;
		while (ismore) {

			ismore = false;
			int heardnum = -1;
			int endnum = -1;
			int heardbytelen = heardbyte.length;
			int endbytelen = endbyte.length;
			int messageByteLen = messageByte.length;
			a:
			for (int i = checkdatanum; i < messageByteLen; i ++) {
				if(heardnum==-1){
					for (int j = 0; j < heardbytelen; j ++) {
						if(i+j<messageByteLen && messageByte[i+j]==heardbyte[j]){
							if(j==heardbytelen-1){
								heardnum = i;
							}
						}else{
							break;
						}
					}
				}
				if(heardnum==-1){
					continue;
				} else{
					for (int j = 0; j < endbytelen; j ++) {
						if(i+j<messageByteLen && messageByte[i+j]==endbyte[j]){
							if(j==endbytelen-1){
								endnum = i;
								// skip the end marker and the 4 CRC bytes
								checkdatanum = i+endbytelen+4;
								break a;
							}
						}else{
							break;
						}
					}
				}
			}

			boolean dataIsRight = false;
			if(heardnum!=-1&& endnum != -1){
				byte [] crc32 = new byte[4];
				// The checked frame spans head through end marker. For example, a head at 10 and a
				// 2-byte end marker at 30 give 22 data bytes, with the CRC at 32..35.
				int crcnum = endnum+endbytelen;
				if(crcnum+4<=messageByteLen){
					for (int i = 0; i < 4; i ++) {
						crc32[i] = messageByte[crcnum+i];
					}
					int datalen = crcnum-heardnum;
					byte [] data = new byte[datalen];
					int datanum2 = 0;
					for (int i =  heardnum; i < crcnum; i ++) {
						data[datanum2] = messageByte[i];
						datanum2++;
					}
					byte [] datacrc = CRC32.getCRC32(data);

					// dataIsRight becomes true only when all 4 CRC bytes match.
					b:
					for (int i = 0; i < 4; i ++) {
						if(datacrc[i]==crc32[i]){
							if(i==3){
								dataIsRight = true;
								break b;
							}
						}else{
							break b;
						}
					}
					if(dataIsRight){
						{
							int legaldatalen = crcnum - heardnum;
							byte [] legaldata = new byte[legaldatalen];
							int datanum3 = 0;
							for (int i =  heardnum; i < crcnum; i ++) {
								legaldata[datanum3] = messageByte[i];
								datanum3++;
							}
							legaldataList.add(legaldata);
						}
						// A CRC mismatch or a truncated CRC ends scanning, so any later frames are
						// dropped.
						if(checkdatanum<messageByteLen){
							ismore = true;
						}
					}
				}
			}else{
				System.out.println("非法数据包"+messageByte.length);
			}
		}

		return legaldataList;
	}

	public static byte getModelSign(byte[] messageByte) {

		// A buffer of 8 bytes or fewer yields 0, the same as a real zero sign.
		if(messageByte.length>8){
			return messageByte[8];
		}else{
			return 0;
		}
	}

}
