package com.welravia.SmsHelper.util;

import android.content.Context;

import com.welravia.cryptsms.CryptSms;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Random;

public class StringUtil {
	private static final char[] HEX = "0123456789abcdef".toCharArray();
	/**
	 * Lowercase hex with one space between bytes: {0x1f, 0xa0} gives "1f a0". The length is 3n-1,
	 * and an empty array gives "".
	 */
	public static String bytes2HexSpace(byte[] bys) {
		char[] chs = new char[Math.max(0, bys.length * 2 + bys.length - 1)];
		for (int i = 0, offset=0; i < bys.length; i++) {
			if (i > 0)
				chs[offset++] = ' ';
			// >> sign-extends, but & 0xf keeps just the high nibble: 0xa0 is -96, -96 >> 4 is -6,
			// and -6 & 0xf is 0xa.
			chs[offset++] = HEX[bys[i] >> 4 & 0xf];
			chs[offset++] = HEX[bys[i] & 0xf];
		}
		return new String(chs);
	}
	
	/**
	 * Reads keyword as hex pairs and decodes the bytes as UTF-8: "414243" gives "ABC". Null or ""
	 * gives "".
	 */
	public static String deciphering(String keyword) {  
		
	    if(keyword==null||keyword.equals("")){
	    	keyword = "";
	        return keyword;
	    }
	    // 密码为空
	    String password = "utf-8";
	    if (password.equals("")){
	        return keyword;
	    }
	    // An odd trailing digit is dropped.
	    byte[] baKeyword = new byte[keyword.length() / 2];
	    for (int i = 0; i < baKeyword.length; i++) {
	        try {  
	            int start = i*2;
	            int end = i*2 + 2;
	            // A pair that does not parse is logged and stays 0.
	            baKeyword[i] = (byte) (0xff & Integer.parseInt(keyword.substring(start, end), 16));
	        } catch (Exception e) {
	            e.printStackTrace();
	        }  
	    }
	    String str = keyword;
	    try { 
	        str = new String(baKeyword, password);
	    } catch (Exception e1) {
	        e1.printStackTrace();
	    }
	    return str;
	}

	/**
	 * Uppercase 32-character hex MD5 of strObj in the default charset. Returns null on any
	 * failure, including null input.
	 */
	public static String getMd5(String strObj) {
		String resultString = null;
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			byte[] btInput = strObj.getBytes();
			MessageDigest mdInst = MessageDigest.getInstance("MD5"); // 获得MD5摘要算法的
																		// MessageDigest
																		// 对象
			mdInst.update(btInput); // 使用指定的字节更新摘要
			byte[] md = mdInst.digest(); // 获得密文
			// 把密文转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			resultString = new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return resultString;
	}
	
	public static void writeLicenseToFile(Context mContext) {
		FileOutputStream fos = null;
		StringBuffer licenseStrBuffer = new StringBuffer();
		// 文件第0行
		String line0 = "hylVYk1N2p<<$hS1jV0j-%lbt]^(`xC`";
		// 文件第1行
		String line1 = get32Str();
		// 文件第2行
		String line2 = "$_w9kKmNuTa]V8X8IW*TjefUA7Dk*#3a";
		// 文件第3行
		String line3 = get32Str();
		// 文件第4行
		String line4 = getStr1Md5(line0, line1, line3);
		// 文件第5行
		String line5 = get32Str();

		licenseStrBuffer.append(line0).append("\n");
		licenseStrBuffer.append(line1).append("\n");
		
		licenseStrBuffer.append(line2).append("\n");
		licenseStrBuffer.append(line3).append("\n");
		
		licenseStrBuffer.append(line4).append("\n");
		licenseStrBuffer.append(line5).append("\n");

		try {
			String big = licenseStrBuffer.toString();
			fos = mContext.openFileOutput("license", Context.MODE_PRIVATE);
			// Passing big.length() as the byte count works only while every character is one byte.
			// All lines here are ASCII.
			fos.write(big.getBytes(), 0, big.length());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@SuppressWarnings("unused")
	private static String get32Str() {
		StringBuffer sb = new StringBuffer();
		Random random = new SecureRandom();
		// nextInt(74) + 48 gives characters 48..121, '0' to 'y'.
		for (int i = 0; i < 32; ++i) {
			sb.append((char) (random.nextInt(74) + 48));
		}
		return sb.toString();
	}
	
	@SuppressWarnings("unused")
	public static String getDecryptSms(String content, String callNum){
		String encr = "";
		String dncr = "";
		try {
			if(content==null){
				return dncr;
			}
			System.out.println("--->content:"+content+", number: "+callNum);
			CryptSms cryptSms = new CryptSms();
			String contentHexStr = bytes2HexSpace(content.getBytes("utf-8")).replaceAll(" ", "");
			System.out.println("--->hex:"+contentHexStr);
			encr = cryptSms.JNIDeCryptSms(contentHexStr,callNum);
			dncr = deciphering(encr);
			System.out.println();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		return dncr;
	}
	
	private static String getStr1Md5(String line0, String line1, String line3) {
		StringBuffer str1Buffer = new StringBuffer();
		str1Buffer.append("FFCS");
		str1Buffer.append(line1);
		str1Buffer.append(line3);
		str1Buffer.append(line0);
		str1Buffer.append("CRYPTSMS");
		String line4 =getMd5(str1Buffer.toString());
		return line4;
	}

	/**
	 * Returns the text after the first '_' when that '_' is not the last character, otherwise
	 * content unchanged. "award_5.00" gives "5.00", "award_" stays "award_", and null stays null.
	 */
	public static String getAwardMoney(String content){
		String str="";
		
		if(content!=null&&content.contains("_")&&(content.indexOf("_")<content.length()-1)){
			str=content.substring(content.indexOf("_")+1);
		}else{
			str=content;
		}
		return str;
	}
}
