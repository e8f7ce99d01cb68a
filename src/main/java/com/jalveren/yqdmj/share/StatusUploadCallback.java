/*
 * Upload listener. When the response string arrives, a packet from PacketCodec.buildRequest6_6 is
 * queued on ApplicationContext.sendQueue; the response text itself is not read.
 */
package com.jalveren.yqdmj.share;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.backstage.PacketCodec;

import java.nio.ByteBuffer;

final class StatusUploadCallback
implements com.weibo.sdk.android.net.g
{
	public final void a(com.weibo.sdk.android.l param)
	{
		param.a();
	}
	public final void a(String response)
	{
		ByteBuffer bb=PacketCodec.buildRequest6_6();
		ApplicationContext.sendQueue.add(bb);
	}
	
	StatusUploadCallback(WeiboAuth owner)
	{
		this.owner = owner;
	}

	final WeiboAuth owner;
}
