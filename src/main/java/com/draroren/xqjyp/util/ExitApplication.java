/*
 * Keeps a single instance that collects registered activities, so exitAll can finish each of them
 * and then end the process.
 */
package com.draroren.xqjyp.util;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

public class ExitApplication extends Application{

	private List<Activity> activityList = new LinkedList<Activity>();
	private static ExitApplication instance;

	private ExitApplication(){

	}

	//单例模式中获取唯一的ExitApplication
	public static ExitApplication getInstance(){
		if(null == instance)
		{
			instance = new ExitApplication();  //单例模式
		}
		return instance;
	}

	public void register(Activity activity){
		activityList.add(activity);
	}

    //遍历所有的Activity并finish
	public void exitAll(){
		for(Activity activity : activityList){
			activity.finish();
		}

		// Ends the whole process right after the finish requests, so no activity outlives this
		// call.
		System.exit(0); //结束程序
	}
}
