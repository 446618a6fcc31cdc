/*
 * Shows the share-reward details of one app and lets the user share it by SMS with contacts picked
 * from the address book. onCreate reads the account, appId and type extras, prepares the image
 * options, progress dialog and share dialog, then posts a detail request. The handler fills info
 * and the three counters, then calls refreshUI. _onShare opens the address book; the numbers it
 * returns become "number" or "number;name" entries, which are posted as a share request. The
 * reply's per-friend codes each start one SmsSenderService with that friend's number. Both
 * requests go through the same handler and progress dialog and are told apart by token.
 */
package com.welravia.SmsHelper.activity;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.data.Contact;
import com.welravia.SmsHelper.data.ContactList;
import com.welravia.SmsHelper.data.ShareDetailInfo;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.services.SmsSenderService;
import com.welravia.SmsHelper.util.TelecomUtil;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpJsonResult;
import com.welravia.SmsHelper.widget.dailog.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareDetailActivity extends BaseActivity {
    private final static int TOKEN_GETDETAIL = 0x1000;
    private final static int TOKEN_SHARE_FRIENDS = 0x2000;
    /**
     * Request code that onActivityResult matches to recognize the address book's reply.
     */
    private final static int REQUEST_CODE_OPEN_ADDRESSBOOK = 2;
    private TextView tv_rule;
    private TextView tv_name;
    private TextView tv_content;
    private TextView say;
    private TextView tv_shareCount;
    private TextView tv_installCount;
    private TextView tv_activity;
    private ImageView share_icon;
    private LinearLayout ll_app;
    private Button record;
    private ProgressDialog pd;
    private Context mContext = this;
    private BackgroundQueryHandler mBackgroundQueryHandler;
    private String account;
    private String appId;
    private String type;
    /**
     * Stays null until the detail response is parsed; refreshUI does nothing while it is null.
     */
    private ShareDetailInfo info;
    private int shareCount;
    private int installCount;
    private TextView btn_ok;
    private CustomDialog shareDialog;

    /**
     * Content URI of the app row, built from info's id; it keeps its previous value when the id is
     * not a number.
     */
    private Uri uri;


    private ImageLoader mImageLoader = ImageLoader.getInstance();

    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Rebuilt on each address book result; holds one "digits" or "digits;name" entry per valid
     * number.
     */
    private List<String> receipts = new ArrayList<String>();
    /**
     * Denominator of the "n/m" share progress text, parsed from the detail response.
     */
    private int accumateAwardCount;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_share_detail);
        this.account = getIntent().getStringExtra("account");
        this.appId = getIntent().getStringExtra("appId");
        this.type = getIntent().getStringExtra("type");
        mBackgroundQueryHandler = new BackgroundQueryHandler(mContext);
        // The default app image stands in while loading, for an empty URL and on failure; corners
        // are rounded with radius 20.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.app_default)
                .showImageForEmptyUri(R.drawable.app_default)
                .showImageOnFail(R.drawable.app_default)
                .displayer(new RoundedBitmapDisplayer(20)).build();
        pd = new ProgressDialog(mContext);
        // Back cancels the dialog, but touching outside it does not.
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        pd.dismiss();
        // findView must run before setEvent, because setEvent attaches a listener to btn_ok, which
        // findView looks up.
        findView();
        setEvent();
        getDataFromNet();
    }

    private void findView() {
        tv_rule = (TextView) findViewById(R.id.tv_rule);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_shareCount = (TextView) findViewById(R.id.tv_shareCount);
        tv_installCount = (TextView) findViewById(R.id.tv_installCount);

        tv_activity = (TextView) findViewById(R.id.tv_activity);

        share_icon = (ImageView) findViewById(R.id.share_icon);
        ll_app = (LinearLayout) findViewById(R.id.ll_app);
        record = (Button) findViewById(R.id.record);
        // say and btn_ok belong to the dialog's own layout, so they are found through the dialog
        // rather than the activity.
        shareDialog = new CustomDialog(mContext, R.layout.dialog_share, R.style.customDialogStyle);
        say = (TextView) shareDialog.findViewById(R.id.say);
        btn_ok = (TextView) shareDialog.findViewById(R.id.btn_ok);
    }

    /**
     * 获得详情数据
     */
    private void getDataFromNet() {

        try {
            pd.setMessage("正在努力为您加载数据，请稍候!");
            // Shown before posting; onPostComplete dismisses it for either token.
            pd.show();
            final URI uri = new URI("http://sms-helper.example/shs/app/appAction!getAppDetail.action");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("account", account);
            params.put("appId", appId);
            mBackgroundQueryHandler.startPost(TOKEN_GETDETAIL, null, uri, params);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置事件监听
     */
    private void setEvent() {
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
    }

    public void _onRecord(View v) {
        try{
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // A null info, a null URL or no activity able to view the URL all raise
            // RuntimeExceptions, which the catch turns into the failure toast.
            Uri content_url = Uri.parse(info.getUrl());
            intent.setData(content_url);
            startActivity(intent);
        } catch (RuntimeException e) {
            Toast.makeText(mContext, "操作失败！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public void _onShare(View v) {
        // 跳转到通讯录分享
        Intent intent = new Intent(mContext, com.welravia.SmsHelper.widget.addressbook.MainActivity.class);
        startActivityForResult(intent, REQUEST_CODE_OPEN_ADDRESSBOOK);
    }

    private void refreshUI() {
        if (info != null) {
            // urlType "0" shows the app block, hides tv_activity and uses the download label; any
            // other value, including the "" default, does the reverse and uses the other label.
            ll_app.setVisibility("0".equals(info.getUrlType()) ? View.VISIBLE : View.GONE);
            tv_activity.setVisibility(!"0".equals(info.getUrlType()) ? View.VISIBLE : View.GONE);
            record.setText("0".equals(info.getUrlType()) ? "下载" : "阅读");

            // With shareCount 3 and accumateAwardCount 10 the text ends in "3/10"; tv_shareCount
            // gets the same text.
            tv_activity.setText("分享成功\t" + shareCount + "/" + accumateAwardCount);
            tv_rule.setText(info.getShareRule());
            tv_name.setText(info.getName());
            tv_content.setText(info.getContent());
            tv_shareCount.setText("分享成功\t" + shareCount + "/" + accumateAwardCount);
            tv_installCount.setText("安装成功\t" + installCount);
            mImageLoader.displayImage(info.getIconUrl(), share_icon, mDisplayImageOptions, null);
        }
    }

    private static int toCount(String value) {
        // A null or empty string gives 0 and "12" gives 12; other non-numeric text throws
        // NumberFormatException, which reaches onPostComplete's catch.
        return (value == null || value.length() == 0) ? 0 : Integer.parseInt(value);
    }

    @Override
    protected String getHeaderTitle() {
        return "分享有奖";
    }

    @Override
    protected boolean onBackable() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled results are ignored; for the address book's OK result,
        // data is dereferenced without a null check.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_OPEN_ADDRESSBOOK) {
            String mNumbers = data.getStringExtra("Contact");
            receipts.clear();
            final StringBuilder sb = new StringBuilder();
            ContactList contacts = ContactList.getByNumbers(mNumbers,
                    false, false);
            for (Contact contact : contacts) {
                // Invalid numbers are skipped and collected in sb as "name and number;" so that
                // one toast can list them all.
                if (!(TelecomUtil.isValidCellPhoneNumer(contact.getNumber()))) {
                    System.out.println("--->无效号码： " + contact.getNameAndNumber() + ";");
                    sb.append(contact.getNameAndNumber() + ";");
                    continue;
                }

                String str = "";
                // When the contact's name equals its number, meaning no separate name, the entry
                // is the trimmed number alone; otherwise the trimmed number followed by ";" and
                // the name.
                if (contact.getNumber().equals(contact.getName())) {
                    str = TelecomUtil.trimToDigitAnd86(contact.getNumber());
                } else {
                    str = TelecomUtil.trimToDigitAnd86(contact.getNumber())
                            + ";" + contact.getName();
                }
                System.out.println("-->通讯录返回： " + str);
                receipts.add(str);
            }

            if (sb.length() > 0){
                Toast.makeText(mContext,
                        sb.append("号码无效!").toString(),
                        Toast.LENGTH_SHORT).show();
            }
            // The share request is posted only if at least one number was valid.
            if (!receipts.isEmpty()) {
                // 提交分享请求
                try {
                    final URI uri = new URI("http://sms-helper.example/shs/app/share!share.action");
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("imsi", TelecomUtil.getImsi(mContext));
                    params.put("appId", appId);
                    params.put("account", account);
                    // Throws if the detail has not loaded (info is null); the catch then shows the
                    // share-failure toast and nothing is posted.
                    params.put("content", info.getContent());
                    params.put("say", "");// 不传递分享语
                    params.put("friendNumAndNames", receipts);
                    params.put("imei", TelecomUtil.getImei(mContext));
                    mBackgroundQueryHandler.startPost(TOKEN_SHARE_FRIENDS, null, uri, params);
                    pd.setMessage("正在提交分享请求。。。");
                    pd.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "分享操作失败！", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    private class BackgroundQueryHandler extends AsyncHttpQueryHandle {
        private Context mContext;

        public BackgroundQueryHandler(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        protected void onPostComplete(int token, Object cookie,
                                      HttpJsonResult result) {
            // Dismissed first so the dialog closes whether the request succeeded or failed.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            try {
                if (result.success()) {
                    processResult(result, token);
                } else {
                    // Code 1 only shows the no-network toast. Any other failure also closes the
                    // screen when it was the detail request, since there is nothing to display; a
                    // failed share keeps the page open.
                    if (result.getResultCode() == 1) {
                        Toast.makeText(mContext, R.string.alert_no_network,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, R.string.alert_fail_network,
                                Toast.LENGTH_LONG).show();
                        switch (token) {
                            case TOKEN_GETDETAIL:
                                ShareDetailActivity.this.finish();
                                break;

                            default:
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, R.string.alert_fail_network,
                        Toast.LENGTH_LONG).show();
                if (token == TOKEN_GETDETAIL) {
                    ShareDetailActivity.this.finish();
                }
            }
        }

        /**
         * 处理返回的信息
         *
         * @param result
         * @param token
         * @throws Exception
         */
        private synchronized void processResult(HttpJsonResult result, int token)
                throws Exception {
            JSONObject json = result.getJsonResult();
            System.out.println("--->详情: " + json);
            // A null JSON body does nothing further; the progress dialog is already dismissed.
            if (json != null) {
                switch (token) {
                    case TOKEN_GETDETAIL:
                        // "appInfo" is required and its absence throws; every other field falls
                        // back to "" when missing.
                        JSONObject appInfo = json.getJSONObject("appInfo");
                        info = new ShareDetailInfo();
                        info.setShareRule(json.has("shareRule") ? json
                                .getString("shareRule") : "");
                        info.setShareCount(json.has("shareCount") ? json
                                .getString("shareCount") : "");
                        info.setSetupCount(json.has("setupCount") ? json
                                .getString("setupCount") : "");
                        info.setAccumateAwardCount(json.has("accumateAwardCount") ? json
                                .getString("accumateAwardCount") : "");


                        info.setArea(appInfo.has("area") ? appInfo
                                .getString("area") : "");
                        info.setAwardActivityId(appInfo.has("awardActivityId") ? appInfo
                                .getString("awardActivityId") : "");
                        info.setContent(appInfo.has("content") ? appInfo
                                .getString("content") : "");
                        info.setIconUrl(appInfo.has("iconUrl") ? appInfo
                                .getString("iconUrl") : "");
                        info.setId(appInfo.has("id") ? appInfo.getString("id")
                                : "");
                        info.setInfo(appInfo.has("info") ? appInfo
                                .getString("info") : "");
                        info.setName(appInfo.has("name") ? appInfo
                                .getString("name") : "");
                        info.setNotifyAwardResultUrl(appInfo.has("notifyAwardResultUrl") ? appInfo
                                .getString("notifyAwardResultUrl") : "");
                        info.setNotifyUrl(appInfo.has("notifyUrl") ? appInfo
                                .getString("notifyUrl") : "");
                        info.setOpen(appInfo.has("open") ? appInfo
                                .getString("open") : "");
                        info.setQueryShareSuccUrl(appInfo.has("queryShareSuccUrl") ? appInfo
                                .getString("queryShareSuccUrl") : "");
                        info.setType(appInfo.has("type") ? appInfo
                                .getString("type") : "");
                        info.setUrl(appInfo.has("url") ? appInfo
                                .getString("url") : "");
                        info.setUrlType(appInfo.has("urlType") ? appInfo
                                .getString("urlType") : "");

                        // The counters are parsed once here; later shares update shareCount
                        // locally rather than re-reading info.
                        shareCount = toCount(info.getShareCount());
                        installCount = toCount(info.getSetupCount());
                        accumateAwardCount = toCount(info.getAccumateAwardCount());

                        try{
                            // Caught locally so that an empty or non-numeric id still lets
                            // refreshUI run.
                            uri = ContentUris.withAppendedId(AppDatas.CONTENT_APP_INFO_URI, Long.parseLong(info.getId()));
                        } catch (RuntimeException e){
                            e.printStackTrace();
                        }

                        refreshUI();
                        break;
                    case TOKEN_SHARE_FRIENDS:
                        // A missing or false "success" shows the failure toast and leaves the
                        // counters and SMS sending untouched.
                        if (!json.has("success") || !json.getBoolean("success")) {
                            Toast.makeText(mContext, "分享操作失败！",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Adds the server's count to the local total so the display updates
                        // without refetching, for example 3 + 2 shows 5.
                        int count = json.getInt("count");
                        shareCount += count;
                        refreshUI();

                        // "url", "details" and "msg" are required; if one is missing, the
                        // exception reaches onPostComplete after the count has already been
                        // applied.
                        String url = json.getString("url");
                        JSONArray details = json.getJSONArray("details");
                        for (int i = 0; i < details.length(); i++) {
                            JSONObject temp = details.getJSONObject(i);
                            String number = temp.getString("num");
                            String code = temp.getString("code");
                            // Each message is the app content, then the shared url, then that
                            // friend's code, joined with no separators; one service start is
                            // issued per detail entry.
                            String content = info.getContent() + url + code;
                            Intent intent = new Intent(mContext, SmsSenderService.class);
                            intent.putExtra("content", content);
                            intent.putExtra("number", number);
                            startService(intent);
                        }
                        String msg = json.getString("msg");
                        // The server's message is shown in the share dialog, which btn_ok
                        // dismisses.
                        say.setText(msg);
                        shareDialog.show();
                        System.out.println(json.getString("msg"));
                        break;
                }
            }
        }

    }
}
