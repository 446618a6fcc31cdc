/*
 * Debug screen that shows the device's API level and the log text stored under "log_content" in an
 * editable field; a button copies that field's current text to the clipboard.
 */
package com.welravia.SmsHelper.activity.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;

public class DebugLogViewActivity extends Activity {

    private EditText mLogEt;
    private Button mCopyBtn;
    private TextView mApiLevelTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_log_view);
        mApiLevelTv = (TextView) findViewById(R.id.api_level);
        mApiLevelTv.setText("Android API:" + Build.VERSION.SDK_INT);
        mLogEt = (EditText) findViewById(R.id.log_content);
        // Shows an empty field when no log has been stored.
        mLogEt.setText(AppPreference.getString("log_content",""));
        mCopyBtn = (Button) findViewById(R.id.copy);
        mCopyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 得到剪贴板管理器
                ClipboardManager cmb = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the text as it is now in the field, including any edits, with surrounding
                // whitespace trimmed, through the android.text ClipboardManager that takes a plain
                // CharSequence.
                cmb.setText(mLogEt.getText().toString().trim());
                Toast.makeText(DebugLogViewActivity.this, "文本已复制", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
