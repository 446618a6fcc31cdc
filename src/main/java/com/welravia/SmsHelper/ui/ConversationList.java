package com.welravia.SmsHelper.ui;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.component.broadcast.Broadcast;
import com.welravia.SmsHelper.component.broadcast.RefreshConversationListReceiver;

/**
 * 会话列表（主界面第一个标签页），点击会话打开短信编辑界面。
 */
public class ConversationList extends Activity {
	private ListView mListView;
	private ConversationListAdapter mListAdapter;
	private RefreshConversationListReceiver mRefreshReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation_list);
		mListView = (ListView) findViewById(R.id.conversation_list);
		mListView.setEmptyView(findViewById(R.id.empty));
		mListAdapter = new ConversationListAdapter(this);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(ComposeMessageActivity.createIntent(ConversationList.this, id));
			}
		});
		mRefreshReceiver = new RefreshConversationListReceiver(mListView);
		registerReceiver(mRefreshReceiver, new IntentFilter(Broadcast.UI.CONVERSATION_LIST_REFRESH));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mListAdapter.load();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mRefreshReceiver);
		super.onDestroy();
	}

	/** 按输入的文字过滤会话。 */
	public void searchSms(CharSequence s) {
		mListAdapter.filter(s == null ? null : s.toString());
	}
}
