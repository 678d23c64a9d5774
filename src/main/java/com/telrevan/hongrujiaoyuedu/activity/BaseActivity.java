/*
 * Base screen for the app's activities: onCreate registers each instance with the ActivityUtil app
 * manager, makes the status bar translucent on KitKat and later, and creates a persistent cookie
 * store on first use. That store is static, like the single AsyncHttpClient, so the Post and Get
 * helpers of every screen share cookies. The setContentView overrides record the root view,
 * onStart wires any toBack view to back navigation, and the class adds dialog, toast, snackbar and
 * navigation helpers. The latest request handle is kept so onDestroy can cancel it; subclasses
 * implement initToolbar and call initViews after setting their layout.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.utils.ActivityUtil;
import com.telrevan.hongrujiaoyuedu.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

public abstract class BaseActivity extends AppCompatActivity {
	/**
	 * False after onResume and true after onPause, so callers can tell whether the screen is in
	 * the foreground.
	 */
	public boolean isPause = false;
	public Activity mContext;// 当前Activity
	public View rootView;
	ProgressDialog progressDialog;
	protected ProgressDialog waitDialog;
	/**
	 * Default maximum used by showProgressDialog when the caller passes max 0 and a progress of
	 * 100 or less.
	 */
	long maxProgress = 100;
	/**
	 * Only the most recent request from Post or Get; each new request overwrites it.
	 */
	protected RequestHandle requestHandle;
	/**
	 * Static and built from the first activity created, so later activities reuse it and never
	 * make their own.
	 */
	private static PersistentCookieStore cookieStore;
	private static AsyncHttpClient httpClient = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		ActivityUtil.getAppManager().addActivity(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		if (cookieStore == null) {
			cookieStore = new PersistentCookieStore(this);
		}
	}

	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		// Goes through setContentView(View) so that rootView is recorded for layouts given by
		// resource id too.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		rootView = view;
		super.setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		rootView = view;
		super.setContentView(view, params);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Set in onStart, after the subclass's onCreate has set its layout, so any layout with a
		// toBack view gets back navigation without extra code.
		View back = findViewById(R.id.toBack);
		if (back != null) {
			back.setOnClickListener(view -> onBackPressed());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPause = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	public abstract void initToolbar();

	public void initViews() {
		// A new dialog replaces waitDialog on every call, so a dialog made earlier by
		// showWaitDialog is dropped.
		waitDialog = new ProgressDialog(mContext);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// Also updates a custom toolbar title view when the layout has one, beside the activity
		// and action bar titles.
		TextView toolbarTitle = $(R.id.title);
		if (toolbarTitle != null) {
			toolbarTitle.setText(title);
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(title);
		}
	}

	void setTitle(String title, View.OnClickListener listener) {
		super.setTitle(title);
		TextView toolbarTitle = $(R.id.title);
		if (toolbarTitle != null) {
			toolbarTitle.setText(title);
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(title);
		}

		$(R.id.title).setSelected(true);
		// A null listener makes the back view finish the activity directly instead of going
		// through onBackPressed.
		findViewById(R.id.toBack).setOnClickListener(listener == null ? new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		} : listener);
	}

	public void showWaitDialog(String message) {
		// Created lazily so the dialog works even if initViews was never called; calling again
		// while it shows only changes the message.
		if (waitDialog == null) {
			waitDialog = new ProgressDialog(mContext);
		}
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.setMessage(message);
		if (!waitDialog.isShowing()) {
			waitDialog.show();
		}
	}

	public void showWaitDialog() {
		showWaitDialog("正在加载...");
	}

	public void dismissWaitDialog() {
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
	}

	public void showProgressDialog(String title, String msg, long max, long progress) {
		// A dismissed dialog is never reused: a fresh horizontal one is made, so the old title and
		// message do not carry over.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(mContext);// 进度条
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条样式
		}

		if (title != null && title.length() > 0) {
			progressDialog.setTitle(title);// 提示标题
		}

		if (msg != null && msg.length() > 0) {
			progressDialog.setMessage(msg);
		}

		// Max 0 means no known total: with progress 40 the max becomes 100 and the bar shows 40
		// percent; with progress 250 the max becomes 250 and the bar is full.
		progressDialog.setMax((int) (max == 0 ? (progress > 100 ? progress : maxProgress) : max));
		progressDialog.setProgress((int) progress);
		progressDialog.show();
	}

	public void showProgressDialog(String title, long max, long progress) {
		showProgressDialog(title, null, max, progress);
	}

	public void showProgressDialog(long max, long progress) {
		showProgressDialog(null, max, progress);
	}

	public void showProgressDialog(long progress) {
		// With only a progress value the dialog treats it as a percentage out of 100.
		showProgressDialog(0, progress);
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showShortToast(String msg) {
		ToastUtil.showToast(mContext, msg);
	}

	public void showShortToast(@StringRes int resId) {
		showShortToast(getString(resId));
	}

	public void showLongToast(String msg) {
		ToastUtil.showToast(mContext, msg);
	}

	public void showLongToast(@StringRes int resId) {
		showLongToast(getString(resId));
	}

	public void showShortSnackBar(String text) {
		SnackbarManager.show(Snackbar.with(mContext) // context
				.text(text) // text to display
				.position(Snackbar.SnackbarPosition.BOTTOM)
				.textColor(Color.WHITE)// change the text color
				.color(Color.parseColor("#27a1d9"))
				.animation(true)
				.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
				.actionLabel("close")
				.actionColor(Color.WHITE), mContext);
	}

	@Override
	public void startActivity(Intent intent) {
		// Failures such as a target that cannot be resolved are printed and swallowed, so
		// moveToNextPage and other callers do not throw.
		try {
			super.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// From here mContext is null, so helpers that use it must not run after destroy; only
			// the latest request is cancelled.
			mContext = null;
			if (requestHandle != null) {
				requestHandle.cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ActivityUtil.getAppManager().finishActivity(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void moveToNextPage(@NonNull Class<?> target, Bundle bundle) {
		moveToNextPage(target, bundle, 0);
	}

	public void moveToNextPage(@NonNull Class<?> target, Bundle bundle, int flags) {
		moveToNextPage(target, bundle, false, flags);
	}

	/**
	 * 跳转下一页.
	 *
	 * @param target  下一页的Activity的类名.
	 * @param bundle  数据包
	 * @param flags   FLAG.
	 * @param keepNow 是否沿用当前Activity的Intent.
	 */
	public void moveToNextPage(@NonNull Class<?> target, Bundle bundle, boolean keepNow, int flags) {
		Intent intent;
		// With keepNow the current activity's own Intent is changed in place, so its extras and
		// flags go along with the new bundle.
		if (!keepNow) {
			intent = new Intent();
		} else {
			intent = mContext.getIntent();
		}
		intent.setClass(mContext, target);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Only positive flags are applied, and setFlags replaces any flags already on the intent
		// rather than adding to them.
		if (flags > 0) {
			intent.setFlags(flags);
		}
		startActivity(intent);
	}

	/**
	 * 获取的是Activity的Context
	 */
	public Activity getContext() {
		return mContext;
	}

	public void moveToNextPage(Class<?> target) {
		moveToNextPage(target, null);
	}

	public void moveToNextPage(Class<?> target, int flags) {
		moveToNextPage(target, null, flags);
	}

	public RequestHandle Post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		// The cookie store is set before every call because the client is static and shared by all
		// activities.
		httpClient.setCookieStore(cookieStore);
		requestHandle = httpClient.post(mContext, url, params, responseHandler);
		return requestHandle;
	}

	public RequestHandle Post(String url, ResponseHandlerInterface responseHandler) {
		return Post(url, null, responseHandler);
	}

	public RequestHandle Get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		httpClient.setCookieStore(cookieStore);
		requestHandle = httpClient.get(mContext, url, params, responseHandler);
		return requestHandle;
	}

	public RequestHandle Get(String url, ResponseHandlerInterface responseHandler) {
		return Get(url, null, responseHandler);
	}

	/**
	 * 获取控件，只需要指定其id
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T $(int resId) {
		// Unchecked cast: the caller's declared type decides the view type, and a mismatch fails
		// at the assignment; an unknown id gives null.
		return (T) findViewById(resId);
	}

	public <T extends View> T getView(int id) {
		return $(id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnBoolean;
		// The Up arrow enabled in initViews is handled like the back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			returnBoolean = true;
		} else {
			returnBoolean = super.onOptionsItemSelected(item);
		}
		return returnBoolean;
	}

	public void refresh() {
		if (mContext != null) {
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (!isDestroyed()) {
					}
				}
			}
		}
	}

	public static AsyncHttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * Null until the first BaseActivity has run onCreate.
	 */
	public static PersistentCookieStore getCookieStore() {
		return cookieStore;
	}

	public RequestHandle getRequestHandle() {
		return requestHandle;
	}
}
