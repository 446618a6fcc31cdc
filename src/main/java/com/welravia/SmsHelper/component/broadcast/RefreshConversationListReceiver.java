/*
 * On the conversation-list refresh action, tells the adapter of the list view given at
 * construction that its data changed, so the list redraws.
 */
package com.welravia.SmsHelper.component.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * 刷新会话UI
 */
public class RefreshConversationListReceiver extends BroadcastReceiver {

	private ListView mListView;
	
	public RefreshConversationListReceiver(ListView lv) {
		mListView = lv;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Broadcast.UI.CONVERSATION_LIST_REFRESH.equals(action)) {
			System.out.println("刷新ConversationList");
			// The list's adapter must be a BaseAdapter, otherwise this cast throws
			// ClassCastException.
			BaseAdapter adapter = (BaseAdapter) mListView.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}

}
