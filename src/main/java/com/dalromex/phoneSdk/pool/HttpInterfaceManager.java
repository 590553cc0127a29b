/*
 * Submits AbstractWork items to an executor and counts how many are pending. addWork raises the
 * synchronized counter before submitting, and each BaseRunnable lowers it when done, so getSize
 * covers both queued and running work.
 */
package com.dalromex.phoneSdk.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpInterfaceManager {
	
	
	private ExecutorService businessThreadPool = null;
	/** 工作数量 */
	private int workCount ;
	
	/** n为0时使用无上限线程池,否则使用n个线程的固定线程池 */
	public HttpInterfaceManager(int n){
		if(n==0){
			businessThreadPool = Executors.newCachedThreadPool();
		}else{
		 businessThreadPool = Executors.newFixedThreadPool(n);
		}
		workCount = 0;
	}
	
	/** 获取工作数量 */
	public synchronized int getSize(){
		return workCount ;
	}
	/** 添加接口工作 */
	public void addWork(AbstractWork aWork){
		
		addCount();
		businessThreadPool.execute(new BaseRunnable(this, aWork));
	}
	
	/** 记录任务数量 */
	public synchronized void addCount(){
		workCount ++;
	}
	
	/** 更新任务数量  */
	public synchronized void reduceCount(){
		
		workCount --;
		// Clamped so that an extra decrement cannot leave the count negative.
		if(workCount < 0){
			workCount = 0 ;
		}
	}
	
}
