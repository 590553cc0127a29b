package com.dalromex.phone.logic.httpInterface;

/** HttpManager 按编号保留的结果 */
public class ResultData {
}
