package com.welravia.SmsHelper.util.net;

import java.io.File;

/**
 * 文件下载的结果，结果码同 HttpJsonResult。
 */
public class HttpFileResult {
	private final int resultCode;
	private final File file;

	public HttpFileResult(int resultCode, File file) {
		this.resultCode = resultCode;
		this.file = file;
	}

	public boolean success() {
		return resultCode == HttpJsonResult.SUCCESS;
	}

	public int getResultCode() {
		return resultCode;
	}

	public File getFile() {
		return file;
	}

	@Override
	public String toString() {
		return "HttpFileResult [resultCode=" + resultCode + ", file=" + file + "]";
	}
}
