/*
 * Holds string keys and integer message codes shared across the phone features, grouped into
 * nested classes by channel: broadcast action strings, broadcast message codes, window message
 * codes and store types.
 */
package com.dalromex.phone.config;

public class PhoneConst {

	/**
	 * Each string key here and in ReceiverACTION has its own name as its value, so the literal and
	 * the constant name match.
	 */
	public final static String custEditType = "custEditType";
	/**
	 * 客户列表字段排序
	 */
	public final static String orderField = "orderField";
	public final static String orderType = "orderType";

	/**
	 * [Recevier]广播接受的发送过来Action {@link ACTION_PHONE_STATUS} 接受UI界面发送过来的ACTION 自定义为 ACTION_SERVICE
	 * 
	 * */
	public static class ReceiverACTION {
		/** 电话状态信息 */
		public static final String ACTION_PHONE_STATUS = "ACTION_PHONE_STATUS";

		/** 来自于service服 */
		public final static String ACTION_FROM = "ACTION_FROM";

		/**
		 * 接受UI界面发送过来的ACTION <br>
		 * 自定义KEY为ACTION_CALL_PHONE
		 */
		public static final String ACTION_SERVICE = "ACTION_SERVICE";

		/**
		 * 拨打电话时ACTION_CALL_PHONE
		 */
		public static final String ACTION_CALL_PHONE = "ACTION_CALL_PHONE";
	}

	/**
	 * 广播消息<br>
	 * {@link BroadcastMessage}
	 */
	public static class BroadcastMessage {
		/**
		 * 真实的拨打电话
		 */
		public static final int MainCallPhone_serivce = 8099;
		/**
		 * 拨打电话
		 */
		public static final int CallPhoneOK_serivce = 8097;
		/**
		 * 拨打取消电话
		 */
		public static final int CanceCallPhone_serivce = 8098;
		/**
		 * 聊天支持入库消息
		 */
		public static final int Notifi_msg = 2089;
		/**
		 * 提示框
		 */
		public static final int hint_msg = 1001;
		/**
		 * 关闭Activity
		 */
		public static final int close_Activity = 9999;

		public static final int SendSmsDataService = 4001;

		public static final int SendNotifiDataService = 4002;

		public static final int SendGroupCallOK = 3003;

		public static final int answerRingingCallService = 4004;

	}

	/**
	 * winMessage.close_Activity is 201 while BroadcastMessage.close_Activity is 9999, so a handler
	 * must compare against the class for the channel it listens on.
	 */
	public static class winMessage {
		/** 关闭Activity */
		public static final int close_Activity = 201;
	}

	public static class store_Type {
		/** 未知类型 */
		public static final int none = 0;
		/** 语音 */
		public static final int talk = 1;
	}
}
