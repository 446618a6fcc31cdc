/*
 * Shows a confirmation dialog for forwarding one item that is loaded from the content URI in the
 * launching intent. It lets the user edit the text and pick recipients from an address book
 * screen, posts the share to a server, then starts SmsSenderService once for each recipient the
 * server confirms. onCreate reads the single row into an AppInfo and finishes at once if the
 * intent has no data or the row is missing. A recipient pick first fills mSelectedNumbers and then
 * starts the POST. BackgroundQueryHandler later uses that list to filter the server's per-number
 * reply, and relies on ShareFriendListener having created the progress dialog during initViews.
 */
package com.welravia.SmsHelper.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.data.Contact;
import com.welravia.SmsHelper.data.ContactList;
import com.welravia.SmsHelper.services.SmsSenderService;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;
import com.welravia.SmsHelper.util.TelecomUtil;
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

/**
 * 转发二次确认对话框
 * 
 */
public class ShareDialogActivity extends BaseActivity
{
    private static final Log logger = LogFactory
            .getLog(ShareDialogActivity.class);

    /**
     * The two request codes tell the child screens apart in onActivityResult. TOKEN_SHARE_FRIENDS
     * tags the POST so onPostComplete and the Back key handler can match it.
     */
    private static final int REQUEST_CODE_CONTENT = 1;
    private static final int REQUEST_CODE_OPEN_ADDRESSBOOK = 2;
    private static final int TOKEN_SHARE_FRIENDS = 101;

    private ImageView mAppIcon;
    private TextView mAppName; // 应用名称
    private TextView mContentTv; // 转发内容
    private Button mEditorBtn;
    private EditText mSayEt;
    private ImageButton mCancelBtn;
    private Button mShareBtn;
    private ImageButton mCatBtn; // 查看内容或下载应用

    /**
     * Row URI taken from the intent; it is read once by loadAppInfo and later written back with
     * edited content and the updated _count.
     */
    private Uri mUri = null;
    private AppInfo mAppInfo;
    /**
     * Normalized numbers of the latest recipient pick. Each address-book result replaces the whole
     * list, and the reply handler checks server numbers against it.
     */
    private List<String> mSelectedNumbers = new ArrayList<String>(); // 用户选择的接收方号码

    private ProgressDialog mShareProgressDialog;
    private BackgroundQueryHandler mBackgroundQueryHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mUri = getIntent().getData();
        // Finishing before setContentView means initViews never runs, so no view field or listener
        // is set up on these paths.
        if (mUri == null)
        {
            finish();
        }
        else
        {
            mAppInfo = loadAppInfo(mUri);
            if (mAppInfo == null)
            {
                finish();
            }
            else
            {
                // The layout must be set before initViews, because initViews looks up every view
                // by id.
                setContentView(R.layout.activity_share_dialog);
                mBackgroundQueryHandler = new BackgroundQueryHandler(this);
                initViews();
            }
        }
    }

    private void initViews()
    {
        mAppName = (TextView) findViewById(R.id.app_name);
        mAppName.setText(mAppInfo.getTitle() + "," + mAppInfo.getSubTitle());
        mAppIcon = (ImageView) findViewById(R.id.icon);
        // Icon bytes come from the icon blob column; when it is null the bundled default image is
        // shown instead.
        if (mAppInfo.getIcon() != null)
        {
            Bitmap iconBitmap = BitmapFactory.decodeByteArray(
                    mAppInfo.getIcon(), 0, mAppInfo.getIcon().length);
            mAppIcon.setImageBitmap(iconBitmap);
        }
        else
        {
            mAppIcon.setImageResource(R.drawable.app_default);
        }

        mEditorBtn = (Button) findViewById(R.id.editor);
        mEditorBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes appId so the list screen works on this item; the chosen text comes back
                // under REQUEST_CODE_CONTENT.
                Intent intent = new Intent(ShareDialogActivity.this,
                        ShareContentListActivity.class);
                intent.putExtra("appId", mAppInfo.getAppId());
                startActivityForResult(intent, REQUEST_CODE_CONTENT);
            }
        });

        mContentTv = (TextView) findViewById(R.id.content);
        mContentTv.setText(mAppInfo.getContent());

        mSayEt = (EditText) findViewById(R.id.say);

        mCancelBtn = (ImageButton) findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        mShareBtn = (Button) findViewById(R.id.btn_share);
        // Building ShareFriendListener also creates mShareProgressDialog, which onActivityResult
        // shows later, so this must run before any address-book result arrives.
        mShareBtn.setOnClickListener(new ShareFriendListener(this));
        mCatBtn = (ImageButton) findViewById(R.id.btn_cat);
        // Only SHARE_TYPE_MSG gets the view icon; any other type value gets the download icon,
        // matching the branch taken in CatURLListener.
        if (mAppInfo.getType() == AppInfo.SHARE_TYPE_MSG)
        {
            mCatBtn.setImageResource(R.drawable.ic_cat);
        }
        else
        {
            mCatBtn.setImageResource(R.drawable.ic_download);
        }
        mCatBtn.setOnClickListener(new CatURLListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A result other than RESULT_OK, such as the user backing out, leaves all state unchanged.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == REQUEST_CODE_CONTENT)
            {
                String content = data.getStringExtra("content");
                // An empty or missing string is ignored. Otherwise the text is updated in memory,
                // on screen and in the provider row, so the edit persists.
                if (!TextUtils.isEmpty(content))
                {
                    mAppInfo.setContent(content);
                    mContentTv.setText(mAppInfo.getContent());
                    // save
                    ContentValues values = new ContentValues();
                    values.put("content", content);
                    getContentResolver().update(mUri, values, null, null);
                }
            }
            else if (requestCode == REQUEST_CODE_OPEN_ADDRESSBOOK)
            {
                // The address book returns the picked numbers in one string extra, which
                // ContactList.getByNumbers resolves into contacts.
                String mNumbers = data.getStringExtra("Contact");
                StringBuilder sb = new StringBuilder();
                ContactList contacts = ContactList.getByNumbers(mNumbers, false,
                        false);
                // First pass validates every number. Each invalid contact adds its name-and-number
                // plus ';', and if any fail, one toast lists them all and nothing is sent, so a
                // single bad number blocks the whole share.
                for (Contact contact : contacts)
                {
                    if (!TelecomUtil.isValidCellPhoneNumer(contact.getNumber()))
                    {
                        sb.append(contact.getNameAndNumber() + ";");
                    }
                }
                if (sb.length() > 0)
                {
                    Toast.makeText(this, sb.append("号码无效!").toString(),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Second pass builds two parallel lists. The bare normalized number is kept for
                // local matching. The server entry is the number alone when the name equals the
                // number (no name in the address book), or 'number;name' otherwise; a contact
                // named Li gives 'number;Li'.
                List<String> receipts = new ArrayList<String>();
                List<String> selectedNumbers = new ArrayList<String>();
                for (Contact contact : contacts)
                {
                    selectedNumbers.add(TelecomUtil.trimToDigitAnd86(contact
                            .getNumber()));
                    // 通讯录中没有姓名的接收方
                    if (contact.getNumber().equals(contact.getName()))
                    {
                        receipts.add(TelecomUtil.trimToDigitAnd86(contact
                                .getNumber()));
                    }
                    // 通讯录中有姓名的接收方
                    else
                    {
                        receipts.add(TelecomUtil.trimToDigitAnd86(contact
                                .getNumber()) + ";" + contact.getName());
                    }
                }
                // Stored before the POST so the reply handler filters against exactly this
                // selection.
                mSelectedNumbers = selectedNumbers;
                // Shown before the request starts; onPostComplete dismisses it for this token
                // whether the request succeeds or fails.
                mShareProgressDialog.show();
                try
                {
                    URI uri = new URI("http://api.example/shs/app/share!share.action");
                    // The request carries the IMSI, the app id, the saved account (empty string if
                    // none), the current content, the trimmed personal note and the recipient
                    // entries built above.
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("imsi", TelecomUtil.getImsi(this));
                    params.put("appId", mAppInfo.getAppId());
                    params.put("account",
                            AppPreference.getString("account", ""));
                    params.put("content", mAppInfo.getContent());
                    params.put("say", mSayEt.getText().toString().trim());
                    params.put("friendNumAndNames", receipts);
                    mBackgroundQueryHandler.startPost(TOKEN_SHARE_FRIENDS,
                            null, uri, params);
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * Each index must equal the position of its name in PROJECTION, so adding or reordering a
     * column means changing both.
     */
    private static final int ID_COLUMN = 0;
    private static final int APP_ID_COLUMN = 1;
    private static final int TITLE_COLUMN = 2;
    private static final int CONTENT_COLUMN = 3;
    private static final int TYPE_COLUMN = 4;
    private static final int COUNT_COLUMN = 5;
    private static final int ICON_COLUMN = 6;
    private static final int SUB_TITLE_COLUMN = 7;
    private static final int URL_COLUMN = 8;
    private static final int URL_TYPE_COLUMN = 9;

    private static final String[] PROJECTION = new String[] { "_id",
            "app_id", "title", "content", "type",
            "_count", "icon", "sub_title", "url",
            "url_type" };

    /**
     * Calls loadInBackground directly, so the query runs synchronously on the calling thread, here
     * the UI thread from onCreate. Only the first row is read, and an empty cursor yields null,
     * which makes onCreate finish.
     */
    private AppInfo loadAppInfo(Uri uri)
    {
        AppInfo mAppInfo = null;
        CursorLoader loader = new CursorLoader(this, uri, PROJECTION, null,
                null, null);
        Cursor c = loader.loadInBackground();
        if (c.moveToNext())
        {
            mAppInfo = new AppInfo();
            mAppInfo.setId(c.getLong(ID_COLUMN));
            mAppInfo.setAppId(c.getLong(APP_ID_COLUMN));
            mAppInfo.setTitle(c.getString(TITLE_COLUMN));
            mAppInfo.setContent(c.getString(CONTENT_COLUMN));
            mAppInfo.setType(c.getInt(TYPE_COLUMN));
            mAppInfo.setCount(c.getLong(COUNT_COLUMN));
            mAppInfo.setIcon(c.getBlob(ICON_COLUMN));
            mAppInfo.setSubTitle(c.getString(SUB_TITLE_COLUMN));
            mAppInfo.setUrl(c.getString(URL_COLUMN));
            mAppInfo.setUrlType(c.getInt(URL_TYPE_COLUMN));
        }
        // The cursor is closed whether or not a row was found.
        c.close();
        return mAppInfo;
    }

    /** 安装记录容器 */
    private class AppInfo
    {
        /**
         * Values expected in the type column. This activity only tests for SHARE_TYPE_MSG, and
         * every other value takes the app branch.
         */
        public static final int SHARE_TYPE_APP = 0; // 转发应用类型
        public static final int SHARE_TYPE_MSG = 1; // 转发内容类型

        public static final int URL_TYPE_APK = 0; // 网址是应用
        public static final int URL_TYPE_HTTP = 1; // 网址是网页

        private long mId;
        private long mAppId;
        private String mTitle;
        private String mSubTitle; // 副标题
        private String mContent; // 转发内容
        private byte[] mIcon;
        private String mIconUrl;
        private boolean mNew; // 是否新应用
        /**
         * Base total loaded from _count. A successful share writes this value plus the server's
         * count back to the row.
         */
        private long mCount; // 累计转发数

        private int mType; // 应用类型为0，内容类型为1

        private String mUrl; // 网址
        private int mUrlType; // 网址是应用为0，网址为1

        public long getId()
        {
            return mId;
        }

        public void setId(long id)
        {
            this.mId = id;
        }

        public String getTitle()
        {
            return mTitle;
        }

        public long getAppId()
        {
            return mAppId;
        }

        public void setAppId(long appId)
        {
            this.mAppId = appId;
        }

        public void setTitle(String title)
        {
            this.mTitle = title;
        }

        public String getSubTitle()
        {
            return mSubTitle;
        }

        public void setSubTitle(String subTitle)
        {
            this.mSubTitle = subTitle;
        }

        public byte[] getIcon()
        {
            return mIcon;
        }

        public void setIcon(byte[] icon)
        {
            this.mIcon = icon;
        }

        public String getIconUrl()
        {
            return mIconUrl;
        }

        public void setIconUrl(String iconUrl)
        {
            this.mIconUrl = iconUrl;
        }

        public boolean isNew()
        {
            return mNew;
        }

        public void setNew(boolean isNewApp)
        {
            this.mNew = isNewApp;
        }

        public long getCount()
        {
            return mCount;
        }

        public void setCount(long count)
        {
            this.mCount = count;
        }

        public int getType()
        {
            return mType;
        }

        public void setType(int type)
        {
            this.mType = type;
        }

        public String getContent()
        {
            return mContent;
        }

        public void setContent(String content)
        {
            this.mContent = content;
        }

        public String getUrl()
        {
            return mUrl;
        }

        public void setUrl(String url)
        {
            this.mUrl = url;
        }

        public int getUrlType()
        {
            return mUrlType;
        }

        public void setUrlType(int urlType)
        {
            this.mUrlType = urlType;
        }

    }

    /**
     * Opens the address book for recipient selection. Its constructor also prepares the progress
     * dialog shared with onActivityResult and BackgroundQueryHandler.
     */
    private class ShareFriendListener implements View.OnClickListener
    {
        private Context mContext;

        public ShareFriendListener(Context context)
        {
            this.mContext = context;
            mShareProgressDialog = new ProgressDialog(ShareDialogActivity.this);
            mShareProgressDialog
                    .setMessage(getString(R.string.sending_share_info));
            // Back can cancel the dialog but an outside touch cannot. The key listener below also
            // cancels the pending POST on Back, and returns false so the dialog's own Back
            // handling still dismisses it.
            mShareProgressDialog.setCancelable(true);
            mShareProgressDialog.setCanceledOnTouchOutside(false);
            mShareProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event)
                {
                    switch (keyCode)
                    {
                        // 当按下返回键时取消查询请求
                        case KeyEvent.KEYCODE_BACK:
                            mBackgroundQueryHandler
                                    .cancelOperation(TOKEN_SHARE_FRIENDS);
                            break;
                    }
                    return false;
                }
            });
        }

        @Override
        public void onClick(View v)
        {
            // 打开通讯录选择接收方
            Intent intent = new Intent(ShareDialogActivity.this,
                    com.welravia.SmsHelper.widget.addressbook.MainActivity.class);
            // The picked numbers come back under REQUEST_CODE_OPEN_ADDRESSBOOK in
            // onActivityResult.
            startActivityForResult(intent, REQUEST_CODE_OPEN_ADDRESSBOOK);
        }

    }

    /**
     * Receives the reply to the share POST through the onPostComplete callback of
     * AsyncHttpQueryHandle.
     */
    private class BackgroundQueryHandler extends AsyncHttpQueryHandle
    {
        private Context mContext;

        public BackgroundQueryHandler(Context context)
        {
            super(context);
            mContext = context;
        }

        @Override
        protected void onPostComplete(int token, Object cookie,
                HttpJsonResult result)
        {
            logger.debug("JsonResult=" + result.toString());
            // Only a successful result reaches processResult. Result code 1 shows the no-network
            // alert, and every other failure shows the generic network-failure alert.
            if (result.success())
            {
                processResult(result, token);
            }
            else if (result.getResultCode() == 1)
            {
                Toast.makeText(mContext, R.string.alert_no_network,
                        Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(mContext, R.string.alert_fail_network,
                        Toast.LENGTH_LONG).show();
            }
            // The dialog is dismissed after success or failure, so it does not stay up once the
            // share request has completed.
            if (token == TOKEN_SHARE_FRIENDS)
            {
                mShareProgressDialog.dismiss();
            }
        }

        /**
         * For the share token, this reads the server reply, updates the share count, queues the
         * SMS messages and then closes the activity.
         */
        private synchronized void processResult(HttpJsonResult result, int token)
        {
            JSONObject json = result.getJsonResult();
            if (token == TOKEN_SHARE_FRIENDS)
            {
                try
                {
                    String msg = (String) json.get("msg");
                    // RESULT_OK is set as soon as msg is read, so the caller sees success even if
                    // later parsing fails.
                    setResult(RESULT_OK);
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    // The count update has its own try, so a missing or bad count does not stop
                    // the SMS sending below. The new _count is the loaded total plus the reported
                    // count: 5 stored plus 3 reported writes 8, followed by a broadcast asking the
                    // main list to refresh.
                    try
                    {
                        // 更新累计转发数据
                        int count = json.getInt("count");
                        if (count > 0)
                        {
                            ContentValues values = new ContentValues();
                            values.put("_count", mAppInfo.getCount() + count);
                            getContentResolver().update(mUri, values, null,
                                    null);

                            // 发送广播更新主界面分享应用列表
                            Intent intent = new Intent(
                                    "BROADCAST.UI.SHARE_APP_LIST_REFRESH");
                            mContext.sendBroadcast(intent);
                        }
                    }
                    catch (Exception e)
                    {
                    }

                    // Each details entry pairs a number with a code. Entries whose normalized
                    // number is not in the current selection are skipped, so only numbers the user
                    // picked receive an SMS.
                    String url = json.getString("url");
                    JSONArray arr = json.getJSONArray("details");
                    for (int i = 0; i < arr.length(); i++)
                    {
                        JSONObject temp = arr.getJSONObject(i);
                        String number = temp.getString("num");
                        if (number == null
                                || !mSelectedNumbers.contains(TelecomUtil
                                        .trimToDigitAnd86(number)))
                        {
                            continue;
                        }
                        String code = temp.getString("code");
                        // The pieces are joined with no separators: content 'Hi', note 'see', url
                        // 'U' and code 'C' give 'HiseeUC'.
                        String content = mAppInfo.getContent()
                                + mSayEt.getText().toString().trim() + url
                                + code;
                        Intent intent = new Intent(
                                ShareDialogActivity.this,
                                SmsSenderService.class);
                        intent.putExtra("content", content);
                        intent.putExtra("number", number);
                        // One service start per matching number; SmsSenderService does the actual
                        // sending.
                        startService(intent);
                    }
                }
                catch (JSONException e1)
                {
                    e1.printStackTrace();
                }
                // The activity closes after processing, whether or not JSON parsing succeeded.
                finish();
            }

        }
    }

    /** 查看内容或下载应用 */
    private class CatURLListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            try
            {
                // A content-type item with no URL opens the content picker, just like the editor
                // button. Everything else opens the URL in an external viewer. Exceptions, such as
                // having no app that can show the URL, are only logged.
                if (mAppInfo.getType() == AppInfo.SHARE_TYPE_MSG
                        && TextUtils.isEmpty(mAppInfo.getUrl()))
                {
                    // 打开内容详细列表
                    Intent intent = new Intent(ShareDialogActivity.this,
                            ShareContentListActivity.class);
                    intent.putExtra("appId", mAppInfo.getAppId());
                    startActivityForResult(intent, REQUEST_CODE_CONTENT);
                }
                else
                {
                    // 用浏览器打开网址
                    Uri uri = Uri.parse(mAppInfo.getUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // The application id lets a browser reuse one window for this app. The flag
                    // removes the viewer from this task when the task is reset.
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID,
                            ShareDialogActivity.this.getPackageName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    startActivity(intent);
                }
            }
            catch (Exception e)
            {
                logger.debug(e);
            }
        }
    }
}
