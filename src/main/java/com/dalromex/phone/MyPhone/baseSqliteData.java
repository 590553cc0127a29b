/*
 * Wraps one SQLite database, private to the app, that is opened or created by name in the
 * constructor. Every method is synchronized on the instance, so calls from different threads run
 * one at a time. Most helpers print exceptions and return a default, either null or "", instead of
 * throwing.
 */
package com.dalromex.phone.MyPhone;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class baseSqliteData {
	private   SQLiteDatabase mSQLiteDatabase=null;
	public baseSqliteData(Context ctx,String BaseDataName) {
		mSQLiteDatabase = ctx.openOrCreateDatabase(BaseDataName, Context.MODE_PRIVATE, null);
	}


	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public synchronized Cursor rawQuery(String sql, String[] selectionArgs) {
		return mSQLiteDatabase.rawQuery(sql, selectionArgs);
	}
	/**
	 * Returns the first column of the first row, or "" when there is no row. If QueryCursor
	 * returned null, the exception that follows is caught and "" is returned.
	 */
	public synchronized  String getQueryValue(String sql)
	{
		String rst="";
		Cursor csr =QueryCursor(sql);
		try {
			if (csr.moveToFirst()) {
				rst = csr.getString(0);
			}
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
		finally {
			if (csr != null) {
				csr.close();
			}
		}
		return rst;
	}

	/**
	 * rawQuery sits outside the try here, so a query error reaches the caller.
	 */
	public synchronized  String getQueryValue(String sql,String[] selectionArgs)
	{
		String rst="";
		Cursor csr =mSQLiteDatabase.rawQuery(sql, selectionArgs);
		try {
			if (csr.moveToNext()) {
				rst = csr.getString(0);
			}
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
		finally {
			csr.close();
		}
		return rst;
	}

	/**
	 * Returns true when at least one row matches whSql, and false on any error.
	 */
	public synchronized boolean DataIsExists(String table, String whSql,String[] selectionArgs){
		boolean ret = false;
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.query(table, null, whSql, selectionArgs, null, null, null);
			ret =cursor.moveToFirst();
		}catch(Exception ff)
		{
			ff.printStackTrace();
		}
		finally {
			if(cursor!=null)
			{
				cursor.close();
			}
		}
		return ret;
	}
	/**
	 * Returns null on error, so callers must check for null and close the cursor.
	 */
	public synchronized Cursor QueryCursor(String sql)
	{
		Cursor cur =null;
		try{
			cur= mSQLiteDatabase.rawQuery(sql, null);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return cur;
	}

	public synchronized Cursor QueryCursor(String sql, String[] selectionArgs){
		Cursor cur =null;
		try{
			cur= mSQLiteDatabase.rawQuery(sql, selectionArgs);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return cur;
	}

	public synchronized void ExecSql(String sql) {
		try {
			mSQLiteDatabase.execSQL(sql);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}
	public synchronized void ExecSql(String sql,Object[] selectionArgs) {
		try {
			mSQLiteDatabase.execSQL(sql,selectionArgs);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Unlike ExecSql, delete catches nothing.
	 */
	public synchronized void delete(String tableName, String whereSql, String[] selectionArgs){
		mSQLiteDatabase.delete(tableName, whereSql, selectionArgs);
	}
	public synchronized void close()
	{
		if(mSQLiteDatabase!=null){
			try{
				mSQLiteDatabase.close();
			}catch(Exception e)
			{
				e.printStackTrace();
			}

		}
	}


}
