/*
 * Tests whether a package is the system's default SMS app and, if it is not, asks the user to
 * change it through the change-default activity. Both steps act only on API 19 and later, where
 * Telephony.Sms.getDefaultSmsPackage exists.
 */
package com.welravia.defaultsmscheck;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;

public class DefaultCheck {
	public static boolean isDefaultSms(Context context, String myPackageName) {
		boolean bRet = false;
        // Any exception from the lookup is swallowed and reported as false.
        try	{
        	if (Build.VERSION.SDK_INT >=19) {
                String defaultSmsApp  = Telephony.Sms.getDefaultSmsPackage(context);
                if (defaultSmsApp != null && defaultSmsApp.equals(myPackageName))
                {
                	bRet = true;
                }
            } 
        } catch (Exception e) {
            
        }
        
        return bRet;
	}
	
	public static void startSetDefault(Context context, String myPackageName) {
        String ACTION_CHANGE_DEFAULT = "android.provider.Telephony.ACTION_CHANGE_DEFAULT";
        String EXTRA_PACKAGE_NAME = "package";
        
        if (Build.VERSION.SDK_INT >=19) {
            // The request is sent only when the package is not already the default, so repeated
            // calls raise no extra prompts.
            if (!isDefaultSms(context, myPackageName))
            {
                Intent intent = new Intent(ACTION_CHANGE_DEFAULT);
                intent.putExtra(EXTRA_PACKAGE_NAME, myPackageName);
                context.startActivity(intent);
            }
        } 
    }
}
