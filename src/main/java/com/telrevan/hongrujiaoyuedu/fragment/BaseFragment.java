/*
 * Gives fragments a shared base that hands dialogs, toasts, page navigation and HTTP calls to the
 * hosting BaseActivity, captured in onCreate. Views are found in a root view captured in
 * onActivityCreated, so the $ helper works only after that point. Subclasses override the empty
 * hooks initToolbar, initViews, refresh and onBackPressed. isPause tracks whether the fragment is
 * between onResume and onPause or onDestroy.
 */
package com.telrevan.hongrujiaoyuedu.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.activity.BaseActivity;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

public  class BaseFragment extends Fragment {


	/**
	 * Set in onCreate by casting the host activity, so the host must be a BaseActivity;
	 * getContext, moveToNextPage, the snackbar and the network helpers all go through it.
	 */
	public BaseActivity mContext;

	// 标题栏
	public Toolbar toolbar;

	public View rootView;

	/**
	 * False only after onResume and before the first resume; onPause and onDestroy both set it
	 * true.
	 */
	boolean isPause = false;

	ProgressDialog waitDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (BaseActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fills rootView only while it is still null, so a subclass that assigns it earlier keeps
		// its own view.
		rootView = rootView == null ? getView() : rootView;
	}

	public void refresh() {
	};

	public void initViews() {

	};

	public void initToolbar() {

	};

	public void setTitle(CharSequence title) {
		TextView toolbarTitle = $(R.id.title);
		// Tolerates layouts with no R.id.title view: $ returns null and no text is set.
		if (toolbarTitle != null) {
			toolbarTitle.setText(title);
		}
	}

	public Toolbar initToolbar(@LayoutRes int layout) {
		// toolbar is never assigned in this class, so a subclass must set it before calling. All
		// existing toolbar children are removed, and the inflated layout fills the toolbar with
		// zero insets.
		toolbar.removeAllViews();
		toolbar.addView(View.inflate(mContext, layout, null));
		toolbar.setContentInsetsAbsolute(0, 0);
		return toolbar;
	}

	/** Loading dialog */
	public void showWaitDialog(String message) {
		((BaseActivity) getActivity()).showWaitDialog(message);
	}
	/** Loading dialog */
	public void showWaitDialog() {
		showWaitDialog("正在加载...");
	}

	/** Close Loading dialog */
	public void dismissWaitDialog() {
		((BaseActivity) getActivity()).dismissWaitDialog();
	}

	/** Loading Precent dialog */
	public void showProgressDialog(String title,
			String message, long maxProgress, long progress) {
		((BaseActivity) getActivity()).showProgressDialog(
				title, message, maxProgress, progress);
	}

	/** Loading Precent dialog */
	public void showProgressDialog(String title,
			long maxProgress, long progress) {
		((BaseActivity) getActivity()).showProgressDialog(title, maxProgress,
				progress);
	}

	/** Loading Precent dialog */
	public void showProgressDialog(long maxProgress, long progress) {
		((BaseActivity) getActivity()).showProgressDialog(maxProgress, progress);
	}

	/** Loading Precent dialog*/
	public void showProgressDialog(long progress) {
		((BaseActivity) getActivity()).showProgressDialog(progress);
	}

	/** Close Loading Precent dialog  */
	public void dismissProgressDialog() {
		((BaseActivity) getActivity()).dismissProgressDialog();
	}

	public void showShortToast(String message) {
		((BaseActivity) getActivity()).showShortToast(message);
	}

	public void showShortToast(@StringRes int resId) {
		showShortToast(getString(resId));
	}

	public void showLongToast(String message) {
		((BaseActivity) getActivity()).showLongToast(message);
	}

	public void showLongToast(@StringRes int resId) {
		showLongToast(getString(resId));
	}

	/** show SnackBar */
	public void showShortSnackBar(String text) {
		SnackbarManager.show(Snackbar.with(mContext)
				.text(text)
				.position(Snackbar.SnackbarPosition.BOTTOM)
				.textColor(Color.WHITE)
				.color(Color.parseColor("#27a1d9"))
				.animation(true)
				.duration(Snackbar.SnackbarDuration.LENGTH_SHORT).actionLabel("close")
				.actionColor(Color.WHITE), mContext);
	}

	public void onBackPressed() {

	};


	@Override
	public Activity getContext() {
		// Returns the host's own context instead of the framework value, so it depends on mContext
		// having been set in onCreate.
		return mContext.getContext();
	}

	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
	}

	protected RequestHandle requestHandle = null;  // 请求句柄


	public void moveToNextPage(@NonNull Class<?> c, Bundle bundle) {
		moveToNextPage(c, bundle, false);
	}

	/**
	 * With reuseIntent true, the host activity's own Intent object is retargeted, keeping its
	 * existing extras, and the bundle is merged on top. With false, a fresh Intent carries only
	 * the bundle. For example, an activity opened with extra id=7 passes id along only when
	 * reuseIntent is true.
	 */
	public void moveToNextPage(@NonNull Class<?> c, Bundle bundle, boolean reuseIntent) {
		Intent intent = mContext.getIntent();
		if (!reuseIntent)
			intent = new Intent();
		intent.setClass(mContext, c);

		if (bundle != null)
			intent.putExtras(bundle);

		startActivity(intent);
	}

	public void moveToNextPage(Class<?> c) {
		moveToNextPage(c, null);
	}

	/** ----------------------------------网络请求-------------------------------------------- */
	// Post请求
	public RequestHandle Post(String url, RequestParams params,
							  ResponseHandlerInterface responseHandler) {
		return mContext.Post(url, params, responseHandler);
	}

	public RequestHandle Post(String url, ResponseHandlerInterface responseHandler) {
		return Post(url, null, responseHandler);
	}

	public RequestHandle Get(String url, RequestParams params,
							 ResponseHandlerInterface responseHandler) {
		return mContext.Get(url, params, responseHandler);
	}

	public RequestHandle Get(String url, ResponseHandlerInterface responseHandler) {
		return Get(url, null, responseHandler);
	}

	/** 在根视图中查找控件 */
	public <T extends View> T $(int id) {
		// The cast is unchecked: the target type is inferred from the caller's assignment, and a
		// wrong type fails there with ClassCastException. Call only after onActivityCreated has
		// set rootView.
		return (T) rootView.findViewById(id);
	}

	@Override
	public void onResume() {
		super.onResume();
		isPause = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		isPause = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isPause = true;
	}
}
