/*
 * Base for paged list screens. Subclasses supply the title, the request parameters, the page
 * fetch, the adapter and what a row click opens. loadPage records the requested page, runs
 * getListModel on a worker thread and posts the list, with its page number, to a main-thread
 * handler. The handler clears the adapter for page 1, appends for later pages and sets the
 * footer's "more" text. The footer stays disabled while a page loads, so repeated taps on it
 * cannot start a second load.
 */
package com.melrano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.callaren.jmt.R;
import cn.callaren.jmt.common.LoadingDialog;

import com.melrano.view.OnRefreshListener;

import java.util.List;
import java.util.Map;

/**
 * 分页列表界面：第一页从1开始，"更多"加载下一页，下拉刷新从第一页重新加载
 */
public abstract class MyListActivity<T> extends Activity implements
		OnRefreshListener {

	/**
	 * The page last requested; the handler rolls it back when a page comes back empty.
	 */
	protected int pageCount = 1;
	/**
	 * A page with fewer rows than this ends paging.
	 */
	protected int pageSize = 10;

	private ListView mListView = null;
	private TextView mMoreTextView = null;
	private MyListAdapter<T> mAdapter = null;

	/**
	 * Called on a worker thread, so implementations must not touch views.
	 */
	protected abstract List<T> getListModel(Map<String, String> paramModel);

	protected abstract Map<String, String> generateModelByIntent();

	protected abstract String getTitleString();

	protected abstract void gotoDetail(T model);

	protected abstract MyListAdapter<T> generateListAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		generateModelByIntent();
		TextView textview = (TextView) findViewById(R.id.titlebase_textview);
		ImageButton button = (ImageButton) findViewById(R.id.titlebase_imagebutton);
		textview.setText(getTitleString());
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyListActivity.this.finish();
			}
		});

		mListView = (ListView) findViewById(R.id.refreshlistview);
		View footer = getLayoutInflater().inflate(R.layout.listview_footer,
				mListView, false);
		mMoreTextView = (TextView) footer.findViewById(R.id.more_text_view);
		mMoreTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onLoadingMore();
			}
		});
		mListView.addFooterView(footer);
		mAdapter = generateListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer sits at position getCount(), so clicks on it are ignored here and are
				// handled by its own listener.
				if (position < mAdapter.getCount()) {
					gotoDetail((T) mAdapter.getItem(position));
				}
			}
		});
		loadPage(1);
	}

	@Override
	public void onDownPullRefresh() {
		loadPage(1);
	}

	@Override
	public void onLoadingMore() {
		loadPage(pageCount + 1);
	}

	/**
	 * 后台线程加载第 page 页
	 */
	private void loadPage(final int page) {
		// Set before generateModelByIntent and getListModel run, so any read of pageCount there
		// sees the page being fetched.
		pageCount = page;
		final Map<String, String> paramModel = generateModelByIntent();
		mMoreTextView.setEnabled(false);
		LoadingDialog.show(this, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// The page travels with the message, so the handler knows whether to replace the
				// rows or append to them.
				msg.arg1 = page;
				msg.obj = getListModel(paramModel);
				handler.sendMessage(msg);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			LoadingDialog.hide();
			List<T> list = (List<T>) msg.obj;
			// Page 1 replaces the rows, which is how pull-to-refresh drops the old data.
			if (msg.arg1 == 1) {
				mAdapter.clearData();
			}
			if (list != null && list.size() > 0) {
				mAdapter.addResult(list);
			} else {
				// An empty page steps back one page, never below 1: asking for page 3 and getting
				// nothing sets pageCount to 2, so the next "more" asks for page 3 again.
				pageCount = Math.max(1, msg.arg1 - 1);
			}
			mAdapter.notifyDataSetChanged();
			// Only a full page of pageSize rows keeps "more" enabled; a page of 7 rows disables
			// the footer and shows the no-more text.
			boolean hasMore = list != null && list.size() >= pageSize;
			mMoreTextView.setEnabled(hasMore);
			mMoreTextView.setText(hasMore ? R.string.label_more_data
					: R.string.no_more_data_text);
		}
	};

	/**
	 * 列表适配器：追加一页数据，清空数据
	 */
	public abstract class MyListAdapter<E> extends BaseAdapter {

		public MyListAdapter(Context context) {

		}

		public abstract void addResult(List<E> modelList);

		public abstract void clearData();
	}
}
