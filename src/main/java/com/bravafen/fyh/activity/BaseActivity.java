/*
 * Base class that every screen is built on. The final onCreate inflates base_activity, inserts the
 * subclass layout from getContentViewResId into container_layout, wires the title bar and only
 * then calls initView. Subclasses must therefore set up their views in initView, where the title
 * helpers are ready. Each instance also registers with UIHanlder and is pushed onto
 * BaseApplication's activity list, and onDestroy removes it from that list. Title taps go to
 * onLeftClickAction (finish by default) and onRightClickAction (nothing by default). The class
 * also offers progress dialog, navigation and Gson helpers.
 */
package com.bravafen.fyh.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bravafen.fyh.R;
import com.bravafen.fyh.bussiness.UIAction;
import com.bravafen.fyh.bussiness.UIHanlder;
import com.bravafen.fyh.tool.StatusBarCompat;
import com.bravafen.library.activity.BaseApplication;
import com.bravafen.library.utils.LogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity 基类
 * 
 */
public abstract class BaseActivity extends FragmentActivity implements
		UIAction, OnClickListener {
	/**
	 * Assigned in initTitle before initView runs, so subclasses can use it from initView onward.
	 */
	public TextView mLeftTv;
	public TextView mTitleTv;
	private TextView mRightTv;
	private ProgressDialog mProgressDialog;
	/**
	 * Holds the intent most recently built by startIntent; it is written nowhere else.
	 */
	private Intent mIntent = null;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.compat(this);
		setContentView(R.layout.base_activity);
		LinearLayout containerLayout = (LinearLayout) findViewById(R.id.container_layout);
		View view = LayoutInflater.from(this).inflate(getContentViewResId(),
				null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(layoutParams);
		// Index 1 puts the content after the container's first child. addView throws if
		// container_layout has no children.
		containerLayout.addView(view, 1);
		// initTitle must run before initView: initLeftTv and initRight dereference the title views
		// it looks up.
		initTitle();
		initView(view);
		UIHanlder.getInstancce().registerUIAction(this);
		BaseApplication app = (BaseApplication) getApplication();
		app.pushActivity(this);
	}

	private void initTitle() {
		View titleView = findViewById(R.id.title_layout);
		// Hiding the bar through isNeedTitle still looks up its views and sets listeners, so the
		// helpers work when the bar is hidden.
		titleView.setVisibility(isNeedTitle() ? View.VISIBLE : View.GONE);
		mLeftTv = (TextView) findViewById(R.id.left_tv);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mRightTv = (TextView) findViewById(R.id.right_tv);
		mLeftTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLeftClickAction();
			}
		});
		mRightTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightClickAction();
			}
		});
	}

	/**
	 * The title is applied only when a left control is shown. initLeftTv("", "X", null) hides the
	 * left view and leaves the title unchanged.
	 */
	protected final void initLeftTv(String leftTxt, String title, Drawable leftDrawable) {
		if (TextUtils.isEmpty(leftTxt) && null == leftDrawable) {
			mLeftTv.setVisibility(View.GONE);
		} else {
			if (!TextUtils.isEmpty(title)) {
				mTitleTv.setText(title);
			}
			mLeftTv.setVisibility(View.VISIBLE);
			mLeftTv.setText(TextUtils.isEmpty(leftTxt) ? "" : leftTxt);
			if (null != leftDrawable) {
				// The drawable is placed to the left of the text, at its intrinsic size.
				mLeftTv.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null); 
			}
		}
	}

	/**
	 * initRight("保存", null), as AddAddrActivity calls it, shows the text only. A drawable, if
	 * given, is placed above the text.
	 */
	protected final void initRight(String rightTxt, Drawable rightDrawable) {
		if (TextUtils.isEmpty(rightTxt) && rightDrawable == null) {
			mRightTv.setVisibility(View.GONE);
		} else {
			mRightTv.setVisibility(View.VISIBLE);
			mRightTv.setText(TextUtils.isEmpty(rightTxt) ? "" : rightTxt);
			if (null != rightDrawable) {
				mRightTv.setCompoundDrawablesWithIntrinsicBounds(null, rightDrawable, null, null); 
			}
		}
	}

	/**
	 * Neither view's visibility changes here; the left view keeps whatever state it already had.
	 */
	protected final void initNoLeftTv(String title, Drawable rightDrawable) {
		if (!TextUtils.isEmpty(title)) {
			mTitleTv.setText(title);
		}
		if (null != rightDrawable) {
		    mRightTv.setCompoundDrawablesWithIntrinsicBounds(null, rightDrawable, null, null); 
		}
	}

	protected int getTitleBgColor() {
		return Color.WHITE;
	}

	protected void onLeftClickAction() {
		// Calling super.finish skips any finish override in a subclass.
		super.finish();
	}

	protected void onRightClickAction() {
	}

	protected boolean isNeedTitle() {
		return true;
	}

	protected void showProgressDialog() {
		showProgressDialog("加载中，请稍后...");
	}

	protected void showProgressDialog(String message) {
		// The theme constructor needs API 14 or newer; older versions get the default dialog
		// style.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// A new dialog is built on every call and replaces the reference, so
			// dismissProgressDialog acts on the most recent one.
			mProgressDialog = new ProgressDialog(this,
					ProgressDialog.THEME_HOLO_LIGHT);
		} else {
			mProgressDialog = new ProgressDialog(this);
		}
		// The back key can cancel the dialog; a touch outside it cannot.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage(message);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	protected void dismissProgressDialog() {
		// Does nothing when no dialog has been created or it is already closed.
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		BaseApplication app = (BaseApplication) getApplication();
		app.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void doAction(Message msg) {

	}

	protected abstract int getContentViewResId();

	protected abstract void initView(View contentView);

	/**
	 * Both short overloads end in the three-argument form, using this activity as context and
	 * adding no extras.
	 */
	public void startIntent(Class<?> activity) {
		startIntent(this, activity);
	}

	public void startIntent(Context context, Class<?> activity) {
		startIntent(context, activity, null);
	}

	/**
	 * A null bundle adds no extras. The launch goes through the given context, not necessarily
	 * this activity.
	 */
	public void startIntent(Context context, Class<?> activity, Bundle bundle) {
		mIntent = new Intent(context, activity);
		if (bundle != null) {
			mIntent.putExtras(bundle);
		}
		context.startActivity(mIntent);
	}

	/**
	 * Returns null and logs the error under cls when Gson reports a JSON syntax error.
	 */
	protected static <T> T parse(String jsonString, Class<T> cls) {
		T t = null;
		try {
			Gson gson = new Gson();
			t = gson.fromJson(jsonString, cls);
		} catch (JsonSyntaxException e) {
			LogUtil.error(cls, e.getMessage());
		}
		return t;
	}

	/**
	 * type must describe the list element type, for example one built with Gson's TypeToken. On a
	 * syntax error the empty list created below is returned.
	 */
	protected static <T> List<T> parseList(String jsonString, Type type) {
		List<T> objectList = new ArrayList<T>();
		try {
			Gson gson = new Gson();
			objectList = gson.fromJson(jsonString, type);
		} catch (JsonSyntaxException e) {
			Log.e("gosn", e.getMessage());
		}
		return objectList;
	}

	protected static String toJson(Object obj) {
		Gson gson = new Gson();
		return gson.toJson(obj);
	}
}
