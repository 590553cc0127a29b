/*
 * An upload task for the work pool. The constructor turns the UpFileData's alternating key/value
 * params into a map and adds its id under "key". doWork makes a blocking multipart POST, and
 * afterwards getErrorType, getRest and the data's callback report the outcome. Until doWork runs,
 * the code is -1.
 */
package com.dalromex.phoneSdk.pool;

import com.dalromex.phoneSdk.util.HttpRestData;
import com.dalromex.phoneSdk.util.HttpUtils;
import com.dalromex.phoneSdk.vo.UpFileData;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 文件上传任务:multipart POST 文件与键值参数 */
public class UpFileWork extends AbstractWork {
	private UpFileData FData;
	private HttpRestData result = new HttpRestData();
	private Map<String, Object> sendParam;

	public UpFileWork(UpFileData aData) {
		FData = aData;
		sendParam = toMap(aData.getParams());
		// getSendParam returns this map with "key". The POST in doWork is built from the raw
		// params, so "key" is not one of its fields.
		sendParam.put("key", aData.getId());
		result.setCode(-1);
	}

	/** 键值交替排列的参数转为Map */
	public static Map<String, Object> toMap(List<?> aList) {
		Map<String, Object> rst = new LinkedHashMap<String, Object>();
		if (aList != null) {
			// Pairs items 0-1, 2-3 and so on, with keys made into strings: [a, 1, b] gives {a=1},
			// since the odd last item is dropped. A repeated key overwrites the value but keeps
			// its first position.
			for (int i = 0; i + 1 < aList.size(); i += 2) {
				rst.put("" + aList.get(i), aList.get(i + 1));
			}
		}
		return rst;
	}

	/**
	 * multipart/form-data 上传:每个参数一个字段,文件放在 fieldName 字段。
	 * code 0 为 HTTP 200,rest 为回复;否则为 HTTP 状态,或 -1 与错误文字。
	 */
	public static HttpRestData upload(String aUrl, String fieldName, String aFile, List<?> params) {
		HttpRestData ret = new HttpRestData();
		ret.setCode(-1);
		String boundary = "----" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(aUrl).openConnection();
			// Only connecting is limited to 8 s; no read timeout is set for the reply.
			conn.setConnectTimeout(8000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (Map.Entry<String, Object> e : toMap(params).entrySet()) {
				// Each value is written as its toString, with null as an empty string, all in
				// UTF-8.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
			}
			// With a null or empty path the request carries only the parameter fields.
			if (aFile != null && aFile.length() > 0) {
				File file = new File(aFile);
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fieldName
						+ "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();
			int response = conn.getResponseCode();
			if (response == 200) {
				InputStream in = conn.getInputStream();
				ret.setRest(HttpUtils.dealResponseResult(in));
				in.close();
				ret.setCode(0);
			} else {
				// Any other status, such as 404, becomes the code, and no reply text is read.
				ret.setCode(response);
			}
		} catch (IOException e) {
			ret.setCode(-1);
			ret.setRest("err: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return ret;
	}

	@Override
	public void doWork() {
		result = upload(FData.getUrl(), FData.getFieldName(), FData.getFile(), FData.getParams());
	}

	@Override
	public void stop() {
	}

	@Override
	public int getErrorType() {
		return result.getCode();
	}

	@Override
	public boolean TimeOut() {
		return false;
	}

	@Override
	public String getRest() {
		return result.getRest();
	}

	@Override
	public CallHttpBack getOnCallHttpBack() {
		return FData.getOnCallBack();
	}

	@Override
	public void WorkEnd(int aType) {
	}

	@Override
	public Map<String, Object> getSendParam() {
		return sendParam;
	}
}
