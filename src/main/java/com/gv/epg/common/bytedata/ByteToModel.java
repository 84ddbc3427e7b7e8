package com.gv.epg.common.bytedata;

import com.gv.core.datastructure.Dto;

/**
 * Implementations turn a raw message into a Dto of its JSON parameters.
 */
public interface ByteToModel {

	/**
	 *  ByteToModel
	 * @param messageByte   字节组
	 * @return   dto  jsonobj主过程提取的json格式的所有参数
	 * @throws Exception
	 */
	public Dto byteToModel(byte[] messageByte) throws Exception ;

}
