package ffcs.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 加密工具：DES加密（8字节密钥）和MD5摘要，结果都是16进制串
 */
public class Endecrypt {

	/**
	 * 用8字节密钥对字符串（UTF-8）做DES/ECB/PKCS5Padding加密
	 */
	public String encrypt(String key, String src) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
			return ByteUtil.getHexdump(cipher.doFinal(src.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 字符串（UTF-8）的MD5摘要
	 */
	public static String encryptStr(String src) {
		try {
			return ByteUtil.getHexdump(MessageDigest.getInstance("MD5").digest(
					src.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
