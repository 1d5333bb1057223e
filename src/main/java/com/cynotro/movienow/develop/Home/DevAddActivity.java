/*
 * Form for writing a video-source rule (title, base URL, search URL and three find patterns) and
 * storing it as a MovieInfo row through MovieInfoDao. initData loads every stored MovieInfo into
 * movieInfos and keeps its size in initCount. It can also fill the form from a JSON "movieInfo"
 * intent extra. Saving from the button or from pasted JSON adds the entry to both the list and the
 * database, unless the list already holds an entry with the same title. On leaving, the result is
 * 200 with the last added entry when the list grew, otherwise 199.
 */
package com.cynotro.movienow.develop.Home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.MovieInfo;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.greendao.MovieInfoDao;
import com.jalrevio.movienow.util.DebugUtil;
import com.jalrevio.movienow.util.EntityManager;
import com.jalrevio.movienow.util.FileUtils;
import com.jalrevio.movienow.util.ToastMgr;
import com.cynotro.movienow.develop.Base.BaseActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DevAddActivity extends BaseActivity implements View.OnClickListener {
	private EditText titleEdit, baseUrlEdit, searchUrlEdit, searchFindEdit, chapterFindEdit, movieFindEdit;
	private MovieInfoDao movieInfoDao;
	private List<MovieInfo> movieInfos;
	/**
	 * Size of movieInfos when the screen opened. Any size above this means entries were added on
	 * this screen.
	 */
	private int initCount;
	
	@Override
	protected void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dev_add);
	}
	
	@Override
	protected void initViews() {
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		titleEdit = findView(R.id.Title);
		baseUrlEdit = findView(R.id.BaseUrl);
		searchUrlEdit = findView(R.id.SearchUrl);
		searchFindEdit = findView(R.id.SearchFind);
		chapterFindEdit = findView(R.id.ChapterFind);
		movieFindEdit = findView(R.id.MovieFind);
	}
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		findView(R.id.add_check).setOnClickListener(this);
		findView(R.id.add_save).setOnClickListener(this);
		movieInfoDao = EntityManager.getInstance().getMovieInfoDao();
		try {
			// Loaded once. Later duplicate checks scan this in-memory list and do not query the
			// database again.
			movieInfos = movieInfoDao.queryBuilder().build().list();
			initCount = movieInfos.size();
		} catch (Exception e) {
			e.printStackTrace();
			ToastMgr.toastShortCenter(getContext(), "出错：" + e);
			DebugUtil.showErrorMsg(getCurrentFocus(), getContext(), e.toString());
		}
		// Optional JSON extra in MovieInfoUse form that fills all six fields. With no extra, or an
		// empty one, the form stays blank.
		String text = getIntent().getStringExtra("movieInfo");
		if (text != null && !text.equals("")) {
			MovieInfoUse use = com.alibaba.fastjson.JSON.parseObject(text, MovieInfoUse.class);
			titleEdit.setText(use.getTitle());
			baseUrlEdit.setText(use.getBaseUrl());
			searchUrlEdit.setText(use.getSearchUrl());
			searchFindEdit.setText(use.getSearchFind());
			chapterFindEdit.setText(use.getChapterFind());
			movieFindEdit.setText(use.getMovieFind());
		}
	}
	
	@Override
	public void onClick(View v) {
		String title = titleEdit.getText().toString(),
				baseUrl = baseUrlEdit.getText().toString(),
				searchUrl = searchUrlEdit.getText().toString(),
				searchFind = searchFindEdit.getText().toString(),
				chapterFind = chapterFindEdit.getText().toString(),
				movieFind = movieFindEdit.getText().toString();
		switch (v.getId()) {
			case R.id.add_check:
				// The check button only tests the shape of the input. SearchUrl must contain "**",
				// SearchFind must split on ';' into exactly 3 parts, and ChapterFind into exactly
				// 5. String.split drops trailing empty parts, so "a;b;c" passes SearchFind while
				// "a;b;" gives 2 parts and fails.
				if (!searchUrl.contains("**")) {
					ToastMgr.toastShortCenter(getContext(), "SearchUrl格式不对");
				} else {
					String[] finds = searchFind.split(";");
					if (finds.length != 3) {
						ToastMgr.toastShortCenter(getContext(), "SearchFind格式不对");
					} else {
						String[] chapters = chapterFind.split(";");
						if (chapters.length != 5) {
							// An empty ChapterFind splits to one empty part. It gets no error
							// toast, but it gets no success toast either.
							if (!chapterFind.equals(""))
								ToastMgr.toastShortCenter(getContext(), "ChapterFind格式不对");
						} else {
							ToastMgr.toastShortCenter(getContext(), "基本格式正确，可以导入试试");
						}
					}
				}
				break;
			case R.id.add_save:
				MovieInfo movieInfo = new MovieInfo();
				movieInfo.setTitle(title);
				movieInfo.setBaseUrl(baseUrl);
				movieInfo.setSearchUrl(searchUrl);
				movieInfo.setSearchFind(searchFind);
				movieInfo.setChapterFind(chapterFind);
				movieInfo.setMovieFind(movieFind);
				movieInfo.setForFearch(false);
				// Titles identify sources. The first stored entry whose title is equal
				// (case-sensitive) stops the insert.
				boolean isNew = true;
				for (int i = 0; i < movieInfos.size(); i++) {
					if (movieInfos.get(i).getTitle().equals(movieInfo.getTitle())) {
						isNew = false;
						ToastMgr.toastShortCenter(getContext(), "视频源已存在，不能重复导入");
						break;
					}
				}
				if (isNew) {
					// Adding to the list as well as the database lets later saves on this screen
					// see the new title, and lets the exit path return it.
					movieInfos.add(movieInfo);
					movieInfoDao.insert(movieInfo);
					ToastMgr.toastShortCenter(getContext(), "导入视频源成功");
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_add_choose, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Example: opened with 4 sources and one saved, so size 5 > 4. The entry at index
				// 4, the newest, goes back with result 200. If several were added, only the last
				// is returned.
				if (movieInfos.size() > initCount) {
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("movieInfo", movieInfos.get(movieInfos.size() - 1));
					intent.putExtras(mBundle);
					setResult(200, intent);
				} else {
					setResult(199);
				}
				finish();
				break;
			case R.id.search_choose_how:
				showRulesDialog();
				break;
			case R.id.search_choose_tool:
				showJsonImportDialog();
				break;
			default:
				break;
			
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public Context getContext() {
		return DevAddActivity.this;
	}
	
	@Override
	public void onBackPressed() {
		// Same result rule as the Up button: 200 with the newest entry, or 199 when nothing was
		// added.
		if (movieInfos.size() > initCount) {
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("movieInfo", movieInfos.get(movieInfos.size() - 1));
			intent.putExtras(mBundle);
			setResult(200, intent);
		} else {
			setResult(199);
		}
		finish();
		finish();
	}
	
	public void showRulesDialog() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.search_setting_howadd, null);
		TextView textView = view.findViewById(R.id.get_html_txt);
		// The asset text uses "%%" to mark paragraphs, and each one becomes a blank line.
		textView.setText(FileUtils.getAssetsString("search_addhow.txt", getContext()).replace("%%", "\n\n"));
		new AlertDialog.Builder(getContext()).setTitle("视频源规则").setIcon(R.mipmap.ic_launcher)
				.setView(view).setCancelable(true).setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	public void showJsonImportDialog() {
		final EditText editText = new EditText(getContext());
		new AlertDialog.Builder(getContext()).setTitle("用json导入单条影视源").setIcon(R.mipmap.ic_launcher)
				.setView(editText).setCancelable(false).setPositiveButton("导入", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String text = editText.getText().toString();
				if (text.equals("")) {
					ToastMgr.toastShortCenter(getContext(), "内容不能为空！");
				} else {
					try {
						// Each of the six keys is read with getString. A missing key throws
						// JSONException, which is caught below, so nothing is saved.
						JSONObject jsonObject = new JSONObject(text);
						MovieInfo movieInfo = new MovieInfo();
						movieInfo.setTitle(jsonObject.getString("Title"));
						movieInfo.setBaseUrl(jsonObject.getString("BaseUrl"));
						movieInfo.setSearchUrl(jsonObject.getString("SearchUrl"));
						movieInfo.setSearchFind(jsonObject.getString("SearchFind"));
						movieInfo.setChapterFind(jsonObject.getString("ChapterFind"));
						movieInfo.setMovieFind(jsonObject.getString("MovieFind"));
						movieInfo.setForFearch(false);
						// Same title rule as the save button, but a duplicate here is skipped
						// without its own message.
						boolean isNew = true;
						for (int i = 0; i < movieInfos.size(); i++) {
							if (movieInfos.get(i).getTitle().equals(movieInfo.getTitle())) {
								isNew = false;
								break;
							}
						}
						if (isNew) {
							movieInfos.add(movieInfo);
							movieInfoDao.insert(movieInfo);
						}
						ToastMgr.toastShortCenter(getContext(), "导入成功");
					} catch (JSONException e) {
						e.printStackTrace();
						DebugUtil.showErrorMsg(getCurrentFocus(), getContext(), e.toString());
					}
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
}
