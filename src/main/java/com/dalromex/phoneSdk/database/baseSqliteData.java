/*
 * Opens the local SQLite database, creates its tables on first use and migrates older schemas step
 * by step. onCreate builds CdrRecordData, CallPhoneData, CallTaskData_E, thirdCustPhoneData,
 * voipcfg and RecordStatus with their indexes. onUpgrade replays only the changes newer than the
 * stored version, and each change is guarded so that a failing statement does not stop the rest.
 * The synchronized query helpers open the database on every call. Methods that return a Cursor
 * leave closing it to the caller, while the single-value helpers close their own cursor.
 */
package com.dalromex.phoneSdk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class baseSqliteData extends SQLiteOpenHelper  {

	private static String DB_NAME = "NEWVOIP.DB";
	private Context mContext = null;

 

	public baseSqliteData(Context ctx) {
		// 14 is the schema version. SQLiteOpenHelper passes the stored version to onUpgrade, so a
		// database at version 9 runs the blocks for below 10, below 11 and below 14.
		super(ctx, DB_NAME, null, 14);
		mContext = ctx;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every statement uses if not exists, and the column lists already include the columns
		// that onUpgrade adds later, so a fresh database gets the full current schema here.
		db.execSQL("create table if not EXISTS CdrRecordData(id bigint,filename varchar(20),"
				+ "startTime bigint,endTime bigint,phoneNum varchar(20),peer int,sendNum int,filestatus int,ctdId bigint,upfileSize bigint,MobileOutCall int,dataType int,iccId varchar(40),imei varchar(40))");
		db.execSQL("create table if not EXISTS CallPhoneData(id bigint,phone varchar(20),dataType int,axbPhone varchar(20))");
		db.execSQL("create table if not EXISTS CallTaskData_E(id bigint,userName varchar(20),userPhone varchar(20),servicetype int,Status int,taskId bigint,CallStatus int)");
		db.execSQL("create table if not EXISTS thirdCustPhoneData(id bigint,phone varchar(20),userName varchar(50),other varchar(50))");
		db.execSQL("create index if not exists thirdCustPhoneData_Index on thirdCustPhoneData(phone)");
		db.execSQL("create index if not exists CdrRecordData_Index on CdrRecordData(id,phoneNum)");
		db.execSQL("create index if not exists CallPhoneData_Index on CdrRecordData(id)");
		db.execSQL("create table if not EXISTS voipcfg(code varchar(20),vl varchar(20))");
		db.execSQL("create table if not EXISTS RecordStatus(id bigint,upfileSize bigint,other varchar(50))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each block runs when the stored version is below its threshold, so an old database
		// passes through every later block in order; thresholds 4, 12 and 13 add nothing.
		if(oldVersion < 3){
			try{
				db.execSQL("create table if not EXISTS CallTaskData_E(id bigint,userName varchar(20),userPhone varchar(20),servicetype int,Status int,taskId bigint,CallStatus int)");
			}catch(Exception a1){
				
			}
			
			// SQLite rejects adding a column that already exists; the empty catch lets the upgrade
			// go on to the remaining steps.
			try{
				db.execSQL("ALTER TABLE CdrRecordData add column ctdId bigint");
			}catch(Exception a1){
				
			}
			
		}
		
		if(oldVersion < 5){
			try{
				db.execSQL("create index if not exists CdrRecordData_Index on CdrRecordData(id,phoneNum)");
			}catch(Exception e){
				
			}
			try{
				db.execSQL("create index if not exists CallPhoneData_Index on CdrRecordData(id)");
			}catch(Exception e){
				
			}
		}
		if(oldVersion < 6){
			try{
				db.execSQL("create table if not EXISTS thirdCustPhoneData(id bigint,phone varchar(20),userName varchar(50),other varchar(50))");
				db.execSQL("create index if not exists thirdCustPhoneData_Index on thirdCustPhoneData(phone)");
			}catch(Exception e){
				
			}
		}
		
		if(oldVersion < 7){
			try{
				db.execSQL("create table if not EXISTS voipcfg(code varchar(20),vl varchar(20))");
			}catch(Exception e){
				
			}
		}
		if(oldVersion < 8){
			try{
				db.execSQL("ALTER TABLE CdrRecordData add column upfileSize bigint");
			}catch(Exception a1){
				
			}
			
		}
		if(oldVersion < 9){
			try{
				db.execSQL("ALTER TABLE CdrRecordData add column MobileOutCall int");
			}catch(Exception a1){
				
			}
			
		}
		if(oldVersion < 10){
			try{
				db.execSQL("ALTER TABLE CallPhoneData add column dataType int");
			}catch(Exception a1){
				
			}
			
		}
		if(oldVersion < 11){
			try{
				db.execSQL("ALTER TABLE CallPhoneData add column axbPhone varchar(20)");
			}catch(Exception a1){
				
			}
			
		}
		
		if(oldVersion < 14){
			// Both columns share one try, so if adding iccId fails, the imei column is not
			// attempted.
			try{
				db.execSQL("ALTER TABLE CdrRecordData add column iccId varchar(40)");
				db.execSQL("ALTER TABLE CdrRecordData add column imei varchar(40)");
			}catch(Exception a1){
				
			}
			
		}
	}

	/**
	 * Returns null if opening or querying fails; otherwise the caller must close the open Cursor.
	 */
	public synchronized Cursor rawQuery(String sql, String[] selectionArgs) {
		Cursor cur = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			cur = db.rawQuery(sql, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cur;
	}
	
	/**
	 * Same as rawQuery without bind arguments; returns null on failure.
	 */
	public synchronized Cursor QueryCursor(String sql){
		Cursor cur = null;
		try {
			cur = getReadableDatabase().rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cur;
	}

	/**
	 * Returns 1 on success and 0 when an SQLException is raised, which includes failures to open
	 * the database; other runtime exceptions propagate to the caller.
	 */
	public synchronized int ExecSql(String sql, Object[] selectionArgs) {
		int ret = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL(sql, selectionArgs);
			ret = 1;
		} catch (SQLException ex) {
			ex.printStackTrace();
			ret = 0;

		}
		return ret;
	}
	
	/**
	 * Reads column 0 of the first row as a string. It returns an empty string when there is no row
	 * or the query fails, so callers cannot tell a missing row from an error; a SQL NULL cell
	 * yields null.
	 */
	public synchronized String getQueryValue(String sql, String[] selectionArgs) {
		String rst = "";
		Cursor csr = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			csr = db.rawQuery(sql, selectionArgs);
			if (csr != null) {
				if (csr.moveToFirst()) {
					rst = csr.getString(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (csr != null) {
				csr.close();
			}
		}
		return rst;
	}
	
	/**
	 * Same as the overload above, without bind arguments.
	 */
	public synchronized String getQueryValue(String sql) {
		String rst = "";
		Cursor csr = null;
		try {
			csr = getReadableDatabase().rawQuery(sql, null);
			if (csr != null) {
				if (csr.moveToFirst()) {
					rst = csr.getString(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (csr != null) {
				csr.close();
			}
		}
		return rst;
	}
 
	/**
	 * Creates the directory with any missing parents; does nothing if the path already exists.
	 */
	private void CreateDir(String aPath) {
		File file = new File(aPath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
}
