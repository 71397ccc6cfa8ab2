/*
 * Owns the app's SQLite database "app.db" at schema version 100, with tables for user info,
 * payment orders and statistics events. One shared helper is built from the application context by
 * getInstance, which turns on write-ahead logging right after construction. Android calls onCreate
 * for a new file and onUpgrade when the version number rises; the upgrade drops all three tables
 * and rebuilds them, so any version bump erases stored rows. queryString gives a one-value read on
 * top of the shared instance.
 */
package com.oblalio.mmv.comm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper{
	private Context mContext;

	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
		super(context, name, factory, version);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops must run first so the create calls, which use if-not-exists or an existence check,
		// build the new schema instead of keeping the old tables.
		dropTables(db);
		createTables(db);
	}
	
	/**
	 * Returns column 0 of the first row as text, or "" when the query yields no rows or a NULL
	 * value; e.g. "SELECT count(*) FROM Statistics" returns the count as a string. The cursor is
	 * closed even if reading throws.
	 */
	public static synchronized String queryString(Context context,String sql){
		SQLiteDatabase  db = DbHelper.getInstance(context).getReadableDatabase();
		String  ret = "";
		Cursor  cs = null;
		try {		
			cs = db.rawQuery(sql,null);
			if(cs.getCount()>0){
				cs.moveToFirst();
				ret = cs.getString(0);
			}
			ret = ret == null?"":ret;
		} finally {
			if (cs != null){
				cs.close();
			}	
		}
		return ret;
	}

	private synchronized static void enableWriteAheadLogging(){
		// Reads sInstance, so it may only run after getInstance has assigned it.
		SQLiteDatabase  db = sInstance.getWritableDatabase();
		db.enableWriteAheadLogging();
	}

	private static DbHelper  sInstance = null;
	
	public synchronized static DbHelper getInstance(Context context) {
        // Use the application context, which is guaranteed to not be destroyed.
		if (sInstance == null) {
			synchronized (DbHelper.class) {
				if (sInstance == null) {
					sInstance = new DbHelper(context.getApplicationContext(), "app.db", null, 100);
					// Opening a writable database here also runs onCreate or onUpgrade on first
					// use.
					enableWriteAheadLogging();
				}
			}
		}
		return sInstance;
	}

	private void createTables(SQLiteDatabase db){
		createUserInfoTable(db);
		createPayDetailTable(db);
		createStatisticsTable(db);
	}

	private void dropTables(SQLiteDatabase db){
		dropTable(db, "userInfoDb");
		dropTable(db, "payDetailInfoDb");
		dropTable(db, "Statistics");
	}
	
	private Boolean tableExists(SQLiteDatabase db, String table){
		Cursor cursor = null;
		String count = "0";
		try {
			// Counts matching rows in sqlite_master with the table name bound as a parameter; the
			// count is read as a string and parsed below.
			cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?", new String[] { table });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				count = cursor.getString(0);
			}
		}finally {
			if (cursor != null){
				cursor.close();
			}	
		}
		// False when the table is absent or the cursor had no row, since count keeps its "0" start
		// value.
		return Integer.valueOf(count) > 0;
	}
	 	 
	private void dropTable(SQLiteDatabase db, String table){
		// Square brackets quote the name as an SQLite identifier, and IF EXISTS makes dropping a
		// missing table a no-op.
		db.execSQL("DROP TABLE IF EXISTS [" + table + "];");
	}

	private void createUserInfoTable(SQLiteDatabase db){
		StringBuffer userInfoTable = new StringBuffer();
		userInfoTable
		.append("create table if not exists [userInfoDb] ( ").append("[id] \t\t\t\tINTEGER  \t\tPRIMARY KEY AUTOINCREMENT \t\t\t\tNOT NULL,")
		.append("[wyAccid]     TEXT,").append("[userId] \t\t    VARCHAR(200)  \tNOT NULL,").append("[headSmallUrl] \t\tTEXT  \t\t\tNOT NULL,")
		.append("[nickname] \t\t    VARCHAR(200) \tNOT NULL,").append("[signature] \t\t\tVARCHAR(200) \t,").append("[introduction] \t\tTEXT \t,")
		.append("[gender] \t\t\tVARCHAR(10) DEFAULT 0,").append("[userType] \t\t\tINTEGER \tDEFAULT 0,").append("[mobileComment] \t\tINTEGER  \tDEFAULT 0,")
		.append("[wealth]      INTERGER DEFAULT 0,").append("[consumpe]      INTERGER DEFAULT 0,").append("[mark] \t\t\tVARCHAR(100) DEFAULT 0,")
		.append("[onlineStatus]      INTERGER DEFAULT 0,").append("[lastLoginTime] \t\t\tTEXT,").append("[openCloseStatus] \t\t\tINTERGER DEFAULT 0,")
		.append("[covers] \t\t\tTEXT,").append("[nodisturbStatus] \t\t\tINTERGER DEFAULT 0,").append("[content] \t\t\tTEXT,").append("[jsonContent] \t\t\tTEXT,").
		append("[price]    INTEGER  \tDEFAULT 0,").append("[goldValues]    VARCHAR(300) DEFAULT 0,").append("[attentionSum] \t\tINTEGER \tDEFAULT 0,")
		.append("[isAuthent] \t\t\tINTEGER \tDEFAULT 0,").append("[autentContent] \t\tVARCHAR(200)          ,").append("[fansNumber] \t\tINTEGER \tDEFAULT 0,")
		.append("[officialStatus] \tINTEGER \tDEFAULT 0,").append("[adate] \t\t\t\tDATETIME\tDEFAULT (datetime('now','localtime'))").append(");");
		// Column defaults fill gender, mark and the numeric fields with 0, and adate with local
		// time at insert.
		db.execSQL(userInfoTable.toString());


		StringBuffer getmessage_chatid = new StringBuffer();
		// Index on userId for lookups by user; if not exists lets this run again on a database
		// that already has it.
		getmessage_chatid.append("CREATE INDEX if not exists [userId] on [userInfoDb] ([userId] asc );");
		db.execSQL(getmessage_chatid.toString());
	}

	/**
	 * 订单表
	 * @param db
	 */
	private void createPayDetailTable(SQLiteDatabase db){
		StringBuffer payTable = new StringBuffer();
		payTable
		.append("create table if not exists [payDetailInfoDb] ( ").append("[id] \t\t\t\t\tINTEGER  \t\t\tPRIMARY KEY AUTOINCREMENT NOT NULL,")
		.append("[orderName]   \t\t\tTEXT\t\t  \tNULL,").append("[orderDescription]   \tTEXT\t\t  \tNULL,").append("[orderPrice]   \t\t\tTEXT\t\t\tNOT NULL,")
		.append("[gudaCoin]   \t\t\tTEXT\t\t    NULL,").append("[payId]   \t\t\t\tVARCHAR(200)\tNULL,").append("[orderUuid]   \t\t\tTEXT\t\t\tNOT\tNULL,")
		.append("[orderPayType]   \t\tVARCHAR(50)\t\tNULL,").append("[orderTime]   \t\t\tTEXT\t\tNULL,").append("[orderStatus]   \t\t\tTEXT\t\tDEFAULT 0,")
		.append("[adate] \t\t\t\t    DATETIME\t\t    DEFAULT (datetime('now','localtime')) \tNOT NULL,").append("[orderUserId]           TEXT,")
		.append("[jsonContent]   \t\t\tTEXT\t\tNULL")
		.append(");");
		// Besides id, orderPrice, orderUuid and adate are the NOT NULL columns, and adate has a
		// default, so inserts must supply the other two.
		db.execSQL(payTable.toString());
	}
	
	private void createStatisticsTable(SQLiteDatabase db){
		// The existence check matters because the CREATE INDEX statements below have no
		// if-not-exists clause and would fail against a table that already has them.
		if(!tableExists(db,"Statistics")) {
			StringBuffer Statistics = new StringBuffer();
			Statistics.append("create table if not exists [Statistics] ( ").append("[id] \t\t\t\t\tINTEGER  \t\tPRIMARY KEY AUTOINCREMENT NOT NULL\t\t\t\t\t,")
					.append("[adate] \t\t\t\t\tDATETIME\t\tDEFAULT (datetime('now','localtime')) NOT NULL\t\t,") 
		            .append("[time]\t\t\t\t\tVARCHAR(50)\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t,")
					.append("[regditTime] \t\t\tVARCHAR(50)  \t\t\t\t\t\t\t\t\t\t\t\t\t\t,")
					.append("[userLevel] \t\t\t\tVARCHAR(10)  \t\t\t\t\t\t\t\t\t\t\t\t\t\t,").append("[DID] \t\t\t\t\tVARCHAR(100)  \t\t\t\t\t\t\t\t\t\t\t\t\t\t,")
					.append("[equipmentId] \t\t\tVARCHAR(50)  \t\t\t\t\t\t\t\t\t\t\t\t\t\t,") 
					.append("[userId] \t\t\t\tVARCHAR(50)  \t\t\t\t\t\t\t\t\t\t\t\t\t\t,")
					.append("[osType] \t\t\t\tVARCHAR(20)  \tDEFAULT 2 NOT NULL\t\t\t\t\t\t\t\t\t,")
					.append("[osVersion] \t\t\t\tVARCHAR(20)  \t\t\t\t\t\t\t\t\t\t\t\t\t\t,").append("[actionId] \t\t\t\tVARCHAR(20)  \t\t\t\t\t\t\t\t\t\t\t\t\t\t,")
					.append("[pageId] \t\t\t\tVARCHAR(20)  \t\t\t\t\t\t\t\t\t\t\t\t\t\t,").append("[h5Id] \t\t\t\t\tVARCHAR(100)  \t\t\t\t\t\t\t\t\t\t\t\t\t\t,")
					.append("[actionObjective] \t\tVARCHAR(50)  \t\t\t\t\t\t\t\t\t\t\t\t\t\t,").append("[actionResult] \t\t\tVARCHAR(100)  \t\t\t\t\t\t\t\t\t\t\t\t\t\t,")
					.append("[appVersion] \t\t\tVARCHAR(20)  \t\t\t\t\t\t\t\t\t\t\t\t\t\t,").append("[appChannelId] \t\t\tVARCHAR(20)  \t\t\t\t\t\t\t\t\t\t\t\t\t\t,")
					.append("[netType] \t\t\t\tVARCHAR(10)  \t\t\t\t\t\t\t\t\t\t\t\t\t\t,").append("[phoneNum] \t\t\t\tVARCHAR(20)  \t\t\t\t\t\t\t\t\t\t\t\t\t\t,")
					.append("[fiveMao] \t\t\t\tVARCHAR(10)\t\t\t  \t  \t\t\t\t\t\t\t\t\t\t\t,")
					.append("[IMEI] \t\t\t\t\tVARCHAR(50)  \t\t\t\t\t\t\t\t\t\t\t\t\t\t,").append("[Mac] \t\t\t\t\tVARCHAR(30)  \t\t\t\t\t\t\t\t\t\t\t\t\t\t,")
					.append("[team_track] \t\t\tVARCHAR(50)  \t\t\t\t\t\t\t\t\t\t\t\t\t\t,").append("[subPage] \t\t\t\tVARCHAR(10)  \t\t\t\t\t\t\t\t\t\t\t\t\t\t,")
					.append("[subAction] \t\t\t\tVARCHAR(10)  \t\t\t\t\t\t\t\t\t\t\t\t\t\t").append(");");
			db.execSQL(Statistics.toString());
			db.execSQL("CREATE INDEX [time_Statistics] \t\t\t\t\ton [Statistics] ([time]\t\t \t\t\tasc);");
			db.execSQL("CREATE INDEX [regditTime_Statistics] \t\t\t\t\ton [Statistics] ([regditTime]\t\t \t\tasc);");
			db.execSQL("CREATE INDEX [userLevel_Statistics] \t\t\t\t\t\ton [Statistics] ([userLevel]\t\t\t\tasc);");
			db.execSQL("CREATE INDEX [appVersion_Statistics] \t\t\t\t\ton [Statistics] ([appVersion]\t\t \t\tasc);");
		}
	}

}
