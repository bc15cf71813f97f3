/*
 * Acts as a process-wide Handler that passes each message to every registered UIAction, in the
 * order the actions were registered.
 */
package com.bravafen.fyh.bussiness;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class UIHanlder extends Handler{
	
	private static UIHanlder sInstance;
	private ArrayList<UIAction> mActions = new ArrayList<UIAction>(5);
	
	
	/**
	 * 获得实例
	 */
	public static UIHanlder getInstancce(){
		// The singleton is created lazily without locking. The no-argument Handler constructor
		// binds it to the Looper of the first caller's thread.
		if(sInstance == null){
			sInstance = new UIHanlder();
		}
		return sInstance;
	}
	
	private UIHanlder(){
		
  	}
	
	@Override
	public void handleMessage(Message msg) {
		// A doAction call that registers or unregisters an action while this loop runs would throw
		// ConcurrentModificationException.
		for(UIAction uiAction : mActions){
			uiAction.doAction(msg);
		}
	}
	
	/***
	 * 注册过的UIAction实例，才能被UIHandler分发Message消息
	 */
	public void registerUIAction(UIAction uiAction) {
		// The contains check prevents duplicate entries, so each action gets a message once.
		if(!mActions.contains(uiAction)){
			mActions.add(uiAction);
		}
	}

	public void unRegisterUIAction(UIAction uiAction){
		mActions.remove(uiAction);
	}
	
	public void clearActions(){
		mActions.clear();
	}

	
}
