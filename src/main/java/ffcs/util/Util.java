package ffcs.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通用工具
 */
public class Util {

	/**
	 * 当前时间戳 yyyyMMddHHmmss
	 */
	public static String getTimeStamp() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/**
	 * 毫秒时间格式化为 yyyy-MM-dd HH:mm:ss
	 */
	public static String formatTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}
}
