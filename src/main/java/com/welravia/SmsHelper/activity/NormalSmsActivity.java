/*
 * Lists stored short messages from the normal-SMS content provider. When one is tapped, it returns
 * the text to the caller as the content extra with RESULT_OK and closes. The cursor is queried
 * synchronously in onCreate, held in mCursor so onDestroy can close it, and bound by
 * NormalSmsAdapter. The adapter also stores each row's text as the item view's tag for the click
 * handler to read.
 */
package com.welravia.SmsHelper.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseListActivity;
import com.welravia.SmsHelper.data.provider.AppDatas;

public class NormalSmsActivity extends BaseListActivity {
    /**
     * Kept only so that onDestroy can close the cursor the adapter is reading.
     */
    private Cursor mCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_sms);
        populateNormalSms();
    }

    @Override
    protected void onDestroy() {
        if (mCursor != null) {
            mCursor.close();
        }
        super.onDestroy();
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.title_normal_sms);
    }

    @Override
    protected boolean onBackable() {
        return true;
    }

    private void populateNormalSms() {
        Cursor c = getNormalSms();
        mCursor = c;
        NormalSmsAdapter adapter = new NormalSmsAdapter(this, c);
        setListAdapter(adapter);

        // The click reads the text from the view's tag set in bindView rather than reading the
        // cursor again at position i.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                Intent data = new Intent();
                data.putExtra("content", view.getTag().toString());
                NormalSmsActivity.this.setResult(RESULT_OK, data);
                NormalSmsActivity.this.finish();
            }
        });
    }

    /**
     * No selection or sort order is given, so all rows come back in the provider's default order.
     * loadInBackground runs the query on the calling thread.
     */
    private Cursor getNormalSms() {
        CursorLoader loader = new CursorLoader(this, AppDatas.CONTENT_NORMAL_SMS_URI
                , new String[]{"_id", "content"}
                , null, null, null);

        return loader.loadInBackground();
    }

    private class NormalSmsAdapter extends CursorAdapter {
        private LayoutInflater mInflater;
        /**
         * Index of content in the projection, where _id is 0.
         */
        private static final int CONTENT_COLUMN = 1;

        public NormalSmsAdapter(Context context, Cursor c) {
            super(context, c);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final String content = cursor.getString(CONTENT_COLUMN);
            ((TextView) view.findViewById(R.id.content)).setText(content);

            view.setTag(content);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            return mInflater.inflate(R.layout.item_normal_sms, viewGroup, false);
        }
    }
}
