package com.jalveren.mahjong.util;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.DemandRecord;

public final class DataStore {
	// 索要礼物记录写入数据库 (record_be_demanded), 替换原有记录
	public static void saveDemandRecords() {
		LocalDataManager.clearBeDemanded();
		for (int i = 0; i < ApplicationContext.demandRecords.size(); i++) {
			DemandRecord record = (DemandRecord) ApplicationContext.demandRecords.get(i);
			LocalDataManager.insertBeDemanded(record.getUserId(), record.getDate());
		}
	}
}
