/*
 * Declares two native methods backed by the cryptsms library, which loads when the class
 * initialises.
 */
package com.welravia.cryptsms;

import android.content.Context;

public class CryptSms {
	
	static
    {
        System.loadLibrary("cryptsms");
    }

	public native String JNICryptEverything(Context context, String str, String from, String to);

	public native String JNIDeCryptSms(String str,String phone);

}
