package com.oblalio.mmv.comm.statistics.store;

import android.content.Context;

import com.oblalio.mmv.comm.statistics.model.StatisticsRecord;

import java.util.ArrayList;

/**统计数据存储器*/
public interface StatisticsStore {
	/**
	 * 读取统计记录，注意，在具体的实现类中，整个方法要加同步锁
	 * */
	public ArrayList<StatisticsRecord> load(Context context);
}
