/*
 * Shows a list of shareable items of one share type (app or message) read from the app-info
 * content provider, and lets the user open an item to share it, view share and award records, or
 * read activity details. onCreate fixes the type from the arguments, and onCreateView builds all
 * views, dialogs and listeners through initViews. onActivityCreated then attaches the adapter and
 * the item click listener. Each row shows a stored icon blob when present; otherwise the image
 * loader fetches the icon URL, and its completion listener writes the fetched bitmap back into the
 * provider. The activity-detail button shows cached text at once, then posts a request whose
 * reply, handled by BackgroundQueryHandler, refreshes both the cache and the same dialog.
 */
package com.welravia.SmsHelper.activity;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.AppInfo;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpJsonResult;
import com.welravia.SmsHelper.widget.dailog.XDialog;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFragment extends ListFragment {

    /**
     * Argument key read in onCreate; value 0 selects app sharing and any other value selects
     * message sharing.
     */
    public static final String FLAG_SHARE_TYPE = "type";
    public static final int SHARE_TYPE_APP = 0;
    public static final int SHARE_TYPE_MSG = 1;
    /**
     * Token that ties the activity-detail request started in ActivityDetailListener to its reply
     * in onPostComplete and to cancellation on the back key.
     */
    private static final int TOKEN_QUERY_ACTIVITY_IFNO = 100;

    private static Log logger = LogFactory.getLog(ShareFragment.class);

    private ListView mListView;

    private AppInfoAdapter mAppInfoAdapter;

    private GoShareListener mGoShareListener;

    // 分享记录按钮
    private Button mRecordBtn;

    // 奖励活动按钮和奖品兑换记录按钮
    private Button mActivityInfoBtn, mAwardRecordBtn;

    // 左右切换按钮
    private ImageButton mSwitchLeftBtn, mSwitchRightBtn;

    // 分享类型，0：应用分享，1：短信分享
    private int mShareType = SHARE_TYPE_APP;

    /**
     * Column order here fixes the index constants below, so reordering an entry needs the matching
     * constant changed; for example icon_url is index 4 because ICON_URL_COLUMN = ICON_COLUMN + 1
     * = 3 + 1.
     */
    private static final String[] PROJECTION = new String[]{"_id", // 0
            "title", // 1
            "_new", // 2
            "icon", // 3
            "icon_url", // 4
            "sub_title", // 5
            "_count", // 6
    };

    private static final int ID_COLUMN = 0;

    private static final int TITLE_COLUMN = ID_COLUMN + 1;

    private static final int NEW_COLUMN = TITLE_COLUMN + 1;

    private static final int ICON_COLUMN = NEW_COLUMN + 1;

    private static final int ICON_URL_COLUMN = ICON_COLUMN + 1;

    private static final int SUB_TITLE_COLUMN = ICON_URL_COLUMN + 1;

    private static final int COUNT_COLUMN = SUB_TITLE_COLUMN + 1;

    private DisplayImageOptions mDisplayImageOptions;

    private ImageLoader mImageLoader;

    /**
     * Created in initViews; ActivityDetailListener starts requests on it, and its back-key handler
     * cancels them.
     */
    private BackgroundQueryHandler mBackgroundQueryHandler;

    /**
     * Built by ActivityDetailListener's constructor and dismissed in onPostComplete for the
     * activity-detail token.
     */
    private ProgressDialog mLoadDetailProgressDialog;

    /**
     * One reusable dialog shared by the activity-detail button and the request reply; showDialog
     * only rewrites its title and text.
     */
    private XDialog mDialog;

    private TextView mDialogContentTv;

    public ShareFragment() {
        // Shared image loader instance, used to fetch row icons by URL and to cancel stale fetches
        // on recycled rows.
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int shareType = getArguments().getInt(ShareFragment.FLAG_SHARE_TYPE, 0);

        // A missing key defaults to 0, and any nonzero value, e.g. 1 or 7, maps to SHARE_TYPE_MSG.
        mShareType = shareType == 0 ? ShareFragment.SHARE_TYPE_APP : ShareFragment.SHARE_TYPE_MSG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All view setup happens here, so the fields that onActivityCreated and the listeners use
        // exist only after this returns.
        View root = inflater.inflate(R.layout.fragment_share_app, container, false);
        initViews(root);

        return root;
    }

    public int getShareType() {
        return mShareType;
    }

    private void initViews(View root) {
        // The default drawable shows while loading, for an empty URL and on failure; corners are
        // rounded with radius 20.
        mDisplayImageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.app_default)
                .showImageForEmptyUri(R.drawable.app_default).showImageOnFail(R.drawable.app_default)
                .displayer(new RoundedBitmapDisplayer(20)).build();

        mBackgroundQueryHandler = new BackgroundQueryHandler(getActivity());

        mSwitchLeftBtn = (ImageButton) root.findViewById(R.id.btn_switch_left);
        mSwitchLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ShareFragmentActivity) getActivity()).switchFragment();
            }
        });

        mSwitchRightBtn = (ImageButton) root.findViewById(R.id.btn_switch_right);
        mSwitchRightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ShareFragmentActivity) getActivity()).switchFragment();
            }
        });

        // In app mode only the right switch arrow shows; in message mode both start hidden, and
        // setSwitchTipVisibility may later reveal the left one.
        if (mShareType == SHARE_TYPE_APP) {
            mSwitchLeftBtn.setVisibility(View.GONE);
            mSwitchRightBtn.setVisibility(View.VISIBLE);
        } else {
            mSwitchLeftBtn.setVisibility(View.GONE);
            mSwitchRightBtn.setVisibility(View.GONE);
        }

        mListView = (ListView) root.findViewById(android.R.id.list);
        // Rows are read synchronously on this thread; the adapter is attached only later, in
        // onActivityCreated.
        mAppInfoAdapter = new AppInfoAdapter(getActivity(), getAppInfoFromLocal());

        mGoShareListener = new GoShareListener();

        mRecordBtn = (Button) root.findViewById(R.id.record);
        mRecordBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The record screen requires a saved non-empty account; otherwise a login toast is
                // shown and nothing starts.
                String account = AppPreference.getString("account", "");
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(getActivity(), R.string.need_login, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), ShareRecordActivity.class);
                    intent.putExtra("account", account);
                    intent.putExtra("type", mShareType);
                    startActivity(intent);
                }
            }
        });

        // Dialog content is a custom view, and mDialogContentTv is kept so showDialog can change
        // the text without inflating again.
        mDialog = new XDialog(getActivity());
        mDialog.setClosable(true);
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.xdialog_content, null);
        mDialogContentTv = (TextView) contentView.findViewById(R.id.content_tv);
        mDialog.setContentView(contentView);

        mDialog.setOnPositiveClickListener(new XDialog.OnPositiveClickListener() {

            @Override
            public void onClick(XDialog dialog) {
                mDialog.dismiss();
            }
        });

        // Constructing ActivityDetailListener here also builds mLoadDetailProgressDialog, so that
        // dialog exists before any click or reply can use it.
        mActivityInfoBtn = (Button) root.findViewById(R.id.activity_info);
        mActivityInfoBtn.setOnClickListener(new ActivityDetailListener());

        mAwardRecordBtn = (Button) root.findViewById(R.id.award_record);
        mAwardRecordBtn.setOnClickListener(new AwardRecordListener());
    }

    /**
     * Calling this again while the dialog is open only updates the title and text, which lets a
     * network reply replace the cached detail already on screen.
     */
    private void showDialog(String title, String content) {
        mDialog.setTitle(title);
        mDialogContentTv.setText(content);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        logger.debug("onActivityCreated....");
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, which created both the listener and the adapter used here.
        mListView.setOnItemClickListener(mGoShareListener);
        setListAdapter(mAppInfoAdapter);
    }

    /**
     * Requeries the provider and swaps in a new adapter; the new adapter also brings a fresh
     * AnimateFirstDisplayListener, so icons fade in again.
     */
    public void reloadAppInfos() {
        mAppInfoAdapter = new AppInfoAdapter(getActivity(), getAppInfoFromLocal());
        setListAdapter(mAppInfoAdapter);
    }

    /**
     * Loads rows whose type column equals mShareType, ordered by sort ascending, into AppInfo
     * objects; no matching rows give an empty list. loadInBackground is called directly, so the
     * query runs on the caller's thread.
     */
    private List<AppInfo> getAppInfoFromLocal() {
        List<AppInfo> datas = new ArrayList<AppInfo>();
        Uri uri = AppDatas.CONTENT_APP_INFO_URI;
        String selection = "type=" + mShareType;
        CursorLoader loader = new CursorLoader(getActivity(), uri, PROJECTION, selection, null, "sort asc ");
        Cursor cursor = loader.loadInBackground();
        AppInfo c;
        while (cursor.moveToNext()) {
            c = new AppInfo();
            c.setId(cursor.getLong(ID_COLUMN));
            c.setTitle(cursor.getString(TITLE_COLUMN));
            c.setSubTitle(cursor.getString(SUB_TITLE_COLUMN));
            // _new is stored as an integer, and any value above 0 counts as new.
            c.setNew(cursor.getInt(NEW_COLUMN) > 0);
            c.setIcon(cursor.getBlob(ICON_COLUMN));
            c.setIconUrl(cursor.getString(ICON_URL_COLUMN));
            c.setCount(cursor.getLong(COUNT_COLUMN));
            datas.add(c);
        }
        cursor.close();

        logger.debug("size==" + datas.size());
        return datas;
    }

    /**
     * Message mode reveals the left arrow and app mode the right one, while the other arrow is
     * always hidden.
     */
    public void setSwitchTipVisibility(int visibility) {
        if (mShareType == SHARE_TYPE_APP) {
            mSwitchLeftBtn.setVisibility(View.GONE);
            mSwitchRightBtn.setVisibility(visibility);
        } else {
            mSwitchRightBtn.setVisibility(View.GONE);
            mSwitchLeftBtn.setVisibility(visibility);
        }
    }

    /**
     * Adapter over a fixed list; reloadAppInfos replaces the whole adapter rather than changing
     * mItems.
     */
    private class AppInfoAdapter extends BaseAdapter {

        public List<AppInfo> mItems;

        private Context mContext;

        private AnimateFirstDisplayListener mAnimateFirstDisplayListener = new AnimateFirstDisplayListener();

        public AppInfoAdapter(Context context, List<AppInfo> items) {
            mContext = context;
            mItems = items;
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
            // The row id is the provider _id, the same id GoShareListener appends to build the
            // item URI.
            return mItems.get(position).getId();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled views are reused, so every field below is reset for the current item.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.item_app_list, null);
            }

            AppInfo content = mItems.get(position);

            TextView titleTv = (TextView) view.findViewById(R.id.title);
            titleTv.setText(content.getTitle());

            TextView subTitleTv = (TextView) view.findViewById(R.id.sub_title);
            subTitleTv.setText(content.getSubTitle());

            ImageView newIv = (ImageView) view.findViewById(R.id.iv_new);
            newIv.setVisibility(content.isNew() ? View.VISIBLE : View.GONE);

            byte[] iconBytes = content.getIcon();
            ImageView iconIv = (ImageView) view.findViewById(R.id.icon);
            // Resetting to the default first means a recycled row never keeps the previous item's
            // icon.
            iconIv.setImageResource(R.drawable.app_default);

            // A stored blob wins, and any pending URL load on this recycled view is cancelled so
            // it cannot overwrite the decoded icon. Without a blob, the item is put in the tag so
            // AnimateFirstDisplayListener can hand the fetched bytes back to it.
            if (iconBytes != null) {
                mImageLoader.cancelDisplayTask(iconIv);
                Bitmap iconBitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
                iconIv.setImageBitmap(iconBitmap);
            } else {
                String iconUrl = content.getIconUrl();
                iconIv.setTag(content);
                mImageLoader.displayImage(iconUrl, iconIv, mDisplayImageOptions, mAnimateFirstDisplayListener);
            }

            TextView countTv = (TextView) view.findViewById(R.id.count);
            // The count is formatted into the has_share_count string resource.
            countTv.setText(getString(R.string.has_share_count, content.getCount()));
            return view;
        }

    }

    /**
     * Fades each URI in only on its first successful load for this listener instance, then stores
     * the loaded image as a PNG blob in every provider row with that icon_url.
     */
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Repeat loads of a URI already in displayedImages skip both the fade and the
                // database write.
                boolean firstDisplay = !displayedImages.contains(imageUri);

                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);

                    // save bitmap bytes to db
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // The PNG bytes are built in memory first, so the same array can go to
                        // both the provider and the in-memory item.
                        loadedImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        ContentValues values = new ContentValues();
                        byte[] imgBytes = baos.toByteArray();
                        values.put("icon", imgBytes);
                        baos.close();
                        // The update matches on icon_url, so every row sharing the URL gets the
                        // blob, and later reads use it instead of the network.
                        getActivity().getContentResolver().update(AppDatas.CONTENT_APP_INFO_URI, values,
                                "icon_url=?", new String[]{imageUri});
                        // The tag holds the item last bound to this view, and the URL check skips
                        // it when the view was recycled for another item. Clearing the tag stops a
                        // second write into the same item.
                        AppInfo content = (AppInfo) view.getTag();
                        if (content != null && content.getIconUrl().equals(imageUri)) {
                            content.setIcon(imgBytes);
                            view.setTag(null);
                        }
                    } catch (Exception e) {
                        // A failure here only loses the cached blob; the icon is already
                        // displayed.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Opening an item first clears its new flag both in memory and in its provider row.
     * notifyDataSetChanged then hides the badge, and the parent's share tip can refresh.
     */
    private class GoShareListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            logger.debug("position==" + position);
            AppInfo content = (AppInfo) mAppInfoAdapter.getItem(position);
            Uri uri = ContentUris.withAppendedId(AppDatas.CONTENT_APP_INFO_URI, content.getId());
            if (content.isNew()) {
                content.setNew(false);
                ContentValues values = new ContentValues();
                values.put("_new", 0);
                getActivity().getContentResolver().update(uri, values, null, null);
                // Only a MainActivity parent gets the tip refresh; other hosts skip it.
                if (getActivity().getParent() instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) getActivity().getParent();
                    mainActivity.refreshShareTip();
                }

                mAppInfoAdapter.notifyDataSetChanged();
            }
            // ShareDialogActivity receives the item's content URI, e.g. the base app-info URI with
            // /12 appended for id 12.
            Intent intent = new Intent(getActivity(), ShareDialogActivity.class);
            intent.setData(uri);
            startActivity(intent);
        }

    }

    private class BackgroundQueryHandler extends AsyncHttpQueryHandle {

        private Context mContext;

        public BackgroundQueryHandler(Context context) {
            super(context);
            mContext = context;
        }

        /**
         * Called with the reply for any token. On failure it only shows a toast: result code 1
         * means no network, and any other code means a general network failure.
         */
        @Override
        protected void onPostComplete(int token, Object cookie, HttpJsonResult result) {
            logger.debug("JsonResult=" + result.toString());
            if (result.success()) {
                processResult(result, token);
            } else {
                if (result.getResultCode() == 1) {
                    Toast.makeText(mContext, R.string.alert_no_network, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, R.string.alert_fail_network, Toast.LENGTH_LONG).show();
                }
            }

            // The progress dialog is dismissed whether the request succeeded or failed.
            switch (token) {
                case TOKEN_QUERY_ACTIVITY_IFNO:
                    mLoadDetailProgressDialog.dismiss();
                    break;
            }
        }

        /**
         * Caches a non-empty info string under the key for the current share type. It then shows
         * the text in the shared dialog only if the fragment is still added, since getString and
         * the dialog need it. Empty info is still shown but never cached, so the old cached text
         * survives.
         */
        private synchronized void processResult(HttpJsonResult result, int token) {
            JSONObject json = result.getJsonResult();

            switch (token) {
                case TOKEN_QUERY_ACTIVITY_IFNO:
                    try {
                        // A missing info key throws JSONException, which leaves both the dialog
                        // and the cache unchanged.
                        String info = (String) json.get("info");
                        if (!TextUtils.isEmpty(info)) {
                            AppPreference.putString(mShareType == SHARE_TYPE_APP ? "activity_app_detail"
                                    : "activity_msg_detail", info);
                        }
                        if (isAdded()) {
                            showDialog(getString(mShareType == SHARE_TYPE_APP ? R.string.share_app_activity_info
                                    : R.string.share_msg_activity_info), info);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    }

    /**
     * Activity-detail button: shows the cached detail, or the default text, at once, then fetches
     * fresh detail in the background.
     */
    private class ActivityDetailListener implements View.OnClickListener {

        public ActivityDetailListener() {
            mLoadDetailProgressDialog = new ProgressDialog(getActivity());
            mLoadDetailProgressDialog.setMessage(getString(R.string.loading_activity_info));
            mLoadDetailProgressDialog.setCancelable(true);
            // The back key cancels the pending request, and returning false lets the cancelable
            // dialog still close itself.
            mLoadDetailProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            mBackgroundQueryHandler.cancelOperation(TOKEN_QUERY_ACTIVITY_IFNO);
                            break;

                        default:
                            break;
                    }
                    return false;
                }
            });
        }

        @Override
        public void onClick(View v) {
            showDialog(getString(mShareType == SHARE_TYPE_APP ? R.string.share_app_activity_info
                            : R.string.share_msg_activity_info),
                    AppPreference.getString(mShareType == SHARE_TYPE_APP ? "activity_app_detail"
                                    : "activity_msg_detail",
                            getString(R.string.default_activity_detail)));

            // The progress dialog stays up until onPostComplete for this token dismisses it or
            // back is pressed.
            mLoadDetailProgressDialog.show();
            try {
                URI uri = new URI("http://sms-helper.example/shs/app/share!info.action");
                Map<String, Object> params = new HashMap<String, Object>();
                // The server receives the share type, 0 or 1, so it can return the matching
                // detail.
                params.put("shareType", mShareType);
                mBackgroundQueryHandler.startPost(TOKEN_QUERY_ACTIVITY_IFNO, null, uri, params);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The award record screen requires a saved non-empty account, like the record button, but
     * passes only the account.
     */
    private class AwardRecordListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String account = AppPreference.getString("account", "");
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(getActivity(), R.string.need_login, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(getActivity(), AwardRecordActivity.class);
                intent.putExtra("account", account);
                startActivity(intent);
            }
        }
    }
}
