/*
 * Lazily created singleton over one SQLite helper that reads and writes configuration values, call
 * records, numbers dialed by the app and call-task entries. Every call-record query selects the
 * shared column list, so MediaRecorderVo always receives the columns in the same order. A record's
 * upload state lives in filestatus and sendNum: the unsent query filters on them, and the save
 * methods write them back.
 */
package com.dalromex.phoneSdk;

import android.content.Context;
import android.database.Cursor;

import com.dalromex.phoneSdk.database.baseSqliteData;
import com.dalromex.phoneSdk.vo.CallTaskDataInfo;
import com.dalromex.phoneSdk.vo.MediaRecorderVo;

import java.util.ArrayList;
import java.util.List;

/** 本地数据库(NEWVOIP.DB)的读写 */
public class SDKDATA {

	private static SDKDATA instance;
	private baseSqliteData db;
	/** MediaRecorderVo(Cursor) 按这个顺序读列 */
	private static final String CDR_COLUMNS = "id,filename,startTime,endTime,phoneNum,peer,sendNum,filestatus,ctdId,upfileSize,MobileOutCall";

	private SDKDATA(Context ctx) {
		// Uses the application context, because the first caller's context is kept for the life of
		// the process.
		db = new baseSqliteData(ctx.getApplicationContext());
	}

	/**
	 * Once the instance exists, later ctx arguments are ignored.
	 */
	public static synchronized SDKDATA getData(Context ctx) {
		if (instance == null) {
			instance = new SDKDATA(ctx);
		}
		return instance;
	}

	/** 配置值,没有时为 "" */
	public String getVoipCfg(String code) {
		return db.getQueryValue("select vl from voipcfg where code=?", new String[]{code});
	}

	public void saveVoipCfg(String code, String vl, boolean b) {
		// Deleting and then inserting replaces any earlier value for the code; b is not read.
		db.ExecSql("delete from voipcfg where code=?", new Object[]{code});
		db.ExecSql("insert into voipcfg(code,vl) values(?,?)", new Object[]{code, vl});
	}

	/** 开始时间在范围内的通话记录标为未传,重新上传 */
	public void DelCdrRecordData(long startTime, long endTime) {
		// Also resets the try count and uploaded size, so these records qualify again for
		// getUnsentCdrRecordData.
		db.ExecSql("update CdrRecordData set filestatus=0,sendNum=0,upfileSize=0 where startTime>=? and startTime<=?",
				new Object[]{startTime, endTime});
	}

	/** 记下本应用拨出的号码 */
	public void addCallPhone(String phone, String axbPhone, int dataType) {
		// The insert time in ms becomes the row id, which getLastCallPhone and isAppCallPhone
		// compare against since.
		db.ExecSql("insert into CallPhoneData(id,phone,dataType,axbPhone) values(?,?,?,?)",
				new Object[]{System.currentTimeMillis(), phone, dataType, axbPhone});
	}

	/** 第 page 页(从0起)的通话记录,每页 num 条,新的在前 */
	public List<MediaRecorderVo> getLimitData(int page, int num) {
		// The offset is page*num: page 2 with num 20 skips 40 rows and returns rows 41–60, newest
		// first.
		return queryCdr("select " + CDR_COLUMNS + " from CdrRecordData order by startTime desc limit ? offset ?",
				new String[]{"" + num, "" + (page * num)});
	}

	/** 保存一条新的通话记录 */
	public void addCdrRecordData(MediaRecorderVo vo) {
		// Eleven placeholders, with values listed in CDR_COLUMNS order; adding a column means
		// changing both.
		db.ExecSql("insert into CdrRecordData(" + CDR_COLUMNS + ") values(?,?,?,?,?,?,?,?,?,?,?)",
				new Object[]{vo.getId(), vo.getFilename(), vo.getStartTime(), vo.getEndTime(), vo.getPhoneNum(), vo.getDirection(),
						vo.getSendNum(), vo.getFilestatus(), vo.getCtdId(), vo.getUpfileSize(), vo.getMobileOutCall()});
	}

	/** 开始时间不早于 minTime、还没有传完、尝试次数少于 maxSend 的通话记录 */
	public List<MediaRecorderVo> getUnsentCdrRecordData(long minTime, int maxSend) {
		// Oldest first, so the upload worker handles records in call order; filestatus<2 covers
		// both nothing uploaded and recording uploaded.
		return queryCdr("select " + CDR_COLUMNS + " from CdrRecordData where filestatus<2 and startTime>=? and sendNum<? order by startTime",
				new String[]{"" + minTime, "" + maxSend});
	}

	/** 本应用在 since 之后拨出的号码中最近的一个,没有时为 "" */
	public String getLastCallPhone(long since) {
		// Ids are insert times, so id>=since picks numbers dialed at or after since, and
		// descending order puts the latest first.
		return db.getQueryValue("select phone from CallPhoneData where id>=? order by id desc limit 1", new String[]{"" + since});
	}

	/** 号码是否本应用在 since 之后拨出的 */
	public boolean isAppCallPhone(String phone, long since) {
		// count(*) comes back as text; the pattern accepts any positive count, so "0" gives false.
		return db.getQueryValue("select count(*) from CallPhoneData where phone=? and id>=?", new String[]{phone, "" + since}).matches("[1-9][0-9]*");
	}

	public MediaRecorderVo getMediaRecorderVo_ById(long id) {
		List<MediaRecorderVo> list = queryCdr("select " + CDR_COLUMNS + " from CdrRecordData where id=?", new String[]{"" + id});
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Closes the cursor after reading; a null cursor gives an empty list.
	 */
	private ArrayList<MediaRecorderVo> queryCdr(String sql, String[] args) {
		ArrayList<MediaRecorderVo> list = new ArrayList<MediaRecorderVo>();
		Cursor cur = db.rawQuery(sql, args);
		if (cur != null) {
			while (cur.moveToNext()) {
				list.add(new MediaRecorderVo(cur));
			}
			cur.close();
		}
		return list;
	}

	public void saveCdrRecordData_E(MediaRecorderVo vo) {
		// Saves the fields the upload path changes, including the file name, so a matched
		// recording persists.
		db.ExecSql("update CdrRecordData set filename=?,filestatus=?,sendNum=?,upfileSize=? where id=?",
				new Object[]{vo.getFilename(), vo.getFilestatus(), vo.getSendNum(), vo.getUpfileSize(), vo.getId()});
	}

	public void updateCdrRecordData(MediaRecorderVo vo) {
		// Narrower update that leaves filename and upfileSize unchanged.
		db.ExecSql("update CdrRecordData set filestatus=?,sendNum=? where id=?",
				new Object[]{vo.getFilestatus(), vo.getSendNum(), vo.getId()});
	}

	public void updateCdrRecordData_size(MediaRecorderVo vo) {
		db.ExecSql("update CdrRecordData set upfileSize=? where id=?", new Object[]{vo.getUpfileSize(), vo.getId()});
	}

	/** 任务的下一个未拨号码,取出即标为已取;没有时为 "" */
	public synchronized String getTaskInfoPhone(long ctkId) {
		// The method locks on this singleton, so two concurrent calls cannot both read the same
		// Status 0 row before either marks it; Status 1 means handed out.
		String[] args = new String[]{"" + ctkId};
		// Lowest id first, so numbers are handed out in insert order.
		String id = db.getQueryValue("select id from CallTaskData_E where taskId=? and Status=0 order by id limit 1", args);
		if (id == null || id.length() == 0) {
			return "";
		}
		db.ExecSql("update CallTaskData_E set Status=1 where id=?", new Object[]{id});
		return db.getQueryValue("select userPhone from CallTaskData_E where id=?", new String[]{id});
	}

	public void SaveCallTaskData(CallTaskDataInfo info, long ctkId) {
		// New entries start with servicetype, Status and CallStatus at 0, so getTaskInfoPhone
		// treats them as not yet handed out.
		db.ExecSql("insert into CallTaskData_E(id,userName,userPhone,servicetype,Status,taskId,CallStatus) values(?,?,?,0,0,?,0)",
				new Object[]{info.getId(), info.getUserName(), info.getUserPhone(), ctkId});
	}
}
