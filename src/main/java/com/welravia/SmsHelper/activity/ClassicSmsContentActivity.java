/*
 * Shows a paged list of stock text messages for one category, taken first from the local content
 * provider and refreshed from an HTTP endpoint. onCreate fills the list with the first local page
 * and calls onRefresh when that page is empty or the last successful fetch was on another day.
 * Both refresh and load-more post to the same endpoint through BackgroundQueryHandler, whose
 * onPostComplete passes successful results to processResult. A refresh replaces the category's
 * rows in the local "message" table and rebuilds the adapter from them, while a load-more appends
 * rows to the adapter and advances the shared start offset. Rows either return their text to the
 * calling activity or offer forward and keep buttons, and icons fetched by URL are written back
 * into the category table.
 */
package com.welravia.SmsHelper.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseListActivity;
import com.welravia.SmsHelper.data.provider.AppDatabaseHelper;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.ui.ComposeMessageActivity;
import com.welravia.SmsHelper.util.DateUtil;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;
import com.welravia.SmsHelper.util.UserAnalyzer;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpJsonResult;
import com.welravia.SmsHelper.widget.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassicSmsContentActivity extends BaseListActivity implements XListView.IXListViewListener {

    private static final Log logger = LogFactory.getLog(ClassicSmsContentActivity.class);
    /**
     * When the starting intent holds FLAG_REQUEST_CONTENT under this key, the list works as a
     * picker and a tapped row's text is returned as the activity result.
     */
    public static final String TAG_REQUEST_CONTENT = "tag_request_content";
    public static final int FLAG_REQUEST_CONTENT = 1;

    private static final String PARAM_START = "start";
    private static final String PARAM_LIMIT = "limit";

    /**
     * The *_COLUMN indexes below are positions in this array, so both must change together.
     */
    private static final String[] PROJECTION = new String[] { "_id",
            "category_id", "body", "hot", };

    private static final int ID_COLUMN = 0;
    private static final int CATEGORY_ID_COLUMN = 1;
    private static final int BODY_COLUMN = 2;
    private static final int HOT_COLUMN = 3;

    private static final int TOKEN_QUERY_CONTENT = 1;

    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Keyed by category id; each value is the stored icon blob (byte[]) or, failing that, the icon
     * URL (String), and getView tells them apart with instanceof.
     */
    private Map<Long, Object> mCategoryIcons;
    private DisplayImageOptions mDisplayImageOptions;
    private long mCategoryId = 0;
    private BackgroundQueryHandler mBackgroundQueryHandler;
    private ContentPaginationAdapter mAdapter;
    private XListView xListView;
    private boolean mIsReuqestContent;
    private String mTitle;
    /**
     * Server offset for the next load-more; starts at 20 to match the limit-sized first local
     * page, becomes 0 for a refresh and then the refreshed row count. Example: 20 rows shown,
     * load-more sends start=20&limit=20, 20 rows arrive, start becomes 40.
     */
    private int start = 20;
    private int limit = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any other value, or a missing extra (default 0), leaves the normal forward/keep mode.
        mIsReuqestContent = getIntent().getIntExtra(TAG_REQUEST_CONTENT, 0) == FLAG_REQUEST_CONTENT;

        setContentView(R.layout.activity_classic_sms_content);

        // Loaded before the adapter exists so getView can look up icons from the first bind.
        mCategoryIcons = getCategoryIcons();
        mBackgroundQueryHandler = new BackgroundQueryHandler(this);
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_default_classic)
                .showImageForEmptyUri(R.drawable.ic_default_classic)
                .showImageOnFail(R.drawable.ic_default_classic)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();

        mCategoryId = getIntent().getLongExtra("category_id", 0);
        mTitle = getIntent().getStringExtra("category_title");
        System.out.println(mTitle);
        xListView = (XListView) getListView();

        xListView.setXListViewListener(this);
        xListView.setPullLoadEnable(true);
        // Seeded with at most limit rows read from the local table.
        mAdapter = new ContentPaginationAdapter(this, getContentFromLocal());
        xListView.setAdapter(mAdapter);

        // Refresh when nothing is cached or the cache was not updated today
        if(mAdapter.getCount() == 0){
            onRefresh();
        }else{
            // The per-category key holds the time in milliseconds of the last successful fetch;
            // the default 0 is never the same day as now, so a category never fetched is
            // refreshed.
            long current = AppPreference.getLong("sms_content_last_update_index_" + mCategoryId, 0);
            if(!DateUtil.isTheSameDay(current, System.currentTimeMillis())){
                onRefresh();
            }
        }

    }

    /**
     * Calling loadInBackground directly runs the query on the current thread. A category with
     * neither blob nor URL is stored with a null value, which getView treats like a missing entry
     * and shows the default icon for.
     */
    private Map<Long, Object> getCategoryIcons() {
        CursorLoader loader = new CursorLoader(this, AppDatas.CONTENT_CATEGORY_URI, new String[] {
                "_id", "icon", "icon_url" }, null, null,
                null);
        Cursor c = loader.loadInBackground();

        Long categoryId;
        byte[] icon;
        Object string;
        Map<Long, Object> icons = new HashMap<Long, Object>();
        while (c.moveToNext()) {
            categoryId = c.getLong(0);
            icon = c.getBlob(1);
            string = c.getString(2);
            icons.put(categoryId, icon != null ? icon : string);
        }
        c.close();
        return icons;
    }

    @Override
    protected boolean onBackable() {
        return true;
    }

    @Override
    protected String getHeaderTitle() {
        // Falls back to the generic title when the intent carries no category title.
        return TextUtils.isEmpty(mTitle) ? getString(R.string.title_classic_sms) : mTitle;
    }

    /**
     * The LIMIT and OFFSET clauses ride in the sort-order argument, so this returns at most limit
     * rows for mCategoryId in ascending _id order, always from offset 0.
     */
    private List<Content> getContentFromLocal() {
        List<Content> datas = new ArrayList<ClassicSmsContentActivity.Content>();
        Uri uri = AppDatas.CONTENT_MESSAGE_URI;
        String orderBy = "_id" + " asc" + " limit " + limit + " offset "
                + 0;
        String selection = "category_id" + "=" + mCategoryId;
        CursorLoader loader = new CursorLoader(this, uri, PROJECTION, selection, null, orderBy);
        Cursor cursor = loader.loadInBackground();

        Content c;
        while (cursor.moveToNext()) {
            c = new Content();
            c.mId = cursor.getLong(ID_COLUMN);
            c.mCategoryId = cursor.getLong(CATEGORY_ID_COLUMN);
            c.mBody = cursor.getString(BODY_COLUMN);
            c.mHot = cursor.getInt(HOT_COLUMN);
            datas.add(c);
        }
        cursor.close();
        return datas;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requires the list's empty view to be set and to contain an empty_tv text view; it reads
        // "loading" until a failed fetch replaces it.
        TextView tv = (TextView) xListView.getEmptyView().findViewById(R.id.empty_tv);
        tv.setText(R.string.loading_and_waiting);
        // Since onCreate also refreshes when the list is empty, a first start with nothing cached
        // posts the refresh request twice.
        if(mAdapter.getCount() == 0){
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        System.out.println("onRefresh开始刷新....");
        try {
            URI uri = new URI("http://content.example/shs/app/classicSms!listContent.action");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("categoryId", mCategoryId + "");
            // A refresh always asks for the first page; the true passed to startPost comes back as
            // the cookie that marks this as a refresh.
            start = 0;
            params.put(PARAM_START, start + "");
            params.put(PARAM_LIMIT, limit + "");
            mBackgroundQueryHandler.startPost(TOKEN_QUERY_CONTENT, true, uri, params);
        } catch (Exception e) {
            xListView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        System.out.println("onLoadMore开始更多....");
        try {
            URI uri = new URI("http://content.example/shs/app/classicSms!listContent.action");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("categoryId", mCategoryId + "");
            // start is not reset here, so the request continues from the offset left by the
            // previous result.
            params.put(PARAM_START, start + "");
            params.put(PARAM_LIMIT, limit + "");
            mBackgroundQueryHandler.startPost(TOKEN_QUERY_CONTENT, false, uri, params);
        } catch (Exception e) {
            xListView.stopLoadMore();
        }
    }

    /**
     * One message row; fields match both the local table's columns and the server's JSON row keys.
     */
    private class Content {
        private long mId;
        private long mCategoryId;
        private String mBody;
        private int mHot;
    }

    private class BackgroundQueryHandler extends AsyncHttpQueryHandle {

        private Context mContext;

        public BackgroundQueryHandler(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        protected void onPostComplete(int token, Object cookie, HttpJsonResult result) {
            // A missing cookie is treated as a load-more.
            boolean isRefresh = ((cookie == null) ? false : ((Boolean) cookie).booleanValue());

            logger.debug("jsonresult=" + result.toString());
            if (result.success()) {
                // The timestamp is written only on success, so a failed fetch leaves the day check
                // in onCreate to retry on the next start.
                AppPreference.putLong("sms_content_last_update_index_" + mCategoryId, System.currentTimeMillis());
                xListView.setRefreshTime(DateUtil.getDateText(System.currentTimeMillis()));
                processResult(result, isRefresh);
            } else {
                // Result code 1 is reported as no network; every other failure code gets the
                // generic failure toast.
                if (result.getResultCode() == 1) {
                Toast.makeText(mContext, R.string.alert_no_network, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.alert_fail_network, Toast.LENGTH_SHORT).show();
                }
                // 当前数据也没数据
                if (((ContentPaginationAdapter) ((HeaderViewListAdapter) xListView.getAdapter()).getWrappedAdapter()).getCount() == 0) {
                    // The failure text replaces "loading" only when no rows are shown; the cast
                    // chain assumes XListView wrapped the adapter in a HeaderViewListAdapter.
                    TextView tv = (TextView) xListView.getEmptyView().findViewById(R.id.empty_tv);
                    tv.setText(R.string.fail_loading_content);
                }
            }
            // Both indicators are stopped whichever action started the request.
            xListView.stopRefresh();
            xListView.stopLoadMore();
        }

        
        /**
         * A total of zero or less leaves the list and start unchanged. Load-more rows go straight
         * into the adapter, while refresh rows go through the database and are then re-read, so
         * the refreshed list gets local _id values rather than the server ids.
         */
        private synchronized void processResult(HttpJsonResult result, boolean isRefresh) {
            JSONObject jsonObj = result.getJsonResult();
            try {
                int total = jsonObj.getInt("total");
                if(total > 0){
                    if (!isRefresh) {
                        JSONArray jsonArray = jsonObj.getJSONArray("rows");
                        Content c;
                        JSONObject category;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            category = (JSONObject) jsonArray.get(i);
                            c = new Content();
                            c.mId = category.getLong("id");
                            c.mBody = category.getString("body");
                            c.mHot = category.getInt("hot");
                            c.mCategoryId = category.getLong("categoryId");
                            mAdapter.addItem(c);
                        }

                        mAdapter.notifyDataSetChanged();
                        // Example: start 20 and a page of 15 rows gives start 35.
                        start += jsonArray.length();
                    } else {

                        int categoryId;
                        String body;
                        int hot;
                        JSONArray jsonArray = jsonObj.getJSONArray("rows");
                        AppDatabaseHelper helper = AppDatabaseHelper.getInstance(mContext);
                        SQLiteDatabase db = helper.getWritableDatabase();

                        db.beginTransaction();

                        // The delete and every insert share one transaction; if any row fails to
                        // parse, setTransactionSuccessful is skipped and endTransaction rolls
                        // back, keeping the previous rows.
                        try {
                            // 清除之前的
                            db.delete("message",
                                    "category_id" + "=" + mCategoryId, null);

                            JSONObject category;

                            for (int i = 0; i < jsonArray.length(); i++) {
                                category = (JSONObject) jsonArray.get(i);
                                // Each row is stored under its own categoryId from the JSON, not
                                // mCategoryId, so only rows matching mCategoryId come back in
                                // getContentFromLocal.
                                categoryId = category.getInt("categoryId");
                                body = category.getString("body");
                                hot = category.getInt("hot");

                                ContentValues values = new ContentValues();
                                values.put("category_id", categoryId);
                                values.put("body", body);
                                values.put("hot", hot);
                                db.insert("message", null, values);
                            }
                            db.setTransactionSuccessful();
                            // The next load-more starts after the rows just received, e.g. 20 rows
                            // give start 20.
                            start = jsonArray.length();
                        } catch (Exception e) {
                            logger.error("解析操作数据失败" + e.getMessage());
                        } finally {
                            // The finally block rebuilds the list from the table on success and on
                            // rollback alike, so after a failure the old rows stay on screen.
                            db.endTransaction();
                            System.out.println("这是刷新操作");
                            mAdapter = new ContentPaginationAdapter(mContext, getContentFromLocal());
                            // mAdapter is replaced too, so later load-more appends reach the
                            // adapter the list is showing.
                            xListView.setAdapter(mAdapter);
                        }
                    }
                }
            } catch (JSONException e) {
                // A missing total, rows or field in the JSON stops processing here without
                // updating the list.
                e.printStackTrace();
            }
        }
    }

    private class ContentPaginationAdapter extends BaseAdapter {

        private Context mContext;
        private AnimateFirstDisplayListener mAnimateFirstDisplayListener;
        private List<Content> mItems;

        public ContentPaginationAdapter(Context context, List<Content> items) {
            this.mItems = items;
            this.mContext = context;
            this.mAnimateFirstDisplayListener = new AnimateFirstDisplayListener();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Local rows give their _id here; load-more rows give the server's id.
            return mItems.get(position).mId;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Listeners are attached only when a row is inflated; they keep the row view and read
            // its tag when clicked, so recycled rows act on whatever text was last bound.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_classic_content, parent, false);
                // In picker mode the buttons are hidden but keep their space, and tapping the text
                // selects it.
                if (mIsReuqestContent) {
                    view.findViewById(R.id.buttons).setVisibility(View.INVISIBLE);
                    ((TextView) view.findViewById(R.id.content))
                            .setOnClickListener(new SelectContentListener(view));
                } else {
                    Button forwardBtn = (Button) view.findViewById(R.id.btn_forward);
                    forwardBtn.setOnClickListener(new ForwardListener(view));
                    Button keepBtn = (Button) view.findViewById(R.id.btn_keep);
                    keepBtn.setOnClickListener(new KeepListener(view));
                }
            }
            Content content = mItems.get(position);
            Object iconData = mCategoryIcons.get(content.mCategoryId);
            if (iconData == null) {
                ((ImageView) view.findViewById(R.id.catetory_icon))
                        .setImageResource(R.drawable.ic_default_classic);
            } else {
                ImageView iconIv = (ImageView) view.findViewById(R.id.catetory_icon);
                if (iconData instanceof byte[]) {
                    byte[] icon = (byte[]) iconData;
                    // Stored blobs are decoded again on every bind.
                    Bitmap iconBitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
                    iconIv.setImageBitmap(iconBitmap);
                } else {
                    String iconUrl = (String) iconData;
                    // URL icons load asynchronously with the default icon as stub and fallback;
                    // the listener fades in each URL's first display and stores it as a blob.
                    mImageLoader.displayImage(iconUrl, iconIv,
                            mDisplayImageOptions, mAnimateFirstDisplayListener);
                }
            }
            // Star i is lit while i <= hot, so hot lights hot+1 of the five stars. Example: hot 2
            // lights stars 0, 1 and 2; hot 4 or above lights all five; a negative hot lights none.
            int hot = content.mHot;
            if (hot > 4)
                hot = 4;
            LinearLayout starts = (LinearLayout) view.findViewById(R.id.starts);
            // Recycled rows still hold the previous row's stars, so they are cleared first.
            starts.removeAllViews();
            for (int i = 0; i < 5; i++) {
                ImageView start = new ImageView(mContext);
                if (i <= hot)
                    start.setImageResource(R.drawable.star_h);
                else
                    start.setImageResource(R.drawable.star_n);
                starts.addView(start);
            }
            ((TextView) view.findViewById(R.id.content)).setText(content.mBody);
            // The body is kept as the row's tag for the click listeners.
            view.setTag(content.mBody);
            return view;
        }

        /**
         * Does not notify the list; processResult calls notifyDataSetChanged after appending a
         * whole page.
         */
        public void addItem(Content c) {
            mItems.add(c);
        }

        private class SelectContentListener implements View.OnClickListener {

            private View view;

            public SelectContentListener(View view) {
                this.view = view;
            }

            @Override
            public void onClick(View v) {
                // Hands the body back under "content" with RESULT_OK and closes this screen.
                String content = (String) view.getTag();
                Intent data = new Intent();
                data.putExtra("content", content);
                setResult(RESULT_OK, data);
                finish();
            }

        }

        private class KeepListener implements View.OnClickListener {

            private View view;

            public KeepListener(View view) {
                this.view = view;
            }

            @Override
            public void onClick(View v) {
                String content = (String) view.getTag();
                if (!TextUtils.isEmpty(content)) {
                    String selection = "content" + "=?";
                    // A row counts as kept when the favorites table already holds this exact text.
                    Cursor c = getContentResolver() .query(AppDatas.CONTENT_FAVORITES_URI, null, selection, new String[] { content }, null);
                    if (c.getCount() > 0) {
                        Toast.makeText(ClassicSmsContentActivity.this, getString(R.string.alert_has_keeped), Toast.LENGTH_SHORT).show();
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("source", getString(R.string.title_classic_sms));
                        values.put("content", content);
                        getContentResolver().insert(AppDatas.CONTENT_FAVORITES_URI, values);
                        Toast.makeText(ClassicSmsContentActivity.this, getString(R.string.keep_success), Toast.LENGTH_SHORT).show();
                        // Recorded only when a new favorite is inserted, not for duplicates.
                        UserAnalyzer.collect(ClassicSmsContentActivity.this, UserAnalyzer.Collect.Collect);
                    }
                    c.close();
                }

            }

        }

        private class ForwardListener implements View.OnClickListener {

            private View view;

            public ForwardListener(View view) {
                this.view = view;
            }

            @Override
            public void onClick(View v) {
                String content = (String) view.getTag();
                if (!TextUtils.isEmpty(content)) {
                    Intent intent = new Intent(ClassicSmsContentActivity.this,
                            ComposeMessageActivity.class);
                    // The compose screen receives the text under the "sms_body" extra.
                    intent.putExtra("sms_body", content);
                    startActivity(intent);
                }
            }

        }
    }

    /**
     * Each adapter creates its own instance, so after a refresh rebuilds the adapter every URL
     * counts as first displayed again.
     */
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        private List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Only a URL's first completed load in this listener fades in and is written to
                // the database.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                    // Cache the downloaded icon in the category table
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value of 100 has no effect on the bytes.
                        loadedImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        ContentValues values = new ContentValues();
                        baos.toByteArray();
                        values.put("icon", baos.toByteArray());
                        baos.close();
                        // Every category row whose icon_url equals this URL gets the blob;
                        // mCategoryIcons keeps the URL until it is rebuilt in the next onCreate,
                        // which prefers the blob.
                        getContentResolver().update(AppDatas.CONTENT_CATEGORY_URI, values,
                                "icon_url" + "=?", new String[] { imageUri });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
