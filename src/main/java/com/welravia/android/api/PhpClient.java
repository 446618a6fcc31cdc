package com.welravia.android.api;

import android.content.Context;

import com.welravia.SmsHelper.util.net.ServerAddress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问意见反馈等PHP接口的客户端：参数以表单提交，应答的JSON按字段名填入应答类
 */
public class PhpClient implements FFCSClient {

	private static final int TIMEOUT = 15000;
	private String url;
	private String appKey;
	private String appSecret;
	private Context context;

	public PhpClient(String url, String appKey, String appSecret, Context context) {
		this.url = url;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.context = context;
	}

	public <T extends FFCSResponse> T execute(FFCSRequest<T> request) throws ApiRuleException, IOException {
		request.check();
		if (request.getTimestamp() == null) {
			request.setTimestamp(System.currentTimeMillis());
		}
		StringBuilder form = new StringBuilder();
		form.append("method=").append(URLEncoder.encode(request.getApiMethodName(), "UTF-8"));
		form.append("&app_key=").append(URLEncoder.encode(appKey, "UTF-8"));
		for (Map.Entry<String, String> e : request.getTextParams().entrySet()) {
			form.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8"))
					.append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = open();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(form.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			conn.disconnect();
			throw e;
		}
		return read(conn, request.getResponseClass());
	}

	/** 参数已写在地址里 */
	public <T extends FFCSResponse> T executeGet(FFCSRequest<T> request) throws ApiRuleException, IOException {
		request.check();
		return read(open(), request.getResponseClass());
	}

	private HttpURLConnection open() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(ServerAddress.resolve(url)).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private <T> T read(HttpURLConnection conn, Class<T> clazz) throws IOException {
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return fill(new JSONObject(bytes.toString("UTF-8")), clazz);
		} catch (JSONException e) {
			throw new IOException(e);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 按字段名填入：字符串字段取其文本，List字段的每项按元素类型再填
	 */
	private static <T> T fill(JSONObject json, Class<T> clazz) throws IOException {
		try {
			T bean = clazz.newInstance();
			for (Class<?> c = clazz; c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (!json.has(f.getName()) || json.isNull(f.getName())) {
						continue;
					}
					f.setAccessible(true);
					if (f.getType() == String.class) {
						f.set(bean, json.getString(f.getName()));
					} else if (f.getType() == List.class) {
						Class<?> item = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
						JSONArray array = json.getJSONArray(f.getName());
						List<Object> list = new ArrayList<Object>();
						for (int i = 0; i < array.length(); i++) {
							list.add(fill(array.getJSONObject(i), item));
						}
						f.set(bean, list);
					}
				}
			}
			return bean;
		} catch (Exception e) {
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		}
	}
}
