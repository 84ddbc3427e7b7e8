/*
 * Computes a table-driven 32-bit CRC over a byte array and returns it as bytes through
 * ByteUtil.intToByteArray, and includes a main that builds a sample sync frame from SyncConstants
 * markers and reads it back. getCRC32 rebuilds its 256-entry lookup table on every call, then
 * folds each input byte into a running register that starts at all ones and is inverted at the
 * end. main lays out the head marker, flag byte, body length, body and end marker back to back,
 * then decodes them with the fixed offsets from SyncConstants.
 */
package com.gv.epg.common.util;

import com.gv.epg.common.constants.SyncConstants;

public class CRC32 {

	/**
	 * The result depends only on src. An empty array skips the loop, so the register goes from
	 * 0xFFFFFFFF straight to 0 after the final XOR, and a null array throws NullPointerException
	 * at the for-each.
	 */
	public static byte[] getCRC32(byte[] src) {
		
		// Java zero-fills new int arrays, so entry 0, which is never assigned below, holds 0.
		int[] crcTable = new int[256];

		crcTable[1] = 0x77073096;
		crcTable[2] = 0xEE0E612C;
		crcTable[3] = 0x990951BA;
		crcTable[4] = 0x076DC419;
		crcTable[5] = 0x706AF48F;
		crcTable[6] = 0xE963A535;
		crcTable[7] = 0x9E6495A3;
		crcTable[8] = 0x0EDB8832;
		crcTable[9] = 0x79DCB8A4;
		crcTable[10] = 0xE0D5E91E;
		crcTable[11] = 0x97D2D988;
		crcTable[12] = 0x09B64C2B;
		crcTable[13] = 0x7EB17CBD;
		crcTable[14] = 0xE7B82D07;
		crcTable[15] = 0x90BF1D91;
		crcTable[16] = 0x1DB71064;
		crcTable[17] = 0x6AB020F2;
		crcTable[18] = 0xF3B97148;

		crcTable[19] = 0x84BE41DE;
		crcTable[20] = 0x1ADAD47D;
		crcTable[21] = 0x6DDDE4EB;
		crcTable[22] = 0xF4D4B551;

		crcTable[23] = 0x83D385C7;
		crcTable[24] = 0x136C9856;
		crcTable[25] = 0x646BA8C0;
		crcTable[26] = 0xFD62F97A;
		crcTable[27] = 0x8A65C9EC;
		crcTable[28] = 0x14015C4F;
		crcTable[29] = 0x63066CD9;
		crcTable[30] = 0xFA0F3D63;
		crcTable[31] = 0x8D080DF5;
		crcTable[32] = 0x3B6E20C8;
		crcTable[33] = 0x4C69105E;
		crcTable[34] = 0xD56041E4;
		crcTable[35] = 0xA2677172;
		crcTable[36] = 0x3C03E4D1;
		crcTable[37] = 0x4B04D447;
		crcTable[38] = 0xD20D85FD;
		crcTable[39] = 0xA50AB56B;
		crcTable[40] = 0x35B5A8FA;
		crcTable[41] = 0x42B2986C;
		crcTable[42] = 0xDBBBC9D6;
		crcTable[43] = 0xACBCF940;
		crcTable[44] = 0x32D86CE3;
		crcTable[45] = 0x45DF5C75;
		crcTable[46] = 0xDCD60DCF;
		crcTable[47] = 0xABD13D59;
		crcTable[48] = 0x26D930AC;
		crcTable[49] = 0x51DE003A;
		crcTable[50] = 0xC8D75180;
		crcTable[51] = 0xBFD06116;
		crcTable[52] = 0x21B4F4B5;
		crcTable[53] = 0x56B3C423;
		crcTable[54] = 0xCFBA9599;
		crcTable[55] = 0xB8BDA50F;
		crcTable[56] = 0x2802B89E;
		crcTable[57] = 0x5F058808;
		crcTable[58] = 0xC60CD9B2;
		crcTable[59] = 0xB10BE924;
		crcTable[60] = 0x2F6F7C87;
		crcTable[61] = 0x58684C11;
		crcTable[62] = 0xC1611DAB;
		crcTable[63] = 0xB6662D3D;

		crcTable[64] = 0x76DC4190;
		crcTable[65] = 0x01DB7106;
		crcTable[66] = 0x98D220BC;
		crcTable[67] = 0xEFD5102A;
		crcTable[68] = 0x71B18589;
		crcTable[69] = 0x06B6B51F;
		crcTable[70] = 0x9FBFE4A5;
		crcTable[71] = 0xE8B8D433;
		crcTable[72] = 0x7807C9A2;
		crcTable[73] = 0x0F00F934;
		crcTable[74] = 0x9609A88E;
		crcTable[75] = 0xE10E9818;
		crcTable[76] = 0x7F6A0DBB;
		crcTable[77] = 0x086D3D2D;
		crcTable[78] = 0x91646C97;
		crcTable[79] = 0xE6635C01;
		crcTable[80] = 0x6B6B51F4;
		crcTable[81] = 0x1C6C6162;
		crcTable[82] = 0x856530D8;
		crcTable[83] = 0xF262004E;
		crcTable[84] = 0x6C0695ED;
		crcTable[85] = 0x1B01A57B;
		crcTable[86] = 0x8208F4C1;
		crcTable[87] = 0xF50FC457;
		crcTable[88] = 0x65B0D9C6;
		crcTable[89] = 0x12B7E950;
		crcTable[90] = 0x8BBEB8EA;
		crcTable[91] = 0xFCB9887C;
		crcTable[92] = 0x62DD1DDF;
		crcTable[93] = 0x15DA2D49;
		crcTable[94] = 0x8CD37CF3;
		crcTable[95] = 0xFBD44C65;
		crcTable[96] = 0x4DB26158;
		crcTable[97] = 0x3AB551CE;
		crcTable[98] = 0xA3BC0074;
		crcTable[99] = 0xD4BB30E2;
		crcTable[100] = 0x4ADFA541;
		crcTable[101] = 0x3DD895D7;
		crcTable[102] = 0xA4D1C46D;
		crcTable[103] = 0xD3D6F4FB;
		crcTable[104] = 0x4369E96A;
		crcTable[105] = 0x346ED9FC;
		crcTable[106] = 0xAD678846;
		crcTable[107] = 0xDA60B8D0;
		crcTable[108] = 0x44042D73;
		crcTable[109] = 0x33031DE5;
		crcTable[110] = 0xAA0A4C5F;
		crcTable[111] = 0xDD0D7CC9;
		crcTable[112] = 0x5005713C;
		crcTable[113] = 0x270241AA;
		crcTable[114] = 0xBE0B1010;
		crcTable[115] = 0xC90C2086;
		crcTable[116] = 0x5768B525;
		crcTable[117] = 0x206F85B3;
		crcTable[118] = 0xB966D409;
		crcTable[119] = 0xCE61E49F;
		crcTable[120] = 0x5EDEF90E;
		crcTable[121] = 0x29D9C998;
		crcTable[122] = 0xB0D09822;
		crcTable[123] = 0xC7D7A8B4;
		crcTable[124] = 0x59B33D17;
		crcTable[125] = 0x2EB40D81;
		crcTable[126] = 0xB7BD5C3B;
		crcTable[127] = 0xC0BA6CAD;

		crcTable[128] = 0xEDB88320;
		crcTable[129] = 0x9ABFB3B6;
		crcTable[130] = 0x03B6E20C;
		crcTable[131] = 0x74B1D29A;
		crcTable[132] = 0xEAD54739;
		crcTable[133] = 0x9DD277AF;
		crcTable[134] = 0x04DB2615;
		crcTable[135] = 0x73DC1683;
		crcTable[136] = 0xE3630B12;
		crcTable[137] = 0x94643B84;
		crcTable[138] = 0x0D6D6A3E;
		crcTable[139] = 0x7A6A5AA8;
		crcTable[140] = 0xE40ECF0B;
		crcTable[141] = 0x9309FF9D;
		crcTable[142] = 0x0A00AE27;
		crcTable[143] = 0x7D079EB1;
		crcTable[144] = 0xF00F9344;
		crcTable[145] = 0x8708A3D2;
		crcTable[146] = 0x1E01F268;
		crcTable[147] = 0x6906C2FE;
		crcTable[148] = 0xF762575D;
		crcTable[149] = 0x806567CB;
		crcTable[150] = 0x196C3671;
		crcTable[151] = 0x6E6B06E7;
		crcTable[152] = 0xFED41B76;
		crcTable[153] = 0x89D32BE0;
		crcTable[154] = 0x10DA7A5A;
		crcTable[155] = 0x67DD4ACC;
		crcTable[156] = 0xF9B9DF6F;
		crcTable[157] = 0x8EBEEFF9;
		crcTable[158] = 0x17B7BE43;
		crcTable[159] = 0x60B08ED5;
		crcTable[160] = 0xD6D6A3E8;
		crcTable[161] = 0xA1D1937E;
		crcTable[162] = 0x38D8C2C4;
		crcTable[163] = 0x4FDFF252;
		crcTable[164] = 0xD1BB67F1;
		crcTable[165] = 0xA6BC5767;
		crcTable[166] = 0x3FB506DD;
		crcTable[167] = 0x48B2364B;
		crcTable[168] = 0xD80D2BDA;
		crcTable[169] = 0xAF0A1B4C;
		crcTable[170] = 0x36034AF6;
		crcTable[171] = 0x41047A60;
		crcTable[172] = 0xDF60EFC3;
		crcTable[173] = 0xA867DF55;
		crcTable[174] = 0x316E8EEF;
		crcTable[175] = 0x4669BE79;
		crcTable[176] = 0xCB61B38C;
		crcTable[177] = 0xBC66831A;
		crcTable[178] = 0x256FD2A0;
		crcTable[179] = 0x5268E236;
		crcTable[180] = 0xCC0C7795;
		crcTable[181] = 0xBB0B4703;
		crcTable[182] = 0x220216B9;
		crcTable[183] = 0x5505262F;
		crcTable[184] = 0xC5BA3BBE;
		crcTable[185] = 0xB2BD0B28;
		crcTable[186] = 0x2BB45A92;
		crcTable[187] = 0x5CB36A04;
		crcTable[188] = 0xC2D7FFA7;
		crcTable[189] = 0xB5D0CF31;
		crcTable[190] = 0x2CD99E8B;
		crcTable[191] = 0x5BDEAE1D;

		crcTable[192] = 0x9B64C2B0;
		crcTable[193] = 0xEC63F226;
		crcTable[194] = 0x756AA39C;
		crcTable[195] = 0x026D930A;
		crcTable[196] = 0x9C0906A9;
		crcTable[197] = 0xEB0E363F;
		crcTable[198] = 0x72076785;
		crcTable[199] = 0x05005713;
		crcTable[200] = 0x95BF4A82;
		crcTable[201] = 0xE2B87A14;
		crcTable[202] = 0x7BB12BAE;
		crcTable[203] = 0x0CB61B38;
		crcTable[204] = 0x92D28E9B;
		crcTable[205] = 0xE5D5BE0D;
		crcTable[206] = 0x7CDCEFB7;
		crcTable[207] = 0x0BDBDF21;
		crcTable[208] = 0x86D3D2D4;
		crcTable[209] = 0xF1D4E242;
		crcTable[210] = 0x68DDB3F8;
		crcTable[211] = 0x1FDA836E;
		crcTable[212] = 0x81BE16CD;
		crcTable[213] = 0xF6B9265B;
		crcTable[214] = 0x6FB077E1;
		crcTable[215] = 0x18B74777;
		crcTable[216] = 0x88085AE6;
		crcTable[217] = 0xFF0F6A70;
		crcTable[218] = 0x66063BCA;
		crcTable[219] = 0x11010B5C;
		crcTable[220] = 0x8F659EFF;
		crcTable[221] = 0xF862AE69;
		crcTable[222] = 0x616BFFD3;
		crcTable[223] = 0x166CCF45;
		crcTable[224] = 0xA00AE278;
		crcTable[225] = 0xD70DD2EE;
		crcTable[226] = 0x4E048354;
		crcTable[227] = 0x3903B3C2;
		crcTable[228] = 0xA7672661;
		crcTable[229] = 0xD06016F7;
		crcTable[230] = 0x4969474D;
		crcTable[231] = 0x3E6E77DB;
		crcTable[232] = 0xAED16A4A;
		crcTable[233] = 0xD9D65ADC;
		crcTable[234] = 0x40DF0B66;
		crcTable[235] = 0x37D83BF0;
		crcTable[236] = 0xA9BCAE53;
		crcTable[237] = 0xDEBB9EC5;
		crcTable[238] = 0x47B2CF7F;
		crcTable[239] = 0x30B5FFE9;
		crcTable[240] = 0xBDBDF21C;
		crcTable[241] = 0xCABAC28A;
		crcTable[242] = 0x53B39330;
		crcTable[243] = 0x24B4A3A6;
		crcTable[244] = 0xBAD03605;
		crcTable[245] = 0xCDD70693;
		crcTable[246] = 0x54DE5729;
		crcTable[247] = 0x23D967BF;
		crcTable[248] = 0xB3667A2E;
		crcTable[249] = 0xC4614AB8;
		crcTable[250] = 0x5D681B02;
		crcTable[251] = 0x2A6F2B94;
		crcTable[252] = 0xB40BBE37;
		crcTable[253] = 0xC30C8EA1;
		crcTable[254] = 0x5A05DF1B;
		crcTable[255] = 0x2D02EF8D;
		
		int crc = 0xFFFFFFFF;
		for (byte b : src) {
			// The register is shifted right with >>> so zeros enter at the top; >> would copy the
			// sign bit in once the high bit is set. b is a signed byte and is sign-extended when
			// XORed, but & 0xFF keeps only the low 8 bits, so the index is always 0 to 255; for b
			// = (byte)0xC9 and a register ending in 0xFF, the index is 0xFF ^ 0xC9 = 0x36.
			crc = ((crc >>> 8) ^ crcTable[(crc ^ b) & 0xFF]);
		}
		
		// The final XOR with all ones inverts every bit of the register before it is turned into
		// bytes.
		crc = crc ^ 0xFFFFFFFF;
		return ByteUtil.intToByteArray(crc);
		
	}
	
	
	/**
	 * Demonstrates the frame layout that the SyncConstants offsets describe, using the user-sync
	 * flag and a JSON body whose status matches STATUS_SUCCESS.
	 */
	public static void main(String[] args) {
		
		StringBuffer sb = new StringBuffer();
		sb.append("{\"status\":\"200\",");
		sb.append("\"bizline\":\"1\",");
		sb.append("\"sid\":\"1314256457457\",");
		sb.append("\"time\":\"13854686734\"}");
		
		byte[] headbyte = SyncConstants.DATA_HEAD_BYTE;
		int headlen = headbyte.length;
		byte[] signbyte = SyncConstants.USER_SYNC_SIGN_BYTE;
		int signlen = signbyte.length;
		// The sample body is 73 ASCII characters, so bodylen is 73 when the default charset
		// encodes ASCII as one byte per character.
		byte[] bodybyte = sb.toString().getBytes();
		int bodylen = bodybyte.length;
		byte[] bodylenbyte = ByteUtil.intToByteArray(bodylen);
		int bodylenlen = bodylenbyte.length;
		byte[] endbyte = SyncConstants.DATA_END_BYTE;
		int endlen = endbyte.length;
		
		// The frame size adds every part plus 4 more bytes; with head 8, flag 1, a 4-byte length
		// field, body 73 and end 7, that is 97. Nothing in this method writes the last 4 bytes, so
		// they keep the zero the array starts with.
		int total = bodylen+headlen + signlen + bodylenlen + endlen +4 ;
		byte[] datapackage = new byte[total];
		// datanum is the write offset passed to each getByte call and moves past each part in
		// turn: 0 for the head, 8 for the flag, 9 for the length, 13 for the body and 86 for the
		// end marker.
		int datanum = 0;
		datapackage = ByteUtil.getByte(datapackage, headbyte, datanum);
		datanum += headlen;
		datapackage = ByteUtil.getByte(datapackage, signbyte, datanum);
		datanum += signlen;
		datapackage = ByteUtil.getByte(datapackage, bodylenbyte, datanum);
		datanum += bodylenlen;
		datapackage = ByteUtil.getByte(datapackage, bodybyte, datanum);
		datanum += bodylen;
		datapackage = ByteUtil.getByte(datapackage, endbyte, datanum);
		datanum += endlen;
			
		byte[] b = datapackage;

		// Decoding uses fixed positions rather than searching for the markers: head at 0 for 8
		// bytes, flag at 8, length at BYTE_PAKAGE_BODY_LEN and body at BYTE_PAKAGE_BODY. These
		// match the write offsets only while the head is 8 bytes and the length field is 4.
		String head = ByteUtil.bytes2String(b, 0, 8);
		byte sign = b[8];
		Integer len = ByteUtil.byteArrayToInt(b, SyncConstants.BYTE_PAKAGE_BODY_LEN);
		String body = ByteUtil.bytes2String(b, SyncConstants.BYTE_PAKAGE_BODY, len);

		// The end marker follows the body, so its offset depends on the decoded length: 13 + 73 =
		// 86, read for the 7 bytes of the end marker.
		String end = ByteUtil.bytes2String(b, SyncConstants.BYTE_PAKAGE_BODY + len, 7);


	}
	
	
}
