/*
 * Queues call records for upload and drains the queue on one background thread. Each record is
 * matched to a recording file by modification time. The app's callback is asked to upload that
 * file, then the record is posted to the server and its status and try count are written back to
 * the database. The queue is shared between callers and the worker under its own lock.
 * SendDataService starts the worker, which ends once the queue is empty.
 */
package com.dalromex.phoneSdk;

import android.content.Context;

import com.dalromex.phoneSdk.PhoneInterface.PhoneBackStatus;
import com.dalromex.phoneSdk.pool.CallHttpBack;
import com.dalromex.phoneSdk.pool.HttpManager;
import com.dalromex.phoneSdk.util.MyJson;
import com.dalromex.phoneSdk.vo.AmrFile;
import com.dalromex.phoneSdk.vo.MediaRecorderVo;
import com.dalromex.phoneSdk.vo.selectFileVo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 通话记录的上传:为记录找到手机的录音文件,先由应用(PhoneBackStatus.SendDataBack)把录音传到
 * FTP,再把记录传给服务器。filestatus: 0 未传, 1 录音已传, 2 完成。
 */
public class CdrRecordData {

	private static CdrRecordData instance;
	/** 录音文件的修改时间最多晚于通话结束的毫秒数 */
	private static final long FILE_WINDOW = 60 * 1000;
	/** 一条记录最多尝试的次数 */
	private static final int MAX_SEND = 5;
	/**
	 * Pending records in arrival order; every access locks on the list itself, because callers and
	 * the worker touch it from different threads.
	 */
	private final List<MediaRecorderVo> queue = new ArrayList<MediaRecorderVo>();
	/**
	 * The current upload thread; while it is alive, SendDataService will not start another.
	 */
	private Thread worker;

	public static synchronized CdrRecordData getInstance() {
		if (instance == null) {
			instance = new CdrRecordData();
		}
		return instance;
	}

	/** 为记录找录音文件(没有文件时),放入上传队列 */
	public void setMediaRecordVoFile(Context ctx, MediaRecorderVo vo) {
		// Keeps an existing file name only while it still points at a regular file; otherwise it
		// searches again and stores "" when nothing matches.
		if (vo.getFilename() == null || !new File(vo.getFilename()).isFile()) {
			File f = findRecordFile(ctx, vo);
			vo.setFilename(f == null ? "" : f.getAbsolutePath());
		}
		synchronized (queue) {
			// A record whose id is already queued is dropped, so the same record read again from
			// the database while still queued is not added twice.
			for (MediaRecorderVo q : queue) {
				if (q.getId() == vo.getId()) {
					return;
				}
			}
			queue.add(vo);
		}
	}

	/** 录音目录中修改时间在通话期间或结束后一分钟内、离结束时间最近的文件 */
	private File findRecordFile(Context ctx, MediaRecorderVo vo) {
		// The recordings directory comes from the app's preferences; an empty path, or a path that
		// listFiles cannot read as a directory, gives null.
		String path = ctx.getSharedPreferences("SAVESTRING_Info", Context.MODE_PRIVATE).getString("modelAutoSavepath", "");
		File[] files = path.length() == 0 ? null : new File(path).listFiles();
		if (files == null) {
			return null;
		}
		List<AmrFile> amrFiles = new ArrayList<AmrFile>();
		for (File f : files) {
			if (f.isFile()) {
				amrFiles.add(new AmrFile(f));
			}
		}
		Collections.sort(amrFiles);
		List<selectFileVo> near = new ArrayList<selectFileVo>();
		for (AmrFile a : amrFiles) {
			// The window runs from one second before the call start to one minute after its end:
			// start 100000 and end 220000 ms admit modification times 99000 through 280000.
			if (a.getModifTime() >= vo.getStartTime() - 1000 && a.getModifTime() <= vo.getEndTime() + FILE_WINDOW) {
				// Each candidate is scored by its absolute distance from the call end, which the
				// sort below uses to choose the result.
				near.add(new selectFileVo(a.getFile(), Math.abs(a.getModifTime() - vo.getEndTime())));
			}
		}
		Collections.sort(near);
		return near.isEmpty() ? null : near.get(0).getFile();
	}

	/** 开始上传:队列中的记录,以及库中开始日期之后还没有传完的记录 */
	public synchronized void SendDataService(final Context ctx) {
		// Only one worker at a time; a call while it runs returns at once, and records queued
		// while it is still draining are taken by the same loop.
		if (worker != null && worker.isAlive()) {
			return;
		}
		// Uses the application context so the long-lived thread does not hold an activity.
		final Context app = ctx.getApplicationContext();
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				// Database rows go into the queue first, limited to calls started at or after the
				// configured start time and tried fewer than MAX_SEND times.
				for (MediaRecorderVo vo : SDKDATA.getData(app).getUnsentCdrRecordData(getMinTime(app), MAX_SEND)) {
					setMediaRecordVoFile(app, vo);
				}
				MediaRecorderVo vo;
				while ((vo = next()) != null) {
					send(app, vo);
				}
			}
		}, "CdrRecordData");
		worker.start();
	}

	/**
	 * Removes from the front, so records are sent in queue order.
	 */
	private MediaRecorderVo next() {
		synchronized (queue) {
			return queue.isEmpty() ? null : queue.remove(0);
		}
	}

	/** 通话记录的上传开始日期(毫秒),没有设置时为 0 */
	long getMinTime(Context ctx) {
		try {
			// A missing or non-numeric setting fails to parse and gives 0, so every stored record
			// qualifies.
			return Long.parseLong(SDKDATA.getData(ctx).getVoipCfg("CdrRecordMinDataId"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 按上传方式决定是否传录音:1 不传, 2 只传本应用拨出的, 其他全传 */
	private boolean uploadFile(MediaRecorderVo vo) {
		int type = MYSDK.getInstance().getPhoneuploadtype();
		// For example, type 2 with getMobileOutCall other than 1 gives false, and any type gives
		// false when the file name is empty.
		return vo.getFilename() != null && vo.getFilename().length() > 0
				&& type != 1 && (type != 2 || vo.getMobileOutCall() == 1);
	}

	private void send(Context ctx, MediaRecorderVo vo) {
		SDKDATA data = SDKDATA.getData(ctx);
		// Status 1 means the recording is already uploaded, so that step is skipped. Otherwise,
		// after the app callback, the record is read again from the database. It continues only if
		// status 1 has been stored by then; if not, it returns without counting a try and waits
		// for a later run.
		if (vo.getFilestatus() != 1 && uploadFile(vo)) {
			PhoneBackStatus back = MYSDK.getInstance().getPhoneBackStatus();
			if (back != null) {
				back.SendDataBack(vo);
			}
			MediaRecorderVo saved = data.getMediaRecorderVo_ById(vo.getId());
			if (saved == null || saved.getFilestatus() != 1) {
				return;
			}
		}
		// Holds the result: -1 until the callback runs, then 0 for success or a transport or
		// server error code.
		final int[] code = {-1};
		final CountDownLatch done = new CountDownLatch(1);
		// Sends only the file's base name, and only when this object's status is 1 and the upload
		// mode allows it; otherwise the name is empty.
		String file = uploadFile(vo) && vo.getFilestatus() == 1 ? new File(vo.getFilename()).getName() : "";
		HttpManager.getInstance(ctx).CallCdrRecordInterface("upCdrRecord", new CallHttpBack() {
			@Override
			public void CallHttpResult(int aType, String obj, Map<String, Object> aParams) {
				// A transport success (aType 0) is replaced by the code in the JSON reply, so only
				// a reply code of 0 counts as success.
				code[0] = aType == 0 ? new MyJson(obj).getCode() : aType;
				done.countDown();
			}
		}, "id", vo.getId(), "phoneNum", vo.getPhoneNum(), "startTime", vo.getStartTime(), "endTime", vo.getEndTime(),
				"peer", vo.getDirection(), "talkTime", vo.getTime_sec(), "recordFile", file,
				"mobileOutCall", vo.getMobileOutCall(), "ctdId", vo.getCtdId());
		try {
			// Blocks the worker for at most 30 s; on timeout the code is still -1, and the attempt
			// counts as failed.
			done.await(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// When interrupted, returns without saving, so neither the status nor the try count
			// changes.
			return;
		}
		if (code[0] == 0) {
			vo.setFilestatus(2);
		} else {
			vo.setSendNum(vo.getSendNum() + 1);
		}
		// Also writes the file name found earlier, so a later run reuses it instead of searching
		// again.
		data.saveCdrRecordData_E(vo);
	}
}
