/*
 * Turns an internal call code into one request built by PacketCodec and appends it to
 * ApplicationContext.sendQueue. Codes 6, 8 and 12 clear GameGlobals.chairList and send a point
 * level for the current room. Code 11 sends a seat action, code 10 sends tableId, and code 9 sends
 * the first tile wall's counts. Any other code queues nothing.
 */
package com.jalveren.mahjong.util;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.model.TileWall;
import com.jalveren.yqdmj.global.GameGlobals;

import java.nio.ByteBuffer;
import java.util.Collections;

public final class PacketQueue {

	// 按内部调用类型组装请求包并加入发送队列
	public static void queuePacket(int playerp) {
		// The buffer stays null on every path that matches no room, which is why null can reach
		// the queue.
		ByteBuffer buffer = null;

		// The room flags are checked in order: first, then second, then third. If several are set,
		// the earliest one wins and selects pointLevels[0], [1] or [2].
		if (playerp == 8 || playerp == 6) {
			GameGlobals.chairList.clear();
			if (ApplicationContext.firstRoomSelected) {
				buffer = PacketCodec
						.buildStringRequestC(
								ApplicationContext.pointLevels[0],
								ApplicationContext
										.sessionKey);
			} else if (ApplicationContext.secondRoomSelected) {
				buffer = PacketCodec
						.buildStringRequestC(
								ApplicationContext.pointLevels[1],
								ApplicationContext
										.sessionKey);
			} else if (ApplicationContext.thirdRoomSelected) {
				buffer = PacketCodec
						.buildStringRequestC(
								ApplicationContext.pointLevels[2],
								ApplicationContext
										.sessionKey);
			}
			ApplicationContext.sendQueue.add(buffer);
		}
		else if(playerp == 12) {
			GameGlobals.chairList.clear();
			// Code 12 maps roomType 3..6 to roomIds[3..6]. Any other index leaves buffer null,
			// and it is still queued.
			if (ApplicationContext.roomType == 3) {
				buffer = PacketCodec
						.buildStringRequestC(
								ApplicationContext.pointLevels[3],
								ApplicationContext
										.sessionKey);
			} else if (ApplicationContext.roomType == 4) {
				buffer = PacketCodec
						.buildStringRequestC(
								ApplicationContext.pointLevels[4],
								ApplicationContext
										.sessionKey);
			} else if (ApplicationContext.roomType == 5) {
				buffer = PacketCodec
						.buildStringRequestC(
								ApplicationContext.pointLevels[5],
								ApplicationContext
										.sessionKey);
			} else if (ApplicationContext.roomType == 6) {
				buffer = PacketCodec
						.buildStringRequestC(
								ApplicationContext.pointLevels[6],
								ApplicationContext
										.sessionKey);
			}
			ApplicationContext.sendQueue.add(buffer);
		}
		else if (playerp == 11) {
			// Code 11 queues only for roomType 3..6. The room id is narrowed to short, so 40000
			// becomes -25536.
			if (ApplicationContext.roomType == 3) {
				// The second argument is always 4 for every room type.
				buffer = PacketCodec.buildSeatAction(
						(short) ApplicationContext.pointLevels[3], (short) 4);
				ApplicationContext.sendQueue.add(buffer);
			} else if (ApplicationContext.roomType == 4) {
				buffer = PacketCodec.buildSeatAction(
						(short) ApplicationContext.pointLevels[4], (short) 4);
				ApplicationContext.sendQueue.add(buffer);
			} else if (ApplicationContext.roomType == 5) {
				buffer = PacketCodec.buildSeatAction(
						(short) ApplicationContext.pointLevels[5], (short) 4);
				ApplicationContext.sendQueue.add(buffer);
			} else if (ApplicationContext.roomType == 6) {
				buffer = PacketCodec.buildSeatAction(
						(short) ApplicationContext.pointLevels[6], (short) 4);
				ApplicationContext.sendQueue.add(buffer);
			}
		}
		else if (playerp == 10) {
			// Code 10 sends the table to join, tableId as it stands at call time.
			buffer = PacketCodec.buildIntListRequest(Collections.singletonList(ApplicationContext.tableId));
			ApplicationContext.sendQueue.add(buffer);
		}
		else if (playerp == 9) {
			// Code 9 reads only the first tile wall, so tileWalls must not be empty.
			buffer = PacketCodec
					.buildSeatAction(
							((TileWall) ApplicationContext.tileWalls.get(0)).getTileLeft(),
							((TileWall) ApplicationContext.tileWalls.get(0)).getTileTotal());
			ApplicationContext.sendQueue.add(buffer);
		}
	}
}
