/*
 * Rewrites the be-demanded records from ApplicationContext.giftRequestList.
 */
package com.jalveren.mahjong.util;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.TileInfo;

public final class DataStore {
	// 索要礼物记录写入数据库 (record_be_demanded), 替换原有记录
	public static void saveDemandRecords() {
		// Clearing first makes the table match the list exactly, so an empty list leaves it empty.
		// Every element must be a TileInfo, or the cast fails.
		LocalDataManager.clearBeDemanded();
		for (int i = 0; i < ApplicationContext.giftRequestList.size(); i++) {
			TileInfo record = (TileInfo) ApplicationContext.giftRequestList.get(i);
			LocalDataManager.insertBeDemanded(record.getTileId(), record.getTileName());
		}
	}
}
