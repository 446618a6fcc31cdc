/*
 * Fixed table of error codes with text descriptions; the four constants are registered in a static
 * map by code so that getError can turn a numeric code back into its shared instance.
 */
package ffcs.protocol.mobileintf.msg;

import java.util.HashMap;
import java.util.Map;

public class Error {
	
	/**
	 * <T>变量保存错误对象Map</T>
	 */
	private static Map<Integer, Error> errorMap = new HashMap<Integer, Error>(37);
	
	public static Error USER_NOT_EXIST 	= new Error(10001, "用户名或密码错误");
	public static Error FORMAT_ERROR 			= new Error(20001, "数据包格式错误");	
	public static Error SOCKET_ERROR = new Error(30002, "连接异常");
	public static Error UNKNOW_ERR 		= new Error(99999, "未知错误");
	
	
	static {
		// The map is declared before the constants, so it already exists when this block runs
		// after them in textual order; a new constant is found by getError only once it is put
		// here.
		errorMap.put(Error.USER_NOT_EXIST.getCode(), Error.USER_NOT_EXIST);
		errorMap.put(Error.FORMAT_ERROR.getCode(), Error.FORMAT_ERROR);
		errorMap.put(Error.SOCKET_ERROR.getCode(), Error.SOCKET_ERROR);
		errorMap.put(Error.UNKNOW_ERR.getCode(), Error.UNKNOW_ERR);
	}
	
	/**
	 * <p>错误代码</p>
	 */
	private int code;
	
	/**
	 * <p>错误信息</p>
	 */
	private String desc;
	
	
	/**
	 * <p>根据错误码得到错误对象实例</p>
	 * @param code
	 * @return
	 */
	public static Error getError(int code) {
		
		// Codes not registered fall back to UNKNOW_ERR; for example 12345 yields UNKNOW_ERR while
		// 20001 yields FORMAT_ERROR.
		if (!errorMap.containsKey(new Integer(code))) {
			return Error.UNKNOW_ERR;
		} else {
			return errorMap.get(new Integer(code));
		}
	}
	
	
	/**
	 * <p>为防止手工生成对象，构造函数私有</p>	
	 * @param code
	 * @param desc
	 */
	private Error(int code, String desc) {
		super();
		this.code = code;
		this.desc = desc;
	}

	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * @return the code
	 */
	public int getCode() {
		return code;
	}

}
