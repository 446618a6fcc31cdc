/*
 * Shows an image loaded from mCodePath through Universal Image Loader, with a title, a text field
 * and up to two buttons. Titles, listeners and the closable flag are only stored by their setters
 * and are read in onCreate, which runs on the first show. They must therefore be set before show
 * to take effect, apart from setTitle, which also updates a live title view. The positive listener
 * gets the dialog and the current field text. Neither button dismisses the dialog, so the
 * listeners must do that themselves.
 */
package com.welravia.SmsHelper.widget.dailog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ShareCodeDialog extends Dialog {
    private View mCloseView;
    private Button mPositiveBtn;
    private Button mNegatieBtn;
    private String mTitle;
    private String mPositiveTitle;
    private String mNegativeTitle;
    private TextView mTitleView;
    private View mContentView;
    private FrameLayout mContainerView;
    private OnPositiveClickListener mOnPositiveClickListener;
    private OnNegativeClickListener mOnNegativeClickListener;
    private Context mContext;
    private boolean mClosable;
    private ImageView ivCodeImg;
    private TextView etCodeContent;
    /**
     * Shows the default app drawable while loading, for an empty path and on failure, and rounds
     * the loaded bitmap's corners with radius 20.
     */
    private DisplayImageOptions mDisplayImageOptions;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private String mCodePath;

    public ShareCodeDialog(Context context, String codePath) {
        super(context);
        this.mContext = context;
        this.mCodePath = codePath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.dialog_share_code);
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.app_default).showImageForEmptyUri(R.drawable.app_default)
                .showImageOnFail(R.drawable.app_default).displayer(new RoundedBitmapDisplayer(20))
                .build();
        initViews();
        renderDialog();
    }

    private void initViews() {
        ivCodeImg = (ImageView) findViewById(R.id.iv_code_img);
        ivCodeImg.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new load of the same path, so a failed load can be tried again
                // by tapping the image.
                mImageLoader.displayImage(mCodePath, ivCodeImg, mDisplayImageOptions, null);
            }
        });
        etCodeContent =(TextView) findViewById(R.id.et_code_content);
        mTitleView = (TextView) findViewById(R.id.title);
        mCloseView = findViewById(R.id.closer);
        mCloseView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
        mPositiveBtn = (Button) findViewById(R.id.btn_ok);

        // An empty or null title falls back to the confirm string.
        mPositiveBtn
                .setText(TextUtils.isEmpty(mPositiveTitle) ? mContext.getResources().getString(
                        R.string.confirm) : mPositiveTitle);

        mPositiveBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPositiveClickListener != null) {
                    // Passes the field's text as it stands at click time; an empty field gives an
                    // empty string.
                    mOnPositiveClickListener.onClick(ShareCodeDialog.this, etCodeContent.getText().toString());
                }
            }
        });
        mNegatieBtn = (Button) findViewById(R.id.btn_cancel);
        mNegatieBtn
                .setText(TextUtils.isEmpty(mNegativeTitle) ? mContext.getResources().getString(
                        R.string.cancel) : mNegativeTitle);
        mNegatieBtn.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                if (mOnNegativeClickListener != null) {
                    mOnNegativeClickListener.onClick(ShareCodeDialog.this);
                }

            }
        });
    }

    public void renderDialog() {
        // mClosable defaults to false, so the closer stays hidden unless setClosable(true) was
        // called before the first show.
        if (!isClosable()) {
            mCloseView.setVisibility(View.INVISIBLE);
        }
        mTitleView.setText(TextUtils.isEmpty(mTitle) ? "" : mTitle);

        // If both listeners are null, the whole bar is hidden. If only one is null, just that
        // button is hidden. If both are set, both buttons stay visible.
        if (mOnNegativeClickListener == null && mOnPositiveClickListener == null) {
            findViewById(R.id.bottom).setVisibility(View.GONE);
        } else {
            if (mOnNegativeClickListener == null) {
                mNegatieBtn.setVisibility(View.GONE);
            } else if (mOnPositiveClickListener == null) {
                mPositiveBtn.setVisibility(View.GONE);
            }

        }
        // Loads the image once the views are ready; the display options supply the default
        // drawable if mCodePath is empty or the load fails.
        mImageLoader.displayImage(mCodePath, ivCodeImg, mDisplayImageOptions, null);
    }

    public void setClosable(boolean closable) {
        this.mClosable = closable;
    }

    public boolean isClosable() {
        return mClosable;
    }

    public View getContentView() {
        return mContentView;
    }

    @Override
    public void setContentView(View contentView) {
        this.mContentView = contentView;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Before creation only the field is set, and renderDialog applies it later; after creation the
     * view is updated directly.
     */
    public void setTitle(String title) {
        this.mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public void setOnPositiveClickListener(OnPositiveClickListener l) {
        this.mOnPositiveClickListener = l;
    }

    public void setOnNegativeClickListener(OnNegativeClickListener l) {
        this.mOnNegativeClickListener = l;
    }

    public void setPositiveTitle(String str) {
        this.mPositiveTitle = str;
    }

    public void setNegativeTitle(String str) {
        this.mNegativeTitle = str;
    }

    public static interface OnPositiveClickListener {
        public void onClick(ShareCodeDialog d, String content);
    }

    public static interface OnNegativeClickListener {
        void onClick(ShareCodeDialog d);
    }
}
