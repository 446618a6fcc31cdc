package com.welravia.SmsHelper.util.net;

import java.net.InetSocketAddress;
import java.net.URI;

/**
 * 服务器地址设置：系统属性 smshelper.server（或环境变量 SMSHELPER_SERVER），形如 127.0.0.1:8080。
 * 设置后，代码中写定的地址（*.example 主机、203.0.113.x、192.168.x、10.0.0.x）都改指向它；
 * 未设置时，代码自己的地址不变。
 */
public class ServerAddress {

	/**
	 * @return 设置的 host:port，未设置时为 null
	 */
	public static String get() {
		String value = System.getProperty("smshelper.server");
		if (value == null || value.trim().length() == 0) {
			value = System.getenv("SMSHELPER_SERVER");
		}
		return value == null || value.trim().length() == 0 ? null : value.trim();
	}

	private static boolean isNamed(String host) {
		return host != null && (host.endsWith(".example") || host.startsWith("203.0.113.")
				|| host.startsWith("192.168.") || host.startsWith("10.0.0."));
	}

	public static URI resolve(URI uri) {
		String server = get();
		if (server == null || !isNamed(uri.getHost())) {
			return uri;
		}
		String query = uri.getRawQuery();
		return URI.create("http://" + server + uri.getRawPath() + (query == null ? "" : "?" + query));
	}

	public static String resolve(String url) {
		try {
			return resolve(URI.create(url)).toString();
		} catch (IllegalArgumentException e) {
			return url;
		}
	}

	/**
	 * 用于UDP等按主机和端口连接的地方
	 */
	public static InetSocketAddress resolve(String host, int port) {
		String server = get();
		if (server == null || !isNamed(host)) {
			return InetSocketAddress.createUnresolved(host, port);
		}
		int colon = server.lastIndexOf(':');
		return InetSocketAddress.createUnresolved(server.substring(0, colon),
				Integer.parseInt(server.substring(colon + 1)));
	}
}
