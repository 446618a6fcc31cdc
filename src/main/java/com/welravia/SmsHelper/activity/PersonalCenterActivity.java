/*
 * Lets the user sign in to an account, have the account detected from the device, log out, switch
 * or register accounts, and change a profile photo. At start-up, initViews reads the stored
 * account and the auto-login flag from AppPreference. With an account it shows the signed-in
 * panel; without one it shows the login fields and, if auto-login is on, posts device identifiers
 * for authentication. Both network calls go through BackgroundQueryHandler, which tells them apart
 * by token and, on success, stores the account and switches to the signed-in view. Photo changes
 * chain activity results: a gallery or camera result leads to a crop request, whose bitmap is
 * saved to a private file whose path is kept under "my_photo".
 */
package com.welravia.SmsHelper.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.MmsApp;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.data.Decrypt;
import com.welravia.SmsHelper.udp.ServiceOperat;
import com.welravia.SmsHelper.ui.IconListAdapter;
import com.welravia.SmsHelper.util.BitmapUtil;
import com.welravia.SmsHelper.util.DateUtil;
import com.welravia.SmsHelper.util.TelecomUtil;
import com.welravia.SmsHelper.util.Util;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpJsonResult;
import com.welravia.cryptsms.CryptSms;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterActivity extends BaseActivity {

    /**
     * Tokens are passed to startPost and come back in onPostComplete to choose which reply is
     * being handled; the back key on the progress dialog cancels both.
     */
    private static final int TOKEN_QUERY_AUTH = 1;
    private static final int TOKEN_ACCOUNT_LOGIN = 2;

    /**
     * These request codes route results in onActivityResult: register and switch share one refresh
     * path, and image and camera both end in a crop request.
     */
    private static final int REQUEST_CODE_ACCOUNT_SWITCH = 1701;
    private static final int REQUEST_CODE_REGISTER = 1710;
    public static final int REQUEST_CODE_IMAGE = 1000;
    public static final int REQUEST_CODE_CAMERA = 1001;
    public static final int REQUEST_CODE_CROP = 1002;

    /**
     * The cropped photo is written under this name in the app's private files directory, and its
     * absolute path is what the "my_photo" preference holds.
     */
    private static final String MY_PHOTO_NAME = "my_photo.png";

    /** 彩信草稿图片的临时存放处（拍照的输出位置） */
    private static final class ScrapSpace {
        /**
         * This URI is read as the image source when a camera or crop result comes back without an
         * Intent.
         */
        static final Uri CONTENT_URI = Uri.parse("content://mms/scrapSpace");
    }

    private Button mForgetPwdBtn;
    private ImageButton mSwitchBtn;
    private Button mRegisterBtn;
    private EditText mAccountEt;
    private EditText mPasswordEt;
    private Button mLoginBtn;
    private CheckBox mAutoLogin;
    private ImageButton mBackBtn;
    private Button mLogoutBtn;
    private Button mAlterPasswordBtn;
    private TextView mMyAccountTv;
    private View mWithAccountButtonPanel;
    private View mAccountArea;
    private ImageButton mPhotoBtn;
    private ProgressDialog mProgressDialog;

    /**
     * The handler is created in onCreate before initViews runs, because initViews may call
     * authAccount, which posts through it at once.
     */
    private BackgroundQueryHandler mBackgroundQueryHandler;

    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        mBackgroundQueryHandler = new BackgroundQueryHandler(this);
        setContentView(R.layout.activity_personal_center);
        initViews();
    }

    private void initViews() {
        mWithAccountButtonPanel = findViewById(R.id.buttons_with_account);

        mRegisterBtn = (Button) findViewById(R.id.register);
        mLoginBtn = (Button) findViewById(R.id.login);
        mForgetPwdBtn = (Button) findViewById(R.id.forget_pwd);
        mSwitchBtn = (ImageButton) findViewById(R.id.btn_switch);
        mAutoLogin = (CheckBox) findViewById(R.id.auto_login);
        mSwitchBtn.setOnClickListener(new SwitchAccountListener());
        mForgetPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalCenterActivity.this, AccountForgetPwdActivity.class);
                startActivity(intent);
            }
        });
        mRegisterBtn.setOnClickListener(new RegisterListener());

        mAccountEt = (EditText) findViewById(R.id.account);
        mPasswordEt = (EditText) findViewById(R.id.password);
        mLoginBtn.setOnClickListener(new LoginListener());

        mBackBtn = (ImageButton) findViewById(R.id.btn_back);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLogoutBtn = (Button) findViewById(R.id.logout);
        mAlterPasswordBtn = (Button) findViewById(R.id.alter_password);
        mMyAccountTv = (TextView) findViewById(R.id.my_account);
        mAccountArea = findViewById(R.id.account_area);

        mPhotoBtn = (ImageButton) findViewById(R.id.my_photo);
        // The saved photo is restored only when a path is stored and the file still exists;
        // otherwise the button keeps its layout image.
        String path = AppPreference.getString("my_photo", "");
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if(file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                Bitmap circleBitmap = BitmapUtil.cropCycle(this, bitmap);
                mPhotoBtn.setImageBitmap(circleBitmap);
            }
        }

        mPhotoBtn.setOnClickListener(new EditPhotoListener(this));

        // One dialog is shared by auto-detection and login; onPostComplete dismisses it after
        // every reply, whether it succeeded or failed.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog .setCancelable(true);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back cancels any pending request for either token; returning false leaves the
                // key to the dialog itself, which is cancelable and so closes.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        mBackgroundQueryHandler.cancelOperation(TOKEN_QUERY_AUTH);
                        mBackgroundQueryHandler.cancelOperation(TOKEN_ACCOUNT_LOGIN);
                    default:
                        break;
                }
                return false;
            }
        });

        // auto_login defaults to true when it was never stored, so a first launch with no account
        // starts device authentication at once. An empty account string means signed out, which is
        // why LogoutListener writes "".
        String account = AppPreference.getString("account", "");
        boolean autologin = AppPreference.getBoolean("auto_login", true);
        mAutoLogin.setChecked(autologin);
        if (TextUtils.isEmpty(account)) {
            initWithoutAccount();
            if(autologin) {
                authAccount();
            }
        } else {
            initWithAccount(account);
        }
    }

    /**
     * Builds the device-identification request from the IMSI, IMEI, client IP, Android ID and a
     * 14-digit yyyyMMddHHmmss timestamp, then shows the loading dialog while it runs.
     */
    private void authAccount() {
        try {
            mProgressDialog.setMessage(getString(R.string.loading_account_info));
            mProgressDialog.show();
            URI url = new URI("http://api.example/shs/app/welcome!welcome.action");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("imsi", TelecomUtil.getImsi(this));
            String imei = TelecomUtil.getImei(this);
            params.put("imei", imei);
            params.put("clientIp", TelecomUtil.getIpAddress(this));
            CryptSms cryptSms = new CryptSms();
            String clientTimeStamp = DateUtil.getDateStr(new Date(), "yyyyMMddHHmmss");
            params.put("clientTimeStamp", clientTimeStamp);
            // The auth value is added only when a telecom network type is known (not -1) or the
            // IMEI is non-empty. It is computed from the IMSI and the same timestamp sent as
            // clientTimeStamp, so the two must stay in step.
            if ((TelecomUtil.getTelcomNetType(this) != -1) || !TelecomUtil.getImei(this).equals("")) {

                String auth = cryptSms.JNICryptEverything(this,
                        TelecomUtil.getImsi(this),
                        clientTimeStamp,
                        "");
                params.put("auth", auth);
            }
            // Install details (info.*) are sent until one auth reply has been handled:
            // onPostComplete sets this flag to true after any successful HTTP result for this
            // token, even when the JSON reports failure.
            boolean hasRecordInstallInfo = AppPreference.getBoolean("has_record_apk_install_info", false);
            params.put("hasRecordApkInfo", hasRecordInstallInfo);
            params.put("androidId", TelecomUtil.getAndroidId(this));
            if (!hasRecordInstallInfo) {
                params.put("info.imsi", TelecomUtil.getImsi(this));
                params.put("info.imei", TelecomUtil.getImei(this));
                params.put("info.channelId", MmsApp.getChannelId());
                params.put("info.netType", TelecomUtil.getTelcomNetType(this));
                params.put("info.version", Util.getAppVersionCode(this));
            }
            // No cookie is passed, because the account comes from the reply JSON, unlike login,
            // where the typed account is the cookie.
            mBackgroundQueryHandler.startPost(TOKEN_QUERY_AUTH, null, url, params);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to the signed-in layout and connects through ServiceOperat. Start-up, activity
     * results and both successful replies call it, so the listeners are set again each time.
     */
    private void initWithAccount(String account) {
        mMyAccountTv.setText("当前帐号：" + account);
        mSwitchBtn.setVisibility(View.VISIBLE);
        mWithAccountButtonPanel.setVisibility(View.VISIBLE);
        mAccountArea.setVisibility(View .GONE);

        mLogoutBtn.setOnClickListener(new LogoutListener());
        mAlterPasswordBtn.setOnClickListener(new AlterPwdListener());

        ServiceOperat.connectServer(this);
    }

    /**
     * Clears both fields so the last credentials are not left in the form after logout;
     * disconnecting is left to LogoutListener.
     */
    private void initWithoutAccount() {
        mSwitchBtn.setVisibility(View.GONE);
        mMyAccountTv.setText(getString(R.string.account));
        mWithAccountButtonPanel.setVisibility(View.GONE);
        mAccountArea.setVisibility(View.VISIBLE);

        mAccountEt.setText("");
        mPasswordEt.setText("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The register and switch screens are expected to have stored the new account; this only
        // re-reads it and refreshes the view when it is non-empty.
        if ((requestCode == REQUEST_CODE_REGISTER || requestCode == REQUEST_CODE_ACCOUNT_SWITCH)
                && resultCode == RESULT_OK) {
            String account = AppPreference.getString("account", "");
            if(!TextUtils.isEmpty(account)) {
                initWithAccount(account);
            }
        }

        if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode != RESULT_OK) {
                return;
            }
            // With no Intent, the photo is taken to be at the ScrapSpace URI, so that is what gets
            // cropped.
            if (data == null) {
                cropPhoto(ScrapSpace.CONTENT_URI);
            } else {
                Uri inputUri = data.getData();
                if (inputUri == null) {
                    // When only a thumbnail Bitmap comes back under "data", it is inserted into
                    // the media store to get a content URI the crop activity can read; insertImage
                    // gives null when that fails.
                    Bundle extras = data.getExtras();

                    if (extras != null) {
                        Bitmap b = (Bitmap) extras.get("data");
                        String path = MediaStore.Images.Media.insertImage(getContentResolver(), b, null, null);
                        inputUri = path != null ? Uri.parse(path) : null;
                    }
                }
                // The last fallback is a fixed temporary JPEG path.
                if (inputUri == null) {
                    File mTempAttachmentFile = new File("/sdcard/mms/scrapSpace/.temp.jpg");
                    inputUri = Uri.fromFile(mTempAttachmentFile);
                }

                if(inputUri != null) {
                    cropPhoto(inputUri);
                } else {
                    Toast.makeText(this, R.string.fail_change_photo, Toast.LENGTH_SHORT).show();
                }
            }
            return;
        }

        if (requestCode == REQUEST_CODE_IMAGE) {
            // data is null when the picker was cancelled
            Uri inputUri = data != null ? data.getData() : null;
            if(inputUri != null) {
                cropPhoto(inputUri);
            } else {
                Toast.makeText(this, R.string.fail_change_photo, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // cropPhoto asks for return-data, so the crop bitmap normally arrives under "data";
        // without an Intent it is read from ScrapSpace. The bitmap is written as PNG over any
        // earlier MY_PHOTO_NAME file. The path is stored only after the write completes, so any
        // exception leaves path null and shows the failure toast.
        if (requestCode == REQUEST_CODE_CROP) {
            Bitmap b = null;
            Bitmap bitmap = null;

            String path = null;

            try {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    b = (Bitmap) extras.get("data");
                } else {
                    b = MediaStore.Images.Media.getBitmap(getContentResolver(), ScrapSpace.CONTENT_URI);
                }
                FileOutputStream outStream = openFileOutput(MY_PHOTO_NAME, MODE_WORLD_READABLE);
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    b.compress(Bitmap.CompressFormat.PNG, 100, out);
                    outStream.write(out.toByteArray());
                } finally {
                    outStream.close();
                }
                path = getFilesDir().getAbsolutePath() + File.separator + MY_PHOTO_NAME;
                AppPreference.putString("my_photo", path);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The saved file is decoded again and cut to a circle, then shown on the button and
            // handed to MmsApp as well.
            if (path != null) {
                bitmap = BitmapFactory.decodeFile(path);
                Bitmap circleBitmap = BitmapUtil.cropCycle(this, bitmap);
                mPhotoBtn.setImageBitmap(circleBitmap);
                ((MmsApp)getApplication()).setMyPhotoBitmap(circleBitmap);
            } else {
                Toast.makeText(this, R.string.fail_change_photo, Toast.LENGTH_SHORT).show();
            }
            return;
        }
    }

    /**
     * Asks the crop activity for a 1:1 square scaled to 150×150 and returned inside the result
     * Intent, so the REQUEST_CODE_CROP branch receives a small bitmap.
     */
    private void cropPhoto(Uri inputUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inputUri, "image/*");

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY",150);

        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    /**
     * The checkbox state is saved before validation, so it sticks even when login is not sent. The
     * account is checked before the password, and only the first empty field shakes. The password
     * goes out as an MD5 hash under encryptPwd, and the typed account rides as the cookie so the
     * reply handler stores exactly the name that was submitted.
     */
    private class LoginListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AppPreference.putBoolean("auto_login", mAutoLogin.isChecked());
            String account = mAccountEt.getText().toString();
            if (TextUtils.isEmpty(account)) {
                shakeAndToast(mAccountEt, getString(R.string.warn_phone_number_not_empty));
            } else {
                String pwd = mPasswordEt.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    shakeAndToast(mPasswordEt, getString(R.string.warn_password_not_empty));
                } else {
                    try {
                        mProgressDialog.setTitle(R.string.logining);
                        mProgressDialog.show();
                        URI url = new URI("http://api.example/shs/app/account!login.action");
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("account", account);
                        params.put("encryptPwd", Util.md5(pwd));
                        mBackgroundQueryHandler.startPost(TOKEN_ACCOUNT_LOGIN, account, url, params);
                    } catch (Exception e) {
                    }
                }
            }
        }

        /**
         * Focus moves to the failing field so the user can type into it at once.
         */
        private void shakeAndToast(View view, String error) {
            Animation shake = AnimationUtils.loadAnimation(PersonalCenterActivity.this,
                    R.anim.shake);
            view.requestFocus();
            view.startAnimation(shake);
            Toast.makeText(PersonalCenterActivity.this, error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The screen is started for a result so that onActivityResult can show the signed-in view when
     * it returns RESULT_OK.
     */
    private class RegisterListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PersonalCenterActivity.this, AccountRegisterActivity.class);
            startActivityForResult(intent, REQUEST_CODE_REGISTER);
        }
    }

    /**
     * As with registering, a RESULT_OK return re-reads the stored account and refreshes the view.
     */
    private class SwitchAccountListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PersonalCenterActivity.this, AccountSwitchActivity.class);
            startActivityForResult(intent, REQUEST_CODE_ACCOUNT_SWITCH);
        }
    }

    /**
     * Logout turns auto_login off, so the next launch will not detect the account again. It then
     * empties the stored account, resets the view, disconnects from the server, clears
     * Decrypt.tempDecrypt and runs Decrypt.init again.
     */
    private class LogoutListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AppPreference.putBoolean("auto_login", false);
            AppPreference.putString("account", "");
            initWithoutAccount();
            ServiceOperat.disConnectServer(PersonalCenterActivity.this);
            Decrypt.tempDecrypt.clear();
            Decrypt.init(PersonalCenterActivity.this);
        }
    }

    private class AlterPwdListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PersonalCenterActivity.this, AccountAlterPwdActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The dialog builder is made once per listener, and each click shows a dialog from it. A
     * tapped row is mapped to its item id through the adapter, and that id, not the row position,
     * picks the action.
     */
    private class EditPhotoListener implements View.OnClickListener {
        private AlertDialog.Builder builder;
        private PhotoSelectorAdapter mPhotoSelectorAdapter;

        private EditPhotoListener(Context context) {
            builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.change_my_photo);
            if(mPhotoSelectorAdapter == null) {
                mPhotoSelectorAdapter = new PhotoSelectorAdapter(context);
            }
            builder.setAdapter(mPhotoSelectorAdapter,  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectPhotoType(((IconListAdapter.IconListItem) mPhotoSelectorAdapter.getItem(which)).getId());
                    dialog.dismiss();
                }
            });
        }

        /**
         * The default choice restores the built-in icon, stores an empty path (which initViews
         * treats as no photo) and clears MmsApp's bitmap. The gallery and camera choices start
         * activities whose results reach onActivityResult and lead on to a crop.
         */
        private void selectPhotoType(int type) {
            switch (type) {
                case PhotoSelectorAdapter.ITEM_DEFAULT:
                    mPhotoBtn.setImageResource(R.drawable.ic_contact_big);
                    AppPreference.putString("my_photo", "");
                    ((MmsApp)getApplication()).setMyPhotoBitmap(null);
                    break;

                case PhotoSelectorAdapter.ITEM_IMAGE:
                    Intent mediaIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    mediaIntent.setType("image/*");
                    Intent innerIntent = Intent.createChooser(mediaIntent, null);
                    startActivityForResult(innerIntent, REQUEST_CODE_IMAGE);
                    break;

                case PhotoSelectorAdapter.ITEM_CAMERA:
                    Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, REQUEST_CODE_CAMERA);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            builder.show();
        }
    }

    /**
     * Each ITEMS row is {id, label string, icon}, and getItems turns the rows into IconListItems
     * in that order, so the dialog lists default, picture and camera top to bottom.
     */
    private static class PhotoSelectorAdapter extends IconListAdapter {

        public static final int ITEM_DEFAULT = 0;
        public static final int ITEM_IMAGE = 1;
        public static final int ITEM_CAMERA = 2;

        private static int[][] ITEMS = {
                { ITEM_DEFAULT, R.string.default_photo, R.drawable.ic_contact },
                { ITEM_IMAGE, R.string.item_picture, R.drawable.ic_attach_picture },
                { ITEM_CAMERA, R.string.item_camera, R.drawable.ic_attach_camera },
        };

        public PhotoSelectorAdapter(Context context) {
            super(context, getItems(context));
        }

        private static List<IconListAdapter.IconListItem> getItems(Context context) {
            List<IconListAdapter.IconListItem> items = new ArrayList<IconListAdapter.IconListItem>();
            for(int i = 0; i < ITEMS.length; i ++) {
                IconListAdapter.IconListItem item = new IconListAdapter.IconListItem(ITEMS[i][0],
                        context.getString(ITEMS[i][1]),
                        ITEMS[i][2]);
                items.add(item);
            }
            return items;
        }
    }

    /**
     * Replies from both posts arrive here. HTTP failures are reported first, then the token picks
     * the JSON handling, and the progress dialog is closed last in every case.
     */
    private class BackgroundQueryHandler extends AsyncHttpQueryHandle {

        private Context mContext;

        public BackgroundQueryHandler(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        protected void onPostComplete(int token, Object cookie, HttpJsonResult result) {
            PersonalCenterActivity.this.logger.debug(result);
            // Result code 1 gets the no-network message and any other failure gets the generic
            // one; no token branch runs then.
            if (!result.success()) {
                if (result.getResultCode() == 1) {
                    Toast.makeText(mContext, R.string.alert_no_network,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, R.string.alert_fail_network,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                switch (token) {
                    // A success reply with a non-empty account stores it under both "account" and
                    // "smsEncryptAccount" and switches the view. A success of false shows the
                    // server's msg, and a JSON error shows the loading-failure toast.
                    case TOKEN_QUERY_AUTH: {
                        JSONObject jsonObject = result.getJsonResult();
                        try {
                            Boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                String account = (String) jsonObject.get("account");
                                if(!TextUtils.isEmpty(account)) {
                                    AppPreference.putString("account", account);
                                    AppPreference.putString("smsEncryptAccount", account);
                                    initWithAccount(account);
                                } else {
                                    Toast.makeText(mContext, R.string.fail_detect_account_info,
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                String msg = (String) jsonObject.get("msg");
                                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, R.string.fail_loading_account_info, Toast.LENGTH_LONG).show();
                        }
                        AppPreference.putBoolean("has_record_apk_install_info", true);
                        break;
                    }
                    // msg is read before success is checked, so the server's message is shown in
                    // both outcomes. A missing msg throws before anything is saved and shows
                    // fail_login instead. On success, last_update_share_apps is reset to 0.
                    case TOKEN_ACCOUNT_LOGIN: {
                        JSONObject jsonObject = result.getJsonResult();
                        try {
                            Boolean success = jsonObject.getBoolean("success");
                            String msg = (String) jsonObject.get("msg");
                            if(success) {
                                String account = (String)cookie;
                                AppPreference.putString("account", account);
                                AppPreference.putString("smsEncryptAccount", account);
                                AppPreference.putLong("last_update_share_apps", 0L);
                                initWithAccount(account);
                            }
                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, R.string.fail_login, Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                }
            }
            mProgressDialog.dismiss();
        }
    }
}
