/*
 * Shows the recipients of a message as a title bar: one recipient gets a name, a number and a
 * picture, several get a joined name list with a count, and none hides both layouts. Child views
 * are looked up in onFinishInflate, so populate works only on the inflated layout.
 */
package com.welravia.SmsHelper.widget.recipient;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.Company;
import com.welravia.SmsHelper.data.Contact;
import com.welravia.SmsHelper.data.ContactList;

/**
 * 收件人标题栏，显示单个或多个收件人的信息。
 */
public class RecipientsTitleView extends LinearLayout{

    private Context mContext;
    private View mSingleRecipientLayout;
    private View mMultiRecipientLayout;
    private ImageView mHeadPhoto;
    
    private TextView mContactName;
    private TextView mContactPhone;
    private TextView mMultiContactName;
    private TextView mContactCount;

    public RecipientsTitleView(Context context) {
        super(context);
        mContext = context;
    }

    public RecipientsTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    private void initResourceRefs() {
        mHeadPhoto = (ImageView)findViewById(R.id.contactHeadPic);
        
        mSingleRecipientLayout = findViewById(R.id.single_recipient_layout);
        mContactName = (TextView)findViewById(R.id.contactName);
        mContactPhone = (TextView)findViewById(R.id.contactPhone);
        
        
        mMultiRecipientLayout = findViewById(R.id.multi_recipient_layout);
        mMultiContactName = (TextView)findViewById(R.id.multiContactName);
        mContactCount = (TextView)findViewById(R.id.contactCount);
        
    }

    /**
     * A Company found by the number replaces the contact's name and picture; otherwise the
     * contact's avatar is used, with a stock drawable as the fallback.
     */
    public void populate(ContactList contacts){
        if(contacts.size() == 1){
            mSingleRecipientLayout.setVisibility(View.VISIBLE);
            mMultiRecipientLayout.setVisibility(View.GONE);
            
            final Company company = Company.get(contacts.get(0).getNumber());
            mContactName.setText((company==null)?contacts.get(0).getName():company.getName());
            mContactPhone.setText(contacts.get(0).getNumber());
            // The number is hidden when it would repeat the displayed name exactly.
            if(mContactName.getText().toString().equals(mContactPhone.getText().toString())){
                mContactPhone.setVisibility(View.GONE);
            }else{
                mContactPhone.setVisibility(View.VISIBLE);
            }
            mHeadPhoto.setImageDrawable((company==null)?contacts.get(0).getAvatar(mContext, mContext.getResources().getDrawable(R.drawable.ic_contact)):company.getIcon());
        }else if(contacts.size() > 1){
            for(Contact c:contacts){
                System.out.println(c);
            }
            
            mSingleRecipientLayout.setVisibility(View.GONE);
            mMultiRecipientLayout.setVisibility(View.VISIBLE);
            mMultiContactName.setText(contacts.formatNames(","));
            // The count text stays empty for exactly two recipients; three recipients fill the
            // count format with 3.
            mContactCount.setText((contacts.size()==2)?"":mContext.getString(R.string.recipient_title_contact_count, contacts.size()));
            mHeadPhoto.setImageResource(R.drawable.ic_multi_contact);
        }else{
            mSingleRecipientLayout.setVisibility(View.GONE);
            mMultiRecipientLayout.setVisibility(View.GONE);
        }
    }
    
    
    
    /* (non-Javadoc)
     * @see android.widget.LinearLayout#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initResourceRefs();
    }

}
