/*
 * Template for the app's fragments. It keeps the host Activity from onAttach, inflates the layout
 * once and caches the root view, and runs the subclass build hooks only on that first inflation.
 * Later onCreateView calls return the cached view after detaching it from its old parent. Helper
 * methods start activities through the stored host.
 */
package com.dalromex.phone.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalromex.phone.config.IConstant;

public abstract class BaseFragment extends Fragment implements IConstant{


	public Activity mContext;
	private View rootView;
    
	@Override
	public void onAttach(Activity activity) {
		// The context, resource and startActivity helpers all go through mContext, so they work
		// only after onAttach.
		mContext=activity;
		super.onAttach(activity);
	}
	
	public Activity getFragmentActivity(){
		return mContext;
	}
	
	public Resources getAcitvityResources(){
		return mContext.getResources();
	}
	
	public Context getApplicationContext(){
		return mContext.getApplicationContext();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

    protected abstract int loadLayResId();
	
	protected abstract void buildConvertView(View view,Bundle savedInstanceState);
	
	protected abstract void  buildListeners();
	
	protected abstract void buildConvertData();
	
	 protected TextView tv_title;
	 
	 protected void setTitle(View view,String title,int backtextId){
		 tv_title = (TextView)view.findViewById(backtextId);
		 tv_title.setText(title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// The root view is cached, so inflation and the build hooks run only once per fragment
		// instance.
		if(rootView == null){
			rootView = onCreateView(loadLayResId(), inflater, container, savedInstanceState);
		}
		
		// A View can have only one parent, so the cached view is removed from its old container
		// before Android adds it to the new one.
		ViewGroup parent=(ViewGroup)rootView.getParent();
		
		if(parent!=null){
			
		    parent.removeView(rootView);
		
		}
		return rootView;
		
	}
	protected View onCreateView(int layoutResID, LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		// Inflating with a null root ignores the layout parameters of the layout's top element.
		// The hooks then run in order: view setup, listeners, data.
		View view = inflater.inflate(layoutResID, null);
		buildConvertView(view,savedInstanceState);
		buildListeners();
		buildConvertData();
		return view;
	}
	
	
	protected void startActivity(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(getFragmentActivity(), cls);
		getFragmentActivity().startActivity(intent);
	}

	protected void startActivity(Class<?> cls, Intent intent) {
		intent.setClass(getFragmentActivity(), cls);
		getFragmentActivity().startActivity(intent);
	}

	/**
	 * The request goes through the host activity, so the result arrives in that activity's
	 * onActivityResult.
	 */
	protected void startActivityForResult(Class<?> cls, Intent intent,
										  int requestCode) {
		intent.setClass(getFragmentActivity(), cls);
		getFragmentActivity().startActivityForResult(intent, requestCode);
	}



}
