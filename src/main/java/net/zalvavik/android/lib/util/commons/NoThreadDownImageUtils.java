/*
 * Downloads a remote resource synchronously on the calling thread and stores it in a disk cache
 * keyed by the URL without its query. A single instance, created eagerly, holds the HttpClient and
 * the cache. exists, isRequestDown and getRealPath look up the same keys that requestImage writes.
 */
package net.zalvavik.android.lib.util.commons;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import net.zalvavik.android.lib.util.file.BaseDiskCache;
import net.zalvavik.android.lib.util.file.DiskCache;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * 不开启额外线程的图片下载工具类，下载在调用者所在线程中同步进行。本类为单例模式，在使用时要用getDefaultInstance()方法<br>
 */
public class NoThreadDownImageUtils {

	/** 实例 */
	private static final NoThreadDownImageUtils mNoThreadDownImageUtils = new NoThreadDownImageUtils();

	// 资源缓冲，用于存储远端资源
	private DiskCache mResourceCache = new BaseDiskCache("childtongyao", "shijingmp3");

	/**
	 * Created once in the constructor and reused for every request.
	 */
	private HttpClient mHttpClient;

	public static NoThreadDownImageUtils getDefaultInstance() {
		return mNoThreadDownImageUtils;
	}

	// 单例模式，这里设置为私有构造函数
	private NoThreadDownImageUtils() {
		mHttpClient = RemoteResourceFetcher.createHttpClient();
	}

	/**
	 * 通过http发出网络请求，应答为200时将内容解压并存储到mResourceCache中
	 * 
	 * @param resourceUri
	 */
	public void requestImage(Uri resourceUri) {
		InputStream is;
		try {
			// Create an HTTP request
			HttpGet httpGet = new HttpGet(resourceUri.toString());
			httpGet.addHeader("Accept-Encoding", "gzip"); // Request for gzipped
															// data

			// Execute the request
			HttpResponse response = mHttpClient.execute(httpGet);

			// Extract the response
			HttpEntity entity = response.getEntity();
			is = RemoteResourceFetcher.getUngzippedContent(entity);

			// The body is stored only on a 200 status; otherwise consumeContent drains the entity
			// so the connection can be released, and nothing is cached. IO failures are printed
			// and swallowed, so callers see a failure only through exists.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				mResourceCache.store(getKey(resourceUri), is);
			} else {
				entity.consumeContent();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 文件是否真实存在
	 * 
	 * @return
	 */
	public boolean exists(Uri resourceUri) {
		return mResourceCache.exists(getKey(resourceUri));
	}

	public boolean isRequestDown(Uri resourceUri) {
		return mResourceCache.isRequestDown(getKey(resourceUri));
	}

	public String getRealPath(Uri resourceUri) {
		return mResourceCache.getRealPath(getKey(resourceUri));
	}

	private String getKey(Uri uri) {
		String key = uri.toString();

		int index = key.indexOf("?");
		if (index != -1)
			key = key.substring(0, index);
		key = Uri.encode(key);
		
		return key;
	}
}
