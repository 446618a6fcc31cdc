package com.welravia.SmsHelper.util.net;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 异步HTTP请求，用法同 AsyncQueryHandler：请求在后台线程执行，结果回到创建本对象的线程（主线程）。
 * token 标识一次请求，cookie 原样交还给回调；sessionId 以 Cookie JSESSIONID 发送，
 * 未指定 sessionId 的请求带上同一主机此前回复所设的 JSESSIONID（如同一个客户端的 cookie）。
 */
public class AsyncHttpQueryHandle extends Handler {
	private static final int EVENT_POST = 1;
	private static final int EVENT_DOWNLOAD = 2;
	private static final int EVENT_PROGRESS = 3;

	private static Looper sLooper = null;

	/** 主机 -> 回复所设的 JSESSIONID，只在工作线程上读写 */
	private static final Map<String, String> sSessions = new HashMap<String, String>();

	private final Context context;
	private final Handler mWorkerHandler;
	private volatile boolean mDownloadInterrupted = false;

	private static class WorkerArgs {
		Handler handler;
		Object cookie;
		URI uri;
		Map<String, Object> params;
		String sessionId;
		Object result;
	}

	public AsyncHttpQueryHandle(Context context) {
		super();
		this.context = context;
		synchronized (AsyncHttpQueryHandle.class) {
			if (sLooper == null) {
				HandlerThread thread = new HandlerThread("AsyncHttpWorker");
				thread.start();
				sLooper = thread.getLooper();
			}
		}
		mWorkerHandler = new Handler(sLooper) {
			@Override
			public void handleMessage(Message msg) {
				WorkerArgs args = (WorkerArgs) msg.obj;
				args.result = msg.arg1 == EVENT_POST ? executePost(args) : executeDownload(msg.what, args);
				Message.obtain(args.handler, msg.what, msg.arg1, 0, args).sendToTarget();
			}
		};
	}

	public void startPost(int token, Object cookie, URI uri, Map<String, Object> params) {
		startPost(token, cookie, uri, params, null);
	}

	public void startPost(int token, Object cookie, URI uri, Map<String, Object> params,
			String sessionId) {
		start(EVENT_POST, token, cookie, uri, params, sessionId);
	}

	public void startDownload(int token, Object cookie, URI uri) {
		startDownload(token, cookie, uri, null);
	}

	public void startDownload(int token, Object cookie, URI uri, String sessionId) {
		start(EVENT_DOWNLOAD, token, cookie, uri, null, sessionId);
	}

	private void start(int event, int token, Object cookie, URI uri, Map<String, Object> params,
			String sessionId) {
		WorkerArgs args = new WorkerArgs();
		args.handler = this;
		args.cookie = cookie;
		args.uri = uri;
		args.params = params;
		args.sessionId = sessionId;
		mWorkerHandler.obtainMessage(token, event, 0, args).sendToTarget();
	}

	/**
	 * 取消尚未执行的请求，并丢弃尚未交付的结果
	 */
	public void cancelOperation(int token) {
		mWorkerHandler.removeMessages(token);
		removeMessages(token);
	}

	/**
	 * 中断正在进行的文件下载
	 */
	public void interruptFileDownload() {
		mDownloadInterrupted = true;
	}

	@Override
	public void handleMessage(Message msg) {
		WorkerArgs args = (WorkerArgs) msg.obj;
		switch (msg.arg1) {
		case EVENT_POST:
			onPostComplete(msg.what, args.cookie, (HttpJsonResult) args.result);
			break;
		case EVENT_DOWNLOAD:
			onDownloadComplete(msg.what, args.cookie, (HttpFileResult) args.result);
			break;
		case EVENT_PROGRESS:
			long[] sizes = (long[]) args.result;
			onDownloadByteSizes(args.cookie, sizes[0], sizes[1]);
			break;
		}
	}

	protected void onPostComplete(int token, Object cookie, HttpJsonResult result) {
	}

	protected void onDownloadComplete(int token, Object cookie, HttpFileResult result) {
	}

	protected void onDownloadByteSizes(Object cookie, long totalLength, long size) {
	}

	private DefaultHttpClient newClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		return new DefaultHttpClient(httpParams);
	}

	private void setSession(HttpRequestBase request, WorkerArgs args) {
		String sessionId = TextUtils.isEmpty(args.sessionId) ? sSessions.get(args.uri.getHost()) : args.sessionId;
		if (!TextUtils.isEmpty(sessionId)) {
			request.setHeader("Cookie", "JSESSIONID=" + sessionId);
		}
	}

	/** 记下回复所设的 JSESSIONID，供同一主机此后的请求使用；返回它，未设时为 null */
	private String keepSession(DefaultHttpClient client, WorkerArgs args) {
		String sessionId = null;
		for (Cookie cookie : client.getCookieStore().getCookies()) {
			if ("JSESSIONID".equals(cookie.getName())) {
				sessionId = cookie.getValue();
				sSessions.put(args.uri.getHost(), sessionId);
			}
		}
		return sessionId;
	}

	private HttpJsonResult executePost(WorkerArgs args) {
		if (!HttpHelper.netWorkAvaiable(context)) {
			return new HttpJsonResult(HttpJsonResult.NO_NETWORK, null, null);
		}
		DefaultHttpClient client = newClient();
		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			if (args.params != null) {
				for (Map.Entry<String, Object> entry : args.params.entrySet()) {
					Object value = entry.getValue();
					if (value instanceof List) {
						for (Object item : (List<?>) value) {
							pairs.add(new BasicNameValuePair(entry.getKey(), String.valueOf(item)));
						}
					} else if (value != null) {
						pairs.add(new BasicNameValuePair(entry.getKey(), String.valueOf(value)));
					}
				}
			}
			HttpPost request = new HttpPost(ServerAddress.resolve(args.uri));
			request.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			setSession(request, args);
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (status != 200) {
				return new HttpJsonResult(status, null, null);
			}
			return new HttpJsonResult(HttpJsonResult.SUCCESS, new JSONObject(body), keepSession(client, args));
		} catch (Exception e) {
			e.printStackTrace();
			return new HttpJsonResult(HttpJsonResult.FAILURE, null, null);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	private HttpFileResult executeDownload(int token, WorkerArgs args) {
		if (!HttpHelper.netWorkAvaiable(context)) {
			return new HttpFileResult(HttpJsonResult.NO_NETWORK, null);
		}
		mDownloadInterrupted = false;
		DefaultHttpClient client = newClient();
		File file = null;
		try {
			HttpGet request = new HttpGet(ServerAddress.resolve(args.uri));
			setSession(request, args);
			HttpResponse response = client.execute(request);
			keepSession(client, args);
			int status = response.getStatusLine().getStatusCode();
			if (status != 200) {
				return new HttpFileResult(status, null);
			}
			// 文件名取自 Content-Disposition，否则由地址得出，使不同地址的下载互不覆盖
			String name = Integer.toHexString(args.uri.toString().hashCode()) + "_"
					+ new File(args.uri.getPath()).getName();
			Header disposition = response.getFirstHeader("Content-Disposition");
			if (disposition != null && disposition.getValue().contains("filename=")) {
				name = disposition.getValue().replaceAll(".*filename=\"?([^\";]+)\"?.*", "$1");
			}
			File dir = new File(context.getCacheDir(), "download");
			dir.mkdirs();
			file = new File(dir, new File(name).getName());
			HttpEntity entity = response.getEntity();
			long total = entity.getContentLength();
			long done = 0, reported = 0;
			InputStream in = entity.getContent();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					if (mDownloadInterrupted) {
						throw new InterruptedException("download interrupted");
					}
					out.write(buffer, 0, n);
					done += n;
					if (done - reported >= 32768 || done == total) {
						reported = done;
						WorkerArgs progress = new WorkerArgs();
						progress.cookie = args.cookie;
						progress.result = new long[] { total, done };
						obtainMessage(token, EVENT_PROGRESS, 0, progress).sendToTarget();
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return new HttpFileResult(HttpJsonResult.SUCCESS, file);
		} catch (Exception e) {
			e.printStackTrace();
			if (file != null) {
				file.delete();
			}
			return new HttpFileResult(HttpJsonResult.FAILURE, null);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
