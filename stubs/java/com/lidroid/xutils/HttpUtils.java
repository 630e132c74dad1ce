// Stand-in for the xUtils 2 library, which is not served: only the members this app calls, doing the real work.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs requests with Apache HttpClient's DefaultHttpClient on worker threads. The callback's
 * onStart runs on the calling thread; onLoading, onSuccess and onFailure on the main thread.
 * A status of 300 or more is a failure.
 */
public class HttpUtils {

	private static final int TIMEOUT = 15 * 1000;

	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});

	private final DefaultHttpClient mHttpClient;

	public HttpUtils() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		ConnManagerParams.setTimeout(params, TIMEOUT);
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));
		ConnManagerParams.setMaxTotalConnections(params, 10);
		SchemeRegistry schemes = new SchemeRegistry();
		schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		mHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
	}

	public HttpClient getHttpClient() {
		return mHttpClient;
	}

	public HttpUtils configCookieStore(CookieStore cookieStore) {
		if (cookieStore != null) {
			mHttpClient.setCookieStore(cookieStore);
		}
		return this;
	}

	/** Posts the params (url-encoded, or multipart when a file is among them); the body comes back as text. */
	public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		// Always builds a POST, whatever method is passed, where xUtils builds the request for the
		// given method; the call also returns nothing, where xUtils returns an HttpHandler that
		// can cancel it.
		final HttpPost request = new HttpPost(url);
		if (params != null) {
			request.setEntity(params.getEntity());
		}
		callBack.onStart();
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpResponse response = mHttpClient.execute(request);
					HttpEntity entity = response.getEntity();
					if (!checkStatus(response, callBack)) {
						return;
					}
					final String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
					// No onLoading call is made for a send, though xUtils reports upload progress
					// through it while the body goes out.
					post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(body));
						}
					});
				} catch (Exception e) {
					fail(request, callBack, e);
				}
			}
		});
	}

	/**
	 * Saves the body of a GET of url to target. autoResume asks only for the missing rest of a
	 * file already there; autoRename then gives the file the name the server's Content-Disposition
	 * names, in the same folder, unless a file of that name exists.
	 */
	public void download(String url, final String target, final boolean autoResume, final boolean autoRename,
			final RequestCallBack<File> callBack) {
		final HttpGet request = new HttpGet(url);
		callBack.onStart();
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					File file = new File(target);
					long have = autoResume && file.isFile() ? file.length() : 0;
					if (have > 0) {
						request.setHeader("Range", "bytes=" + have + "-");
					}
					HttpResponse response = mHttpClient.execute(request);
					HttpEntity entity = response.getEntity();
					int code = response.getStatusLine().getStatusCode();
					if (code == 416 && have > 0) {
						// nothing left to fetch: the file is complete
						if (entity != null) {
							entity.consumeContent();
						}
					} else {
						if (!checkStatus(response, callBack)) {
							return;
						}
						boolean append = code == 206;
						long current = append ? have : 0;
						long length = entity == null ? -1 : entity.getContentLength();
						final long total = length < 0 ? -1 : length + current;
						if (file.getParentFile() != null) {
							file.getParentFile().mkdirs();
						}
						OutputStream out = new FileOutputStream(file, append);
						try {
							if (entity != null) {
								InputStream in = entity.getContent();
								byte[] buf = new byte[8192];
								for (int n; (n = in.read(buf)) != -1;) {
									out.write(buf, 0, n);
									current += n;
								}
								in.close();
							}
						} finally {
							out.close();
						}
						final long loaded = current;
						// onLoading is called only once, after the whole body is on disk, whereas
						// xUtils reports progress repeatedly while the body is read.
						post(new Runnable() {
							@Override
							public void run() {
								callBack.onLoading(total, loaded, false);
							}
						});
						String name = autoRename ? fileName(response.getFirstHeader("Content-Disposition")) : null;
						if (name != null) {
							File renamed = new File(file.getParentFile(), name);
							if (!renamed.exists() && file.renameTo(renamed)) {
								file = renamed;
							}
						}
					}
					final File result = file;
					post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<File>(result));
						}
					});
				} catch (Exception e) {
					fail(request, callBack, e);
				}
			}
		});
	}

	/** True for a status below 300; otherwise drops the body and reports the failure. */
	private static boolean checkStatus(HttpResponse response, final RequestCallBack<?> callBack) throws Exception {
		final int code = response.getStatusLine().getStatusCode();
		if (code < 300) {
			return true;
		}
		if (response.getEntity() != null) {
			response.getEntity().consumeContent();
		}
		final String reason = code + " " + response.getStatusLine().getReasonPhrase();
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(new HttpException(code, reason), reason);
			}
		});
		return false;
	}

	private static void fail(HttpUriRequest request, final RequestCallBack<?> callBack, final Exception e) {
		request.abort();
		final String message = e.getMessage() == null ? e.toString() : e.getMessage();
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(new HttpException(e), message);
			}
		});
	}

	/** The file name of a Content-Disposition header, without any folder part, or null. */
	private static String fileName(Header disposition) {
		if (disposition == null) {
			return null;
		}
		String value = disposition.getValue();
		int i = value.indexOf("filename=");
		if (i < 0) {
			return null;
		}
		String name = value.substring(i + "filename=".length());
		int end = name.indexOf(';');
		if (end >= 0) {
			name = name.substring(0, end);
		}
		name = new File(name.trim().replace("\"", "").replace('\\', '/')).getName();
		return name.length() == 0 || name.equals("..") || name.equals(".") ? null : name;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
