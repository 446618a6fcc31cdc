/*
 * Base activity for the feedback screens: it removes the window title and declares the findViews,
 * setListeners and setViews steps that subclasses call from onCreate. It also reads and writes
 * string settings in one private preferences file.
 */
package com.welravia.SmsHelper.widget.feedback.soruce;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

public abstract class AppActivity extends Activity {
	
    private SharedPreferences   sharedPreferences ;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before a subclass calls setContentView, which is why subclasses call
		// super.onCreate first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	public abstract void findViews();

	public abstract void setListeners();

	public abstract void setViews();
	
	/**保存配置到xml*/
	public void saveConfig(String key, CharSequence value) {
		sharedPreferences = this.getSharedPreferences("com.welravia.source.set", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (value == null) {
			editor.putString(key, "");
		} else {
			editor.putString(key, value.toString());
		}
		// commit writes synchronously, so a following getConfigValue sees the new value.
		editor.commit();
	}
	public String getConfigValue(String key){
		sharedPreferences = this.getSharedPreferences("com.welravia.source.set", Context.MODE_PRIVATE);
		// A missing key returns "", which callers treat the same as no value.
		return sharedPreferences.getString(key, "");
	}
}
