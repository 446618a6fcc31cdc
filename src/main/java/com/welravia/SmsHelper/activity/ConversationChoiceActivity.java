package com.welravia.SmsHelper.activity;

import android.os.Bundle;

import com.welravia.SmsHelper.activity.base.BaseListActivity;
import com.welravia.SmsHelper.ui.ConversationListAdapter;

/**
 * 选择发送消息的发送人
 */
public class ConversationChoiceActivity extends BaseListActivity {

    /**
     * Conversation list adapter for this screen, where the recipient of a message is chosen.
     */
    private ConversationListAdapter mListAdapter;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    }

    private void initListAdapter() {
    }

}
