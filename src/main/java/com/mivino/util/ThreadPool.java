/*
 * Runs each task on its own WorkerThread, which calls the subclass's processTask once and then
 * clears its pending flag. The stop methods claim that flag with takePending, interrupt the thread
 * only when shouldInterrupt allows it for that type, and join it. workers is a concurrent queue,
 * so it can be walked while threads are added or removed elsewhere.
 */
package com.mivino.util;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/***********************************************************************
 * 管理多个工作线程的接口类。支持不同类型的任务。
 * 通过重载processTask虚函数来处理具体类型的任务。
 **********************************************************************/
public abstract class ThreadPool {
	private final ConcurrentLinkedQueue<WorkerThread> workers =
		new ConcurrentLinkedQueue<WorkerThread>(); 
	
	/**
	 * 启动一个线程
	 * @param threadType 线程类型
	 * @param name 线程名字
	 * @param oParam 数据1
	 * @param lParam 数据2
	 * @return 线程id
	 */
	public long startThread(int threadType, String name, Object oParam, long lParam) {
		// The task fields are set before launch, so the new thread sees them in run.
		WorkerThread singleThread = new WorkerThread();
		singleThread.obj = oParam;
		singleThread.arg = lParam;
		singleThread.threadType = threadType;
		singleThread.setName(name);
		singleThread.launch();
		workers.add(singleThread);
		
		return singleThread.getId();
	}
	
	/**
	 * 停止所有线程
	 */
	public void stopAll() {
		// Interrupts first and joins in a second pass, so threads wind down together instead of
		// one after another; a thread whose task has already ended has pending false and is not
		// interrupted.
		Iterator<WorkerThread> iter = workers.iterator();
		while (iter.hasNext()) {
			WorkerThread singleThread = iter.next();
			if (singleThread.takePending() && shouldInterrupt(singleThread.threadType)) {
				singleThread.interrupt();
			}
		}

		// Without an interrupt, join waits until processTask returns on its own.
		iter = workers.iterator();
		while (iter.hasNext()) {
			WorkerThread singleThread = iter.next();
			try {
				singleThread.join();
			} catch (InterruptedException e) {
			}
		}

		workers.clear();
	}
	
	/**
	 * 停止相同类型的所有线程
	 * @param threadType
	 */
	public void stopByType(int threadType) {
		// Same two passes as stopAll, limited to one type; each match is removed from workers
		// before it is joined.
		Iterator<WorkerThread> iter = workers.iterator();
		while (iter.hasNext()) {
			WorkerThread singleThread = iter.next();
			if (singleThread.threadType == threadType && singleThread.takePending()
					&& shouldInterrupt(singleThread.threadType)) {
				singleThread.interrupt();
			}
		}

		iter = workers.iterator();
		while (iter.hasNext()) {
			WorkerThread singleThread = iter.next();
			if (singleThread.threadType == threadType) {
				iter.remove();
				try {
					singleThread.join();
				} catch (InterruptedException e) {
				}
			}
		}

	}
	
	/**
	 *  停止某线程
	 * @param thread Thread对象
	 */
	public void stopThread(Thread thread) {
		// A thread not created by startThread throws ClassCastException here; a thread that was
		// not listed, or whose task already ended, is not joined.
		WorkerThread singleThread = (WorkerThread)thread;
		if (workers.remove(singleThread)) {
			try {
				if (singleThread.takePending()) {
					if (shouldInterrupt(singleThread.threadType)) {
						singleThread.interrupt();
					}
					singleThread.join();
				}
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * 计算相同类型的任务数
	 * @param threadType 
	 * @return 相同类型的任务数
	 */
	public int countByType(int threadType) {
		// Counts every listed thread, including ones whose task has ended but that were never
		// stopped, since run does not remove its thread from the list.
		int count = 0;
		Iterator<WorkerThread> iter = workers.iterator();
		while (iter.hasNext()) {
			WorkerThread singleThread = iter.next();
			if (singleThread.threadType == threadType) {
				count ++;
			}
		}
		
		return count;
	}
	
	/**
	 * 某线程是否空闲
	 * @param thread Thread对象
	 * @return 是否空闲
	 */
	public boolean isIdle(Thread thread) {
		// True once the task has returned or a stop call has taken the pending flag.
		return !((WorkerThread)thread).pending;
	}

	// ************************************************************************
	// 以下为线程类成员和方法
	class WorkerThread extends Thread {
		// 线程类型
		int threadType = 0;
		// 数据1
		Object obj = null;
		// 数据2
		long arg = 0;
		// 线程是否在运行
		volatile boolean pending = false;
		
		public WorkerThread() {
		}
		
		/**
		 * pending is set before start so the reset at the end of run is not overwritten, and the
		 * guard keeps start from being called twice.
		 */
		public void launch() {
			if (!pending) {
				pending = true;
				this.start();
			}
		}
		
		/**
		 * Clears pending and reports whether it was set.
		 */
		public boolean takePending() {
			boolean ret = false;
			if (pending) {
				pending = false;
				ret = true;
			}
			return ret;
		}
		
		@Override
		public void run() {
			// The task's return value is ignored.
			processTask(this, this.threadType, this.obj, this.arg);
			pending = false;
		}
	}

	// ************************************************************************
	// 以下为线程池成员和方法

	/**
	 * 处理线程消息的回调函数
	 * @param threadType 线程类型
	 * @param oParam 数据1
	 * @param lParam 数据2
	 */
	protected abstract int processTask(Thread thread, int threadType, Object oParam, long lParam);

	/**
	 * 判断是否需要对该线程的消息发送Interrupt消息
	 * @param threadType 线程类型
	 * @return 是否
	 */
	protected abstract boolean shouldInterrupt(int threadType);
}
