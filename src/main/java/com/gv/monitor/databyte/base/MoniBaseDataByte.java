package com.gv.monitor.databyte.base;

import com.gv.epg.common.constants.SyncConstants;
import com.gv.epg.common.util.ByteUtil;
import com.gv.epg.common.util.CRC32;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MoniBaseDataByte {

	public byte[] createData(List<byte[]> data ){
		byte headbyte[] = SyncConstants.DATA_HEAD_BYTE;  //head byte数据
		int headlen =headbyte.length;
		byte endbyte[] = SyncConstants.DATA_END_BYTE; //end byte数据
		int endlen = endbyte.length;
		
		// Worked size: head of 8, end of 7, parts of 1+4+50 give total 70, returned as 74 with the
		// CRC.
		int total =headlen+endlen;//数据最终长度
		int listsize =data.size();
		for(int i=0;i<listsize;i++){
			total = total +data.get(i).length;
		}
		byte datapackage[] = new byte[total];
		
		int datanum =0;
		datapackage = ByteUtil.getByte(datapackage, headbyte, datanum);
		datanum = datanum+headlen;
		for(int i=0;i<listsize;i++){
			datapackage = ByteUtil.getByte(datapackage, data.get(i), datanum);		
			datanum = datanum+data.get(i).length;
		}
		datapackage = ByteUtil.getByte(datapackage, endbyte, datanum);
		datanum = datanum+endlen;	
	
		// CRC covers head, parts and end; only its first 4 bytes are appended after the end
		// marker.
		byte crc[] = CRC32.getCRC32(datapackage);
		byte totalbyte[] =new byte[total+4];
		for(int i =0 ;i <total;i++){
			totalbyte[i] = datapackage[i];
		}
		for(int i=0;i<4;i++){
			totalbyte[total+i] = crc[i];
		}
		return totalbyte;
	}

	/**
	 * A frame of this sign whose body is the UTF-8 text: sign, body length, body.
	 */
	public byte[] createData(byte sign, String body) {
		byte bodybyte[] = body.getBytes(StandardCharsets.UTF_8);
		List<byte[]> bytes = new ArrayList<byte[]>();
		bytes.add(new byte[] { sign });
		bytes.add(ByteUtil.intToByteArray(bodybyte.length));
		bytes.add(bodybyte);
		return createData(bytes);
	}
}
