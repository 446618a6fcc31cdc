/*
 * Fetches the share texts offered for one app from the server, lists them, and hands the one the
 * user taps back to the calling activity. onCreate creates the query handler and reads the app id,
 * then initViews registers the row click listener and posts the stored account and that id. The
 * handler's onPostComplete parses the JSON rows into Content items and installs a new
 * ShareContentAdapter; network errors, JSON errors and an empty result all write the no-data
 * message into the empty view instead. A tap finishes the activity with RESULT_OK and the chosen
 * text in the "content" extra.
 */
package com.welravia.SmsHelper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseListActivity;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpJsonResult;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareContentListActivity extends BaseListActivity {
    /**
     * Token handed to startPost and returned in onPostComplete; processResult receives it but does
     * not branch on it, since this screen sends one kind of request.
     */
    private static final int TOKEN_QUERY_LIST_SHARE_CONTENT = 100;
    private BackgroundQueryHandler mBackgroundQueryHandler;
    private TextView mEmptyTv;
    private long mAppId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_content);
        mBackgroundQueryHandler = new BackgroundQueryHandler(this);
        // Defaults to 0 when the caller supplies no "appId" extra, and that 0 is then posted
        // unchanged.
        mAppId = getIntent().getLongExtra("appId", 0);
        initViews();
    }

    @Override
    protected boolean onBackable() {
        return true;
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.title_share_content);
    }

    private void initViews() {
        mEmptyTv = (TextView) findViewById(R.id.empty_tv);
        // The empty view shows the loading text until a response arrives; every failure path later
        // overwrites it with the no-data text.
        mEmptyTv.setText(R.string.loading_and_waiting);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Only the row's text is returned to the caller; the server id stays behind.
                final Content item = (Content) getListAdapter().getItem(position);
                if (item != null) {
                    final Intent intent = new Intent();
                    intent.putExtra("content", item.mContent);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // Any exception while building the URI or starting the post lands in the catch, so the
        // screen shows no-data rather than waiting forever.
        try {
            final URI uri = new URI("http://sms-helper.example/shs/app/share!listShareContent.action");
            final Map<String, Object> params = new HashMap<String, Object>();
            // Falls back to an empty account string when none has been stored in preferences.
            params.put("account", AppPreference.getString("account", ""));
            params.put("appId", mAppId);
            mBackgroundQueryHandler.startPost(TOKEN_QUERY_LIST_SHARE_CONTENT, null, uri, params);

        } catch (final Exception e) {
            mEmptyTv.setText(R.string.load_no_datas);
        }
    }

    private class BackgroundQueryHandler extends AsyncHttpQueryHandle {
        private Context mContext;

        public BackgroundQueryHandler(final Context context) {
            super(context);
            mContext = context;
        }

        @Override
        protected void onPostComplete(final int token, final Object cookie, final HttpJsonResult result) {
            logger.debug("JsonResult=" + result.toString());
            // Result code 1 gives the no-network toast and any other failure the generic one; both
            // also switch the empty view to no-data.
            if (result.success()) {
                processResult(result, token);
            } else {
                if (result.getResultCode() == 1) {
                    Toast.makeText(mContext, R.string.alert_no_network, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, R.string.alert_fail_network, Toast.LENGTH_LONG).show();
                }
                mEmptyTv.setText(R.string.load_no_datas);
            }
        }

        private void processResult(final HttpJsonResult result, final int token) {
            final JSONObject jsonObj = result.getJsonResult();
            try {
                // "total" only decides whether "rows" is read; the list length comes from "rows".
                // For example, total 5 with 3 rows gives 3 items, and total 0 skips parsing
                // entirely.
                final int total = jsonObj.getInt("total");
                if (total > 0) {
                    final JSONArray jsonArray = jsonObj.getJSONArray("rows");
                    // A bad element, such as a missing "id" or "content" or a non-object entry,
                    // discards the whole list; no partial list is shown.
                    try {

                        final List<Content> items = new ArrayList<Content>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject category = (JSONObject) jsonArray.get(i);
                            final int id = category.getInt("id");
                            final String content = category.getString("content");

                            final Content item = new Content();
                            item.mId = id;
                            item.mContent = content;
                            items.add(item);
                        }
                        // A fresh adapter replaces any earlier one each time a response is parsed.
                        final ShareContentAdapter adapter = new ShareContentAdapter(items);
                        setListAdapter(adapter);

                    } catch (final Exception e) {
                        logger.error("解析操作数据失败" + e.getMessage());
                        mEmptyTv.setText(R.string.load_no_datas);
                    }
                } else {
                    mEmptyTv.setText(R.string.load_no_datas);
                }


            } catch (JSONException e) {
                // Reached when "total" or "rows" is missing or has the wrong type.
                e.printStackTrace();
                mEmptyTv.setText(R.string.load_no_datas);
            }
        }
    }

    /**
     * 分享文案列表适配器
     */
    private class ShareContentAdapter extends BaseAdapter {
        /**
         * Holds the caller's list by reference, as assigned in the constructor.
         */
        private List<Content> items;

        public ShareContentAdapter(List<Content> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Content getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The server id becomes the row id that the click listener receives as its id
            // argument.
            return items.get(position).mId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; a new row is inflated only when there is nothing
            // to recycle.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_share_content,
                        parent, false);
            }
            final TextView contentTv = (TextView) convertView.findViewById(R.id.content);
            contentTv.setText(getItem(position).mContent);
            return convertView;
        }
    }

    /**
     * One list row: the server id and the share text.
     */
    private class Content {
        private String mContent;
        private long mId;
    }
}
