/*
 * Edits a set of message recipients: each recipient shows as a removable button inside a row
 * layout, placed ahead of a text input whose typed text becomes a recipient on Enter, on the
 * editor's done action, or on losing focus. Typing also runs an asynchronous query on phone
 * contacts, and the cursor it returns fills a suggestion list; tapping a suggestion adds that
 * number. Every change to the recipient set goes through refresh, which rebuilds the buttons, sets
 * the hint and notifies the change listener. The row layout's row-count callback then resizes the
 * container and shows a count. initResourceRefs runs from onFinishInflate, so every method that
 * touches views needs the inflated child layout.
 */
package com.welravia.SmsHelper.widget.recipient;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welravia.SmsHelper.MmsConfig;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.Contact;
import com.welravia.SmsHelper.data.ContactList;
import com.welravia.SmsHelper.ui.MessageUtils;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * 支持包括多个收件人编辑与选择的控件。
 */
public class MultiRecipientsEditor extends LinearLayout {
    private static Log logger = LogFactory.getLog(MultiRecipientsEditor.class);

    /**
     * Tags suggestion queries so that cancelOperation and onQueryComplete act only on this kind of
     * query.
     */
    private static final int SUGGEST_LIST_QUERY_TOKEN = 1;

    private SuggestListQueryHandler mSuggestListQueryHandler;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private RowLayout mRows;
    private Button mAddRecipientBtn;
    private TextView mCountTv;
    private EditText mRecipientEt;
    private ListView mRecipientSuggestLv;
    private LinearLayout mRecipientRowContainer;
    private RecipientSuggestAdapter mRecipientSuggestAdapter;
    private RowClickListener mRowClickListener;
    private OnFocusChangeListener mOnFocusChangeListener;
    private OnRecipientChangeListener mOnRecipientChangeListener;
    /**
     * Insertion order fixes the button order and the order of names in the title. Duplicates are
     * judged by SimpleContact.equals, which compares numbers only, so re-adding a number under
     * another name keeps the first entry.
     */
    private Set<SimpleContact> mRecipients = new LinkedHashSet<SimpleContact>();
    /**
     * Height of one recipient row in pixels; it holds -2 until initResourceRefs reads the
     * dimension resource, and the row-count callback multiplies it.
     */
    private float mBaseRecipientRowHeight = -2;

    public MultiRecipientsEditor(Context context) {
        super(context);
        mContext = context;
    }

    public MultiRecipientsEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        logger.debug("------" + mRecipients);
    }

    /**
     * 设置是否可编辑。
     */
    public void setInputEnabled(boolean enable){
        mRecipientEt.setEnabled(enable);
        mRecipientEt.setHint(enable?R.string.to_friend:R.string.to_friend_from_address_book);
        mRows.setOnClickListener(enable?mRowClickListener:null);
    }

    /**
     * 初始化各成员变量。
     */
    public void initResourceRefs(Context context) {
        mSuggestListQueryHandler = new SuggestListQueryHandler(mContext.getContentResolver());
        mRecipientEt = (EditText) findViewById(R.id.recipients_editor);
        mAddRecipientBtn = (Button) findViewById(R.id.add_recipient);
        mCountTv = (TextView) findViewById(R.id.recipient_count);

        mRows = (RowLayout) findViewById(R.id.recipient_rows);
        mRows.setOnRowChangeListener(new RowLayout.OnRowChangeListener() {
            @Override
            public void onChange(int rowCount) {
                logger.debug("rowCount=" + rowCount);
                // The container height grows with the row count and is capped at three rows; for
                // example, with a 40 px base, 2 rows give 80 px and 5 rows give 120 px.
                float recipientRowHeight = 0;
                if (rowCount > 3) {// 如果大于3行则固定为3行的高度。
                    recipientRowHeight = mBaseRecipientRowHeight * 3;
                } else {
                    recipientRowHeight = rowCount * mBaseRecipientRowHeight;
                }
                logger.debug("recipientRowHeight=" + (int) recipientRowHeight);
                LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) mRecipientRowContainer.getLayoutParams();
                lp.height = (int) recipientRowHeight;
                mRecipientRowContainer.setLayoutParams(lp);

                // The count label shows only when the buttons wrap past one row, and it shows the
                // number of recipients rather than the number of rows.
                if (rowCount > 1) {
                    mCountTv.setVisibility(View.VISIBLE);
                    mCountTv.setText(mContext.getString(R.string.recipient_editor_count_format, mRecipients.size()));
                } else {
                    mCountTv.setVisibility(View.GONE);
                }
            }
        });

        mLayoutInflater = LayoutInflater.from(context);
        mBaseRecipientRowHeight = context.getResources().getDimension(R.dimen.multi_recipient_row_height);
        mRecipientRowContainer = (LinearLayout) findViewById(R.id.recipient_row_container);

        mRecipientSuggestLv = (ListView) findViewById(R.id.recipient_suggest);
        mRecipientSuggestAdapter = new RecipientSuggestAdapter(mContext, null);
        // The suggestion list is optional in the layout; without it the adapter still receives
        // cursors, but nothing is shown.
        if (mRecipientSuggestLv != null) {
            mRecipientSuggestLv.setAdapter(mRecipientSuggestAdapter);
            mRecipientSuggestLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The tag holds the number that RecipientSuggestAdapter.bindView stored.
                    // Clearing the text fires SuggestTip, which cancels the pending query and
                    // empties the list.
                    String number = (String) view.getTag();
                    mRecipientEt.setText("");
                    ContactList contacts = ContactList.getByNumbers(number, true, false);
                    populate(contacts);
                }
            });
        }

        mRecipientEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL comes with a key event; only its down action counts, so the up action
                // of the same press does not trigger a second add.
                boolean isDown = (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN);
                boolean handled = false;
                if (isDown || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    String s = v.getText().toString();
                    if (!TextUtils.isEmpty(s)) {
                        Contact c = Contact.get(s, false);
                        // Only text whose resolved number passes the phone-number test is added;
                        // anything else stays in the field and is only printed to standard output.
                        if (Telephony.Mms.isPhoneNumber(c.getNumber())) {
                            v.setText("");
                            MultiRecipientsEditor.this.add(SimpleContact.translate(c));
                        } else {
                            System.out.println("无效收件人");
                        }
                    }
                    // The action is consumed even for empty or rejected text, so the IME's default
                    // action does not run.
                    handled = true;
                }
                return handled;
            }
        });

        // 输入框文字改变监听器。
        mRecipientEt.addTextChangedListener(new SuggestTip());
        // Handles a hardware Enter the same way as the editor action. Both the down and the up
        // action of Enter are consumed; after the down action has cleared the text, the up action
        // finds it empty and adds nothing.
        mRecipientEt.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                logger.debug("keyCode=" + keyCode);
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String s = mRecipientEt.getText().toString();
                    if (!TextUtils.isEmpty(s)) {
                        Contact c = Contact.get(s, false);
                        if (Telephony.Mms.isPhoneNumber(c.getNumber())) {
                            mRecipientEt.setText("");
                            MultiRecipientsEditor.this.add(SimpleContact.translate(c));
                        } else {
                            System.out.println("无效收件人");
                        }
                    }
                    handled = true;
                }

                return handled;
            }
        });
        mRecipientEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss any non-blank text is added, with no phone-number test, after
                // being resolved through Contact.get with true as the second argument. The outer
                // listener is then told hasFocus is true, with this editor as the view.
                if (!hasFocus && !TextUtils.isEmpty(mRecipientEt.getText().toString().trim())) {
                    // TODO 与检测与解析。
                    String text = mRecipientEt.getText().toString().trim();
                    Contact c = Contact.get(text, true);
                    MultiRecipientsEditor.this.add(SimpleContact.translate(c));
                    mRecipientEt.setText("");
                    if (mOnFocusChangeListener != null) {
                        mOnFocusChangeListener.onFocusChange(MultiRecipientsEditor.this, true);
                    }
                }
            }
        });

        mRowClickListener = new RowClickListener();
        mRows.setOnClickListener(mRowClickListener);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        mOnFocusChangeListener = onFocusChangeListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Resolves the child views as soon as the XML children exist, before any caller can reach
        // setters that depend on them.
        initResourceRefs(mContext);
    }

    /**
     * Each mutator changes the set and then calls refresh once, so buttons and listeners always
     * match the set. A number that is already present changes nothing but still triggers a
     * refresh.
     */
    public void add(SimpleContact contact) {
        mRecipients.add(contact);
        logger.debug("add(SimpleContact contact)=" + contact);
        refresh();
    }

    /**
     * A batch add costs a single refresh rather than one per contact.
     */
    public void add(Set<SimpleContact> contacts) {
        mRecipients.addAll(contacts);
        logger.debug(" add(Set<SimpleContact> contacts)" + contacts);
        refresh();
    }

    /**
     * Removal finds the entry by number, through SimpleContact.equals and hashCode.
     */
    public void remove(SimpleContact contact) {
        mRecipients.remove(contact);
        logger.debug("remove(SimpleContact contact)" + contact);
        refresh();
    }

    public void remove(Set<SimpleContact> contacts) {
        mRecipients.removeAll(contacts);
        logger.debug("remove(Set<SimpleContact> contacts)" + contacts);
        refresh();
    }

    public void clear() {
        mRecipients.clear();
        logger.debug("clear");
        refresh();
    }

    /**
     * 刷新显示。
     */
    public void refresh() {
        logger.debug("refresh.........start");
        // The last child of mRows is kept and every other child is removed; for example, 3 buttons
        // plus that child gives count 4, and indexes 0 to 2 are dropped. Buttons are then inserted
        // at indexes 0, 1 and so on, which keeps them in front of it.
        int count = mRows.getChildCount();
        if (count > 1) {// 删除原布局。
            mRows.removeViews(0, count - 1);
        }
        int index = 0;
        for (SimpleContact c : mRecipients) {
        	// The final copy lets the click handler remove this exact recipient; that removal runs
        	// refresh again and rebuilds every button.
        	final SimpleContact contact = c;
            logger.debug("contact=" + contact);
            Button recipientBtn = (Button) mLayoutInflater.inflate(R.layout.item_recipient, null);
            // Inflating with a null parent gives no layout params, so wrap-content margins params
            // are set explicitly.
            recipientBtn.setLayoutParams(new ViewGroup.MarginLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            recipientBtn.setText(c.mName);
            recipientBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    remove(contact);
                }
            });
            mRows.addView(recipientBtn, index);
            index++;
        }

        count = mRows.getChildCount();
        logger.debug("count=" + count);
        // A count above 1 means at least one recipient button sits in front of the kept last
        // child.
        if (count > 1) {// 如果添加了几个收件人，隐藏hint
            mRecipientEt.setHint("");
        } else {// 显示hint
            mRecipientEt.setHint(mContext.getString(R.string.to_hint));
        }

        if (mOnRecipientChangeListener != null) {
            // The listener receives a newly built set on each refresh, and the HashSet does not
            // keep recipient order.
            mOnRecipientChangeListener.onChange(getContacts());
        }
        logger.debug("refresh.........end");
        mRows.requestLayout();
    }

    /**
     * @return the contacts
     */
    public Set<Contact> getContacts() {
        // Each stored number is resolved again through Contact.get; contacts that Contact's
        // equality treats as equal collapse into one entry.
        Set<Contact> datas = new HashSet<Contact>();
        for (SimpleContact sc : mRecipients) {
            Contact c = Contact.get(sc.mNumber, false);
            datas.add(c);
        }
        return datas;
    }

    /**
     * @return the numbers
     */
    public List<String> getNumbers() {
        // Numbers come out in the order they were added, with one entry per distinct number.
        List<String> numbers = new ArrayList<String>();
        for (SimpleContact c : mRecipients) {
            numbers.add(c.mNumber);
        }
        return numbers;
    }

    /**
     * @return 是否包含邮件。
     */
    public boolean containsEmail() {
        boolean found = false;
        for (SimpleContact c : mRecipients) {
            // The stored number field may hold an email address; the first match ends the scan.
            if (Telephony.Mms.isEmailAddress(c.mNumber)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * @return 收件人数量。
     */
    public int getRecipientCount() {
        return mRecipients.size();
    }

    /**
     * @return 输入框中的内容。
     */
    public String getEditText() {
        return mRecipientEt.getText().toString();
    }

    /**
     * 判断地址是否合法。
     * @param contact 联系人
     * @param isMms 是否为彩信
     * @return 地址是否合法
     */
    private boolean isValidAddress(String contact, boolean isMms) {
        // MMS addresses are judged by MessageUtils; for SMS, either a well-formed SMS address or
        // an email address is accepted.
        if (isMms) {
            return MessageUtils.isValidMmsAddress(contact);
        }
        // TODO: PhoneNumberUtils.isWellFormedSmsAddress() only check if the
        // number is a valid
        // GSM SMS address. If the address contains a dialable char, it
        // considers it a well
        // formed SMS addr. CDMA doesn't work that way and has a different
        // parser for SMS address
        // (see CdmaSmsAddress.parse(String address)). We should definitely fix
        // this function for
        // both CDMA and GSM.
        return (PhoneNumberUtils.isWellFormedSmsAddress(contact) || Telephony.Mms.isEmailAddress(contact));
    }

    /**
     * Returns false for an empty recipient set.
     */
    public boolean hasValidRecipient(boolean isMms) {
        boolean found = false;
        for (SimpleContact c : mRecipients) {
            if (isValidAddress(c.mNumber, isMms)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Returns true if any recipient is invalid and is not an alias usable
     * through a configured email gateway.
     */
    public boolean hasInvalidRecipient(boolean isMms) {
        // An invalid address is tolerated when an email gateway is configured and the number
        // counts as an alias. Returns false for an empty set.
        boolean found = false;
        for (SimpleContact c : mRecipients) {
            if (isValidAddress(c.mNumber, isMms)) {
                continue;
            }
            String unknownNumber = c.mNumber;
            if (MmsConfig.getEmailGateway() != null && MessageUtils.isAlias(unknownNumber)) {
                continue;
            }
            found = true;
            break;
        }
        return found;
    }

    /**
     * 格式化无效的号码。
     */
    public String formatInvalidNumbers(boolean isMms) {
        // Lists invalid numbers in insertion order, for example "A, B", or an empty string when
        // none are invalid. The gateway-alias exception from hasInvalidRecipient is not applied
        // here.
        StringBuilder sb = new StringBuilder();
        for (SimpleContact c : mRecipients) {
            if (!isValidAddress(c.mNumber, isMms)) {
                if (sb.length() != 0) {
                    sb.append(", ");
                }
                sb.append(c.mNumber);
            }
        }
        return sb.toString();
    }

    /**
     * 根据已选收件人构建一个收件人群组。
     * @return 返回一个收件人群组。
     */
    public ContactList constructContactsFromInput() {
        logger.debug("input=" + mRecipients);
        // The HashSet drops order, so joining {"111","222"} can give "111;222" or "222;111".
        Set<String> numbers = new HashSet<String>();
        for (SimpleContact sc : mRecipients) {
            numbers.add(sc.mNumber);
        }
        return ContactList.getByNumbers(TextUtils.join(";", numbers.toArray()), false, false);
    }

    /**
     * Adds to the existing recipients without clearing them, then refreshes once for the whole
     * list.
     */
    public void populate(ContactList contacts) {
        for (Contact c : contacts) {
            mRecipients.add(SimpleContact.translate(c));
        }
        logger.debug("populate(ContactList contacts)" + contacts);
        refresh();
    }

    public String getDisplayRecipientTitle() {
        // Shows at most two names. Recipients A, B and C give "A,B 等3人", two give "A,B 等2人", one
        // gives "A", and an empty set gives "".
        String rs = "";
        if (mRecipients.size() != 0) {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            for (SimpleContact c : mRecipients) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(c.mName);
                i++;
                if (i >= 2) {
                    break;
                }
            }
            if (i >= 2) {
                sb.append(" 等" + mRecipients.size() + "人");
            }
            rs = sb.toString();
        }
        return rs;
    }


    /**
     * The listener is called at the end of every refresh.
     */
    public void setOnRecipientChangeListener(OnRecipientChangeListener l) {
        mOnRecipientChangeListener = l;
    }
    
    public void setOnOpenAddressBookListener(final OnOpenAddressBookListener l){
        // Needs initResourceRefs to have run. The listener is captured when this is called and is
        // invoked on every click of the add button.
        mAddRecipientBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                l.onClick(v);
                
            }
        });
    }

    /**
     * 简单的联系人。
     */
    private static class SimpleContact {
        private String mNumber;
        private String mName;

        /**
         * Snapshots the number and name at translation time; later changes to the Contact do not
         * reach this copy.
         */
        public static SimpleContact translate(Contact c) {
            SimpleContact sc = new SimpleContact();
            sc.mNumber = c.getNumber();
            sc.mName = c.getName();
            return sc;
        }

        @Override
        public boolean equals(Object o) {
            // Equality depends only on the number, in line with hashCode; the name is ignored, and
            // any object that is not a SimpleContact is unequal.
            boolean same = true;
            if (o instanceof SimpleContact) {
                if (o == this) {
                    same = true;
                } else {
                    SimpleContact c = (SimpleContact) o;
                    
                    if (!c.mNumber.equals(MultiRecipientsEditor.SimpleContact.this.mNumber)) {
                        return false;
                    }
                }
            } else {
                same = false;
            }

            return same;
        }

        @Override
        public int hashCode() {
            int result = 1;
            // The result works out to 41 * (41 + number hash), so it depends only on the number.
            result = 41 * result + mNumber.hashCode();
            result = 41 * result;
            return result;
        }

        @Override
        public String toString() {
            return "SimpleContact [mNumber=" + mNumber + ", mName=" + mName + "]";
        }
    }

    /**
     * 异步后台查询。
     */
    private class SuggestListQueryHandler extends AsyncQueryHandler {

        public SuggestListQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // changeCursor swaps the adapter's data and closes the previous cursor.
            if (SUGGEST_LIST_QUERY_TOKEN == token) {
                mRecipientSuggestAdapter.changeCursor(cursor);
            }
        }
    }

    /**
     * 提示选择联系人。
     */
    private class SuggestTip implements TextWatcher {
        /**
         * Column order matters: bindView reads index 1 as the number and index 2 as the display
         * name.
         */
        private String[] PROJECTION = { Phone._ID, Phone.NUMBER, Phone.DISPLAY_NAME, };

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            logger.debug("s=" + s);
            logger.debug("count=" + count);
            logger.debug("start=" + start);
            logger.debug("before=" + before);

            // Each text change starts a new query on phone contacts. For example, "ab" matches
            // names only, and "138" matches names or numbers containing it.
            String pattern = s.toString().trim();
            if (TextUtils.isEmpty(pattern)) {
                // Blank text cancels any pending suggestion query and empties the list.
                mSuggestListQueryHandler.cancelOperation(SUGGEST_LIST_QUERY_TOKEN);
                mRecipientSuggestAdapter.changeCursor(null);
            } else {
                StringBuilder sb = new StringBuilder();
                List<String> args = new ArrayList<String>();
                String like = "%" + pattern + "%";
                sb.append(Phone.DISPLAY_NAME + " like ?");
                args.add(like);
                // Numbers are matched only from three characters on, so very short input does not
                // match most numbers.
                if (pattern.length() >= 3) {
                    sb.append(" OR " + Phone.NUMBER + " like ?");
                    args.add(like);
                }
                mSuggestListQueryHandler.startQuery(SUGGEST_LIST_QUERY_TOKEN, null, Phone.CONTENT_URI, PROJECTION, sb.toString(), args.toArray(new String[args.size()]), null);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * 行布局的下方区域点击响应。使输入框获取焦点。
     */
    private class RowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            mRecipientEt.requestFocus();
            // Requests focus first, so the soft keyboard opens onto the recipient input.
            InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(mRecipientEt, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * 建议收件人列表适配器。
     */
    class RecipientSuggestAdapter extends CursorAdapter {
        private LayoutInflater mLayoutInflater;

        public RecipientSuggestAdapter(Context context, Cursor c) {
            super(context, c);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor c) {
            TextView phoneTv = (TextView) view.findViewById(R.id.phone);
            TextView nameTv = (TextView) view.findViewById(R.id.name);

            // The number is stored as the row's tag so the list's click handler can add it.
            phoneTv.setText(c.getString(1));
            nameTv.setText(c.getString(2));
            view.setTag(c.getString(1));
        }

        @Override
        public View newView(Context context, Cursor c, ViewGroup view) {
            // The parent is passed only for layout params; attachToRoot is false because the
            // ListView adds the row itself.
            return mLayoutInflater.inflate(R.layout.item_recipient_suggest, view, false);
        }

    }

    /**
     * 当收件人改变时触发。
     */
    public static interface OnRecipientChangeListener {

        /**
         * Receives the set that getContacts builds, once per refresh.
         */
        public void onChange(Set<Contact> contacts);
    }
    /**
     * 当点击了添加收件人按钮时触发。
     */
    public static interface OnOpenAddressBookListener{
        /**
         * Called with the clicked add button.
         */
        public void onClick(View v) ;
    }

}
