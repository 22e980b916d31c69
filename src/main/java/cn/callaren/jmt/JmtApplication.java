/*
 * Holds per-process login state (login id, password, name) in plain fields that screens read and
 * write through the Application object. It also lazily builds one shared Volley ImageLoader, which
 * owns a single request queue and an in-memory bitmap cache keyed by URL. Nothing here is
 * persisted, so all of it is lost when the process ends.
 */
package cn.callaren.jmt;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

/**
 * 应用程序对象：保存登录用户信息，提供图片加载器
 */
public class JmtApplication extends Application {

	// 服务器COOKIE信息
	private static HashMap<String, String> cookieContiner = null;

	private String loginid = null;
	private String password = null;
	private String xm = null;

	private ImageLoader mImageLoader = null;

	public static HashMap<String, String> getCookieContiner() {
		return cookieContiner;
	}

	public String getLoginid() {
		return loginid;
	}

	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getXm() {
		return xm;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}

	/**
	 * 图片加载器，一个请求队列，内存缓存
	 */
	public ImageLoader getmImageLoader() {
		// Built on the first call and then reused, so every caller shares the same request queue
		// and cache.
		if (mImageLoader == null) {
			RequestQueue queue = Volley.newRequestQueue(this);
			mImageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
				// The limit counts bitmap bytes because sizeOf returns getByteCount, and 4 * 1024
				// * 1024 is 4 MiB: one 480x800 ARGB_8888 bitmap (1,536,000 bytes) takes over a
				// third of it, and least recently used entries are evicted past the limit.
				private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
						4 * 1024 * 1024) {
					@Override
					protected int sizeOf(String key, Bitmap bitmap) {
						return bitmap.getByteCount();
					}
				};

				@Override
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return mImageLoader;
	}
}
