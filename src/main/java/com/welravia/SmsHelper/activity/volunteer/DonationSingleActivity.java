/*
 * Sends the fixed COMMAND text as an SMS to the fixed TARGET number through the app's own
 * messaging classes. On a click it finds the conversation for that number, creating a thread if
 * there is none. It then hands the recipients and thread id to an SmsMessageSender. A toast
 * confirms the send, and a failure is only logged.
 */
package com.welravia.SmsHelper.activity.volunteer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.data.ContactList;
import com.welravia.SmsHelper.data.Conversation;
import com.welravia.SmsHelper.transaction.MessageSender;
import com.welravia.SmsHelper.transaction.SmsMessageSender;
import com.google.android.mms.MmsException;

/**
 * 公益梦想活动
 */
public class DonationSingleActivity extends BaseActivity {
    
    private static final String TARGET = "106359000858";
    private static final String COMMAND = "YM";
    
    private Button mDonateBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donation_single);
        initViews();
    }
    
    @Override
    protected boolean onBackable() {
        return true;
    }
    
    @Override
    protected String getHeaderTitle() {
        return getString(R.string.title_dream);
    }
    
    private void initViews() {
        mDonateBtn = (Button) findViewById(R.id.donate);
        mDonateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same number lookup is done again for Conversation.get; this list is used
                // only if a thread must be created.
                ContactList contactList = ContactList.getByNumbers(TARGET, false, true);
                final Conversation conversation = Conversation.get(DonationSingleActivity.this,
                        ContactList.getByNumbers(TARGET, false, true), false);
                // A thread id of 0 or less means there is no thread yet; attaching recipients and
                // allocating one lets the sent message be filed under it.
                if (conversation.getThreadId() <= 0) {
                    conversation.setRecipients(contactList);
                    conversation.ensureThreadId();
                }
                
                // Recipients are serialized as a ';'-joined string and split back into an array of
                // numbers for the sender.
                MessageSender messageSender = new SmsMessageSender(DonationSingleActivity.this,
                        TextUtils.split(conversation.getRecipients().serialize(), ";"),
                        COMMAND, conversation.getThreadId());
                try {
                    messageSender.sendMessage(conversation.getThreadId());
                    // The confirmation shows only when sendMessage returns without an
                    // MmsException.
                    Toast.makeText(DonationSingleActivity.this,
                            getString(R.string.tip_has_send_order_command, TARGET), Toast.LENGTH_SHORT).show();
                } catch (MmsException e) {
                    logger.error("send command failed.");
                }
            }
        });
    }
}
