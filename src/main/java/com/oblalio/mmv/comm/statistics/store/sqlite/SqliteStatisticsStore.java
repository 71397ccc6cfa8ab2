/*
 * SQLite-backed singleton store for statistics records: load reads the oldest rows in time order,
 * and deleteByIds removes uploaded rows by id. Both methods are synchronized on the one instance,
 * so a load and a delete never overlap.
 */
package com.oblalio.mmv.comm.statistics.store.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.oblalio.mmv.comm.db.DbHelper;
import com.oblalio.mmv.comm.statistics.model.StatisticsRecord;
import com.oblalio.mmv.comm.statistics.store.StatisticsStore;

import java.util.ArrayList;

/**使用sqlite实现统计记录存储*/
public class SqliteStatisticsStore implements StatisticsStore {
	private static SqliteStatisticsStore instance=null;
	/**
	 * 获取本类的唯一实例
	 * */
	public static SqliteStatisticsStore getInstance(){
		// Lazy creation with a class lock around a second null check, so concurrent first calls
		// create one instance.
		if(instance==null){
			synchronized (SqliteStatisticsStore.class) {
				if(instance==null){
					instance=new SqliteStatisticsStore();
				}
			}
		}
		return instance;
	}
	//初始化方法
	private SqliteStatisticsStore(){
	}
	
	private static StringBuffer buffer=null;
	@Override
	public synchronized ArrayList<StatisticsRecord> load(Context context) {
		ArrayList<StatisticsRecord> records=new ArrayList<StatisticsRecord>();
		Cursor cursor=null;
		try {
			SQLiteDatabase db=DbHelper.getInstance(context).getReadableDatabase();
			// Oldest first and capped at 1000 rows, so a large backlog is uploaded over several
			// passes.
			cursor=db.rawQuery("select * from Statistics  order by time asc limit 1000", null);
			if(cursor!=null&&cursor.getCount()>0){
				cursor.moveToFirst();
				do {
					StatisticsRecord record=toRecord(cursor);
					if(record!=null){
						records.add(record);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return records;
	}

	
	
	/**
	 * 按逗号分隔的id批量删除统计记录
	 * */
	public synchronized void deleteByIds(Context context,String recordIds){
		// Example: "12,15" gives two ids; an empty string gives a single empty id.
		final String[] idsArr=recordIds.split(",");
		SQLiteStatement sqlStatement=null;
		SQLiteDatabase db=null;
		try {
			db=DbHelper.getInstance(context).getReadableDatabase();
			sqlStatement=db.compileStatement("delete from Statistics where id  = ? ");
			// All deletes share one transaction: if any fails, setTransactionSuccessful is skipped
			// and endTransaction rolls them all back.
			db.beginTransaction();
			for (int i = 0; i < idsArr.length; i++) {
				// Ids are bound as text, and each execution removes the rows with that id.
				sqlStatement.bindString(1,idsArr[i]);
				sqlStatement.executeInsert();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.endTransaction();
			}
			if(sqlStatement!=null){
				sqlStatement.close();
			}
		}
		
	}
	
	

	
	/**
	 * 从cursor中获取统计记录
	 * */
	private static StatisticsRecord toRecord(Cursor cursor){
		if(cursor!=null){
			StatisticsRecord record=new StatisticsRecord();
			// The id column is read as an int and stored as its decimal string, which the uploader
			// sends as the first field.
			record.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex("id"))));
			// Other columns are looked up by name; a column that is absent makes the getter throw,
			// which load catches.
			record.setTime(cursor.getString(cursor.getColumnIndex("time")));
			record.setRegditTime(cursor.getString(cursor.getColumnIndex("regditTime")));
			record.setDid(cursor.getString(cursor.getColumnIndex("DID")));
			record.setEquipmentId(cursor.getString(cursor.getColumnIndex("equipmentId")));
			record.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			record.setOsType(cursor.getString(cursor.getColumnIndex("osType")));
			record.setOsVersion(cursor.getString(cursor.getColumnIndex("osVersion")));
			record.setActionId(cursor.getString(cursor.getColumnIndex("actionId")));
			record.setPageId(cursor.getString(cursor.getColumnIndex("pageId")));
			record.setActionObjective(cursor.getString(cursor.getColumnIndex("actionObjective")));
			record.setActionResult(cursor.getString(cursor.getColumnIndex("actionResult")));
			record.setAppVersion(cursor.getString(cursor.getColumnIndex("appVersion")));
			record.setAppChannelId(cursor.getString(cursor.getColumnIndex("appChannelId")));
			record.setNetType(cursor.getString(cursor.getColumnIndex("netType")));
			record.setPhoneNum(cursor.getString(cursor.getColumnIndex("phoneNum")));
			record.setImei(cursor.getString(cursor.getColumnIndex("IMEI")));
			record.setMac(cursor.getString(cursor.getColumnIndex("Mac")));
			record.setSubPage(cursor.getString(cursor.getColumnIndex("subPage")));
			record.setSubAction(cursor.getString(cursor.getColumnIndex("subAction")));
			return record;
		}
		return null;
		
	}
	
}
