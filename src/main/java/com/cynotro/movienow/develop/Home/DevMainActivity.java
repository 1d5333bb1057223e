/*
 * Developer screen that fetches a page for the entered URL through DevMainPresenter, shows it in a
 * scrolling text view, and searches that text. The activity is the presenter's view. It attaches
 * in initViews and detaches in onDestroy, and the presenter answers through showLoading,
 * hideLoading, showError, showContent and sendContent. Styled search results from sendContent go
 * through MainHandler on the main looper, which sets the text and closes the loading dialog.
 */
package com.cynotro.movienow.develop.Home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.util.DebugUtil;
import com.jalrevio.movienow.util.LoadingDialog;
import com.jalrevio.movienow.util.ToastMgr;
import com.cynotro.movienow.develop.Base.BaseActivity;

import java.lang.ref.WeakReference;

/*************************
 * 开发者页面：获取网页HTML文本并在其中查找文本
 *************************/
public class DevMainActivity extends BaseActivity implements View.OnClickListener, DevMainView {
	private TextView contentText;
	/**
	 * Bound to the main looper, so its messages run on the UI thread whatever thread sendContent
	 * is called from.
	 */
	private MainHandler handler;
	private ScrollView scrollView;
	private EditText urlEdit;
	private DevMainPresenter presenter;
	private LoadingDialog loadingDialog;
	
	@Override
	protected void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dev_main);
	}
	
	@Override
	protected void initViews() {
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		presenter = new DevMainPresenter();
		presenter.attachView(this);
		loadingDialog = new LoadingDialog(getContext(), false);
		urlEdit = findView(R.id.get_html_edit);
		contentText = findView(R.id.get_html_txt);
	}
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		scrollView = findView(R.id.get_html_scrollView);
		findView(R.id.get_html_find_btn).setOnClickListener(this);
		findView(R.id.get_html_btn2).setOnClickListener(this);
		findView(R.id.get_html_btn).setOnClickListener(this);
		findView(R.id.get_html_down).setOnClickListener(this);
		findView(R.id.get_html_up).setOnClickListener(this);
		handler = new MainHandler(DevMainActivity.this, Looper.getMainLooper());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.get_html_btn:
				String url = urlEdit.getText().toString();
				if (TextUtils.equals(url, "")) {
					ToastMgr.toastShortCenter(getContext(), "还没输入网址呢！");
				} else {
					// Requests go out only while the presenter still holds this view.
					if (presenter.isViewAttached()) {
						presenter.getHtml(getContext(), url);
					}
				}
				break;
			case R.id.get_html_btn2:
				String url2 = urlEdit.getText().toString();
				if (TextUtils.equals(url2, "")) {
					ToastMgr.toastShortCenter(getContext(), "还没输入网址呢！");
				} else {
					if (presenter.isViewAttached()) {
						presenter.getHtmlSource(getContext(), url2);
					}
				}
				break;
			case R.id.get_html_find_btn:
				String findContent = ((EditText) findView(R.id.get_html_find_edit)).getText().toString();
				if (TextUtils.equals(findContent, "")) {
					ToastMgr.toastShortCenter(getContext(), "还没输入文本呢！");
				} else {
					// Searches the text now on screen, so the page must be fetched first for there
					// to be anything to search.
					String txt = contentText.getText().toString();
					presenter.findText(getContext(), txt, findContent);
				}
				break;
			case R.id.get_html_down:
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				break;
			case R.id.get_html_up:
				scrollView.fullScroll(ScrollView.FOCUS_UP);
				break;
			default:
				break;
		}
	}
	
	@Override
	public void showLoading() {
		loadingDialog.getInstance(getContext()).show();
	}
	
	@Override
	public void hideLoading() {
		loadingDialog.getInstance(getContext()).dismiss();
	}
	
	@Override
	public void showError(String msg) {
		DebugUtil.showErrorMsg(getCurrentFocus(), getContext(), msg);
	}
	
	@Override
	public Context getContext() {
		return this;
	}
	
	@Override
	public void showContent(String txtContent) {
		// The fetched text is parsed and written back out by jsoup, so the screen shows jsoup's
		// normalized HTML, not the raw response.
		String content = org.jsoup.Jsoup.parse(txtContent).toString();
		contentText.setText(content);
	}
	
	@Override
	public void sendContent(SpannableStringBuilder sp) {
		// 将效果文本传回主线程显示
		final Message message = new Message();
		// MainHandler acts only on what == 1 and passes other messages straight to the base
		// handler.
		message.what = 1;
		message.obj = sp;
		handler.post(new Runnable() {
			@Override
			public void run() {
				handler.sendMessage(message);
			}
		});
		
	}
	
	/**
	 * ---------以下部分为生命周期----------
	 */
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		presenter.detachView();
	}
	
	private class MainHandler extends Handler {
		/**
		 * When the referenced activity has been cleared, the text is not set.
		 */
		WeakReference<DevMainActivity> activityRef;
		
		private MainHandler(DevMainActivity activity, Looper loop) {
			super(loop);
			activityRef = new WeakReference<>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				SpannableStringBuilder sp = (SpannableStringBuilder) msg.obj;
				if (activityRef.get() != null) {
					contentText.setText(sp);
				}
				try {
					// The dialog is closed even when the text was not set. Errors from closing it
					// are logged and ignored.
					loadingDialog.getInstance(getContext()).dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			super.handleMessage(msg);
		}
	}
}
