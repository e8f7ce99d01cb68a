package com.yy.sdk.proto;

import java.nio.ByteBuffer;

/**
 * 协议的传输层
 *
 */
public interface Transport {

	/**
	 * 发送数据
	 */
	public boolean transmit(ByteBuffer data);
	
	/**
     * 发送数据
     */
    public boolean transmitWithTag(ByteBuffer data, int tag);
	
	/**
	 * 注册包处理路由
	 */
	public void dispatch(int uri, PacketListener handler);
	
	/**
	 * 链路是否连接
	 */
	public boolean isConnected();
	
}
