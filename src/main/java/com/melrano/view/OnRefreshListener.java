/*
 * Callback pair an implementer supplies for pull-down refresh and for loading more.
 */
package com.melrano.view;

public interface OnRefreshListener {
	public void onDownPullRefresh();
	public void onLoadingMore();
}
