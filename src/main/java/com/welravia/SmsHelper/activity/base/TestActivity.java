package com.welravia.SmsHelper.activity.base;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SqliteWrapper;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.ContactList;
import com.welravia.SmsHelper.data.Conversation;

public class TestActivity extends Activity {
    private EditText mNumEt;
    private EditText mBodyEt;
    private EditText mSessionEt;
    private Button mInsertBtn;
    private Button mGetSessionBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        mNumEt = (EditText) findViewById(R.id.num);
        mBodyEt = (EditText) findViewById(R.id.body);
        mSessionEt = (EditText) findViewById(R.id.session);
        mGetSessionBtn = (Button) findViewById(R.id.get_session);
        mInsertBtn = (Button) findViewById(R.id.insert);
        // The timestamp makes each test body distinct between inserts.
        mBodyEt.setText("测试内容" + System.currentTimeMillis());
        mGetSessionBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String number = mNumEt.getText().toString().trim();
                // With no number entered, no conversation is looked up.
                if (TextUtils.isEmpty(number)) {
                    Toast.makeText(TestActivity.this, "请输入号码", Toast.LENGTH_SHORT).show();
                } else {
                    Conversation conv = Conversation.get(TestActivity.this, ContactList.getByNumbers(number, false, true), false);
                    // The resolved thread id is shown so the insert button can reuse it.
                    mSessionEt.setText(conv.ensureThreadId() + "");
                }
            }
        });

        mInsertBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ContentValues values = new ContentValues();
                values.put("error_code", 0);
                values.put("body", mBodyEt.getText().toString());
                values.put("address", mNumEt.getText().toString().trim());
                values.put("protocol", "sms");
                values.put("read", 1);
                // thread_id is set only when the session field has text; otherwise it is left out
                // of the row.
                if(!TextUtils.isEmpty(mSessionEt.getText().toString().trim())){
                values.put("thread_id",
                        Long.parseLong(mSessionEt.getText().toString().trim()));
                }
                // Type 1 files the message in the inbox; with read set to 1 it arrives already
                // read.
                values.put("type", 1);
                values.put("date", System.currentTimeMillis());
                System.out.println("8888->" + values.toString());
                SqliteWrapper.insert(TestActivity.this, getContentResolver(), Telephony.Sms.CONTENT_URI, values);
            }
        });

    }
}
