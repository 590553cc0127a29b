/*
 * Keeps one TCP line to the server at ip:port alive on two threads. run() starts a reader thread
 * that loops over readData(), while its own loop wakes every 500 ms and, when checkSocketOp()
 * allows, connects, logs in and sends heartbeats through doWork(). The socket, writer, reader and
 * the status flag are shared by both threads. close() nulls them, so the next doWork() reconnects
 * through initSocket(). Replies of type login, heart and msg mark the session as logged in, and
 * msg replies are passed to the SocketCallMsg callback.
 */
package com.dalromex.phoneSdk.socket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalromex.phoneSdk.MYSDK;
import com.dalromex.phoneSdk.PhoneInterface.SocketCallMsg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * socket数据请求
 */
public class ClientSocket extends Thread {

	/**
	 * True once the server has answered with login, heart or msg; close() resets it, which makes
	 * doWork() send Login again instead of heartbeats.
	 */
	private boolean status;// 登录状态
	private String newUserId;
	private Socket mSocket;
	private PrintWriter mPrintWriter;
	private BufferedReader mBufferedReader;
	private String ip;
	private int port;
	private SocketCallMsg mSocketCallMsg;
	private boolean isExit;
	/**
	 * Time of the last Login sent or login reply seen; Login is resent only after more than 5000
	 * ms, so starting at 0 lets the first one go out at once.
	 */
	private long lastTime;
	private long sendHeartTime;
	private Context mContext;
	/**
	 * Last state seen from getUserOnTime(), so waterline() is called only when that state changes.
	 */
	private boolean userOnLine;

	/**
	 * 
	 * @param port
	 *            端口号
	 * @param ip
	 *            IP地址
	 * @param mSocketCallMsg
	 *            TCP回调
	 */
	public ClientSocket(int port, String ip, SocketCallMsg mSocketCallMsg,
			Context mContext) {
		this.ip = ip;
		this.port = port;
		this.mSocketCallMsg = mSocketCallMsg;
		lastTime = 0;
		isExit = false;
		status = false;
		sendHeartTime = 0;
		this.mContext = mContext;
		userOnLine = false;
	}

	@Override
	public void run() {
		super.run();
		// 另起一个接收数据的线程 防止阻塞发送数据功能
		new Thread() {
			@Override
			public void run() {
				while (!isExit) {
					try {
						readData();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
		// while循环 直到对象被销毁
		while (!isExit) {
			if (checkSocketOp()) {
				doWork();
			} else {
				// With the SDK conditions unmet, the line is dropped only when the network is
				// down, and the loop then waits 1.5 s on top of the usual 500 ms.
				if (!isNetworkConnected()) {
					close();
					mysleep(1500);
				}
			}
			mysleep(500);
		}
	}

	private void readData() {
		// Before the first connect, or after close(), the reader is null and this thread sleeps
		// 100 ms per pass instead of spinning.
		if (mBufferedReader != null) {
			String content = null;
			try {
				if ((content = mBufferedReader.readLine()) == null) {
					// the server closed the line: drop it, so the loop connects again
					close();
				} else if (!"".equals(content)) {
					// Unknown cmd values and unparsable lines are ignored, but any non-empty line
					// still updates the SDK time stamp below.
					BaseMsg msg = new BaseMsg(content);
					if ("login".equals(msg.getCmd())) {
						status = true;
						lastTime = System.currentTimeMillis();
					} else if ("heart".equals(msg.getCmd())){
						status = true;
					} else if ("msg".equals(msg.getCmd())) {
						mSocketCallMsg.SocketCallMsg(msg);
						status = true;
					}

					MYSDK.getInstance().setNewUserOnTime(
							System.currentTimeMillis());
				}
			} catch (IOException e) {
				close();
			}
		} else
			mysleep(100);
	}

	private boolean isNetworkConnected() {
		if (mContext != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null)
				return mNetworkInfo.isAvailable();
		}
		return false;
	}

	private void doWork() {
		// Connects first if close() has cleared the socket; if connecting fails the fields stay
		// null and SendData() writes nothing.
		initSocket();
		// Example: after a reconnect status is false; if lastTime is 6000 ms old, Login goes out
		// and lastTime restarts the 5000 ms wait.
		if ((!status && getLoginUserId() != null)
				&& !("".equals(getLoginUserId()))
				&& (System.currentTimeMillis() - lastTime) > 5000) {
			SendData("{\"cmd\":\"Login\",\"userId\":" + getLoginUserId()
					+ ",\"loginType\":2}");
			lastTime = System.currentTimeMillis();
		} else if (((System.currentTimeMillis() - sendHeartTime) > 5000)
				&& status) {
			SendData("{\"cmd\":\"Heartbeat\"}");
			sendHeartTime = System.currentTimeMillis();
		}
		// On a change from true to false, waterline(1) is called and the line is closed; on a
		// change from false to true, waterline(0) is called.
		if (userOnLine) {
			if (!MYSDK.getInstance().getUserOnTime()) {
				userOnLine = false;
				MYSDK.getInstance().waterline(1);
				close();
			}
		} else {
			if (MYSDK.getInstance().getUserOnTime()) {
				MYSDK.getInstance().waterline(0);
				userOnLine = true;
			}
		}
	}

	private synchronized void initSocket() {
		// Builds a new connection only when all three fields are null, so it does nothing while a
		// line is open.
		if (mPrintWriter == null && mBufferedReader == null && mSocket == null) {
			try {

				mSocket = new Socket(ip, port);
				mPrintWriter = new PrintWriter(mSocket.getOutputStream());
				mBufferedReader = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
			} catch (IOException e1) {
				e1.printStackTrace();
				close();
				mSocket = null;
			}
		}
	}

	private boolean checkSocketOp() {
		return getLoginUserId() != null && !"".equals(getLoginUserId())
				&& isNetworkConnected()
				&& MYSDK.getInstance().getMobileBombNetModel(mContext);
	}

	private String getLoginUserId() {
		return MYSDK.getInstance().getUserName();
	}

	public void restSocket() {
		close();
	}

	/**
	 * Only sleeps 100 ms when no socket is open; the finally block clears the fields even if
	 * closing throws.
	 */
	private void close() {
		if (mSocket != null) {
			try {
				if (mPrintWriter != null) {
					mPrintWriter.close();
				}
				if (mBufferedReader != null) {
					mBufferedReader.close();
				}
				mSocket.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				status = false;
				mPrintWriter = null;
				mBufferedReader = null;
				mSocket = null;
			}
		}
		mysleep(100);
	}

	private void mysleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void SendData(final String msg) {
		if (mPrintWriter != null) {
			try {
				// Each message goes out as one line ending in \r\n.
				mPrintWriter.write(msg + "\r\n");
				mPrintWriter.flush();
			} catch (Exception e) {
				close();
			}
		}
	}
}
