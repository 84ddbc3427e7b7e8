/*
 * Cuts framed packets out of the bytes that MINA's cumulative decoder accumulates. It scans from
 * the current position for SyncConstants.SERVICE_DATA_HEAD_BYTE and reads a five-byte length field
 * after it. Once the whole packet is buffered, it copies header, length field and body into one
 * array for the next filter.
 */
package com.gv.monitor.client.adapter;

import com.gv.epg.common.constants.SyncConstants;
import com.gv.epg.common.util.ByteUtil;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * 自定义解码器
 * 
 */
public class ByteArrayDecoder extends CumulativeProtocolDecoder {
	
    @Override
    protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
        int minLength = 13;
        int endLength = 11;
        
        // Returns before anything is read or marked, so the buffer is untouched and decoding is
        // tried again when more data arrives.
        if (in.remaining() < minLength) { // 最小包长度
            // 如果长度小于最小包长度，直接返回
            return false;
        }
        byte[] headBytes = SyncConstants.SERVICE_DATA_HEAD_BYTE;
        int headLength = headBytes.length;
        
        int available = in.remaining();                 // 缓冲区可读长度（实时）
        
        int limit = in.limit();
        
        // 缓冲区剩余数据长度大于1的数据才有解码意义
        if (in.remaining() > 1) {
            int start = in.position();          // 开始标志位
            
            byte[] signByte = new byte[1];
            
            // 先标识一下位置，供重置使用
            in.mark();
            // The mark set just before this read lets each later false return rewind over every
            // byte the header scan consumed.
            in.get(signByte,0,1);
            
            boolean result = false;                 // 是否匹配到服务头
            int realityHead = limit - headLength;   // 查找服务头的边界
            // Each pass ends when a byte fails to match the header's first byte, so i counts such
            // failures rather than the read position, and at most limit - headLength - start
            // passes run.
            for(int i=start; i< realityHead; i++){
                
                //先找服务头
                for(int j=0; j<headLength; j++){
                    
                    // A mismatch ends the inner loop, and the outer loop resumes with the next
                    // byte already read; a byte that ends a partial match is first compared again
                    // as the header's first byte.
                    if(signByte[0] == headBytes[j]){
                        if(j == headLength - 1){
                            result = true;
                            // Pushing i to the bound also ends the outer loop, leaving the
                            // position just after the header's last byte.
                            i = realityHead;
                            break;
                        }
                    }else if(j > 0){
                        j = -1;
                        continue;
                    }else{
                        //有一个字节匹配不上，跳出循环
                        j = headLength;
                    }
                    
                    if(!result){
                        // the scan ends with the buffered data
                        if(!in.hasRemaining()){
                            i = realityHead;
                            break;
                        }
                        in.get(signByte,0,1);
                    }
                }
            }
            
            if(!result){
                // 前序和服务头不匹配，重置位置返回false
                in.reset();
                return false;
            }else{
                
                //获取五字节的包长度字段
                byte[] lengthBytes = new byte[5];
                in.get(lengthBytes,0,5);
                
                // The int is read from lengthBytes starting at index 1 of the five bytes.
                int bodyLength = ByteUtil.byteArrayToInt(lengthBytes, 1);
                // available was taken before the header scan, so it counts bytes skipped before
                // the header too; with 40 bytes available, a bodyLength of at most 16 passes (40 -
                // 13 - 11).
                if(bodyLength <= (available - minLength - endLength)){
                    // 找到字节包的长度规则部分，包长度字段一共5字节（4字节是int，一个字节的状态）
                    
                    int tmpLength = minLength + bodyLength + endLength;
                    
                    //减去头和长度字段，取剩余的字节
                    int count = tmpLength - headLength - 5;
                    // The body read takes every packet byte after header and length field,
                    // trailing endLength bytes included; with bodyLength 16 that is 40 -
                    // headLength - 5 bytes.
                    byte[] body = new byte[count];
                    in.get(body,0,count);
                    
                    //初始化包数据数组
                    byte[] data = new byte[tmpLength];
                    
                    //先放服务头
                    for(int i=0; i<headLength; i++){
                        data[i] = headBytes[i];
                    }
                    
                    //在放包长度数据
                    for(int i=0; i<5; i++){
                        data[i+headLength] = lengthBytes[i];
                    }
                    
                    int offset = headLength + 5;
                    //在放包数据
                    for(int i=0; i<count; i++){
                        data[i+offset] = body[i];
                    }
                    
                    //发送到缓冲区等待解析
                    out.write(data);
                    
                    if (in.remaining() > 0) {
                        // Returning true makes the cumulative decoder call doDecode again for the
                        // bytes left after this packet.
                        return true;
                    }
                }else{
                    //包数据不足，返回false等待下次处理
                    in.reset();
                    return false;
                }
            }
        }
        // Also reached after a packet that used up the buffer; there the position is not reset, so
        // the consumed bytes are not decoded again.
        return false;
    }
}
