/*
 * Lets the user send balance, fee, package and integral query commands, and package order
 * commands, by SMS to a service number chosen by network type. onCreate builds two ChooserDialog
 * instances. Their confirm callbacks store the picked network type or brand in AppPreference and
 * call initViews again. initViews rebuilds the whole layout, wires each button with a
 * QueryListener or OrderServiceListener that holds its command string, and then runs
 * initOperatorAndBrand for the header buttons. The network type comes from TelecomUtil when it can
 * be detected and from the saved preference otherwise, while the brand is read only from the
 * preference. Both listener kinds resolve the target number, find or create the conversation
 * thread, send the command through SmsMessageSender and open ComposeMessageActivity on that
 * thread.
 */
package com.welravia.SmsHelper.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.data.ContactList;
import com.welravia.SmsHelper.data.Conversation;
import com.welravia.SmsHelper.transaction.MessageSender;
import com.welravia.SmsHelper.transaction.SmsMessageSender;
import com.welravia.SmsHelper.ui.ComposeMessageActivity;
import com.welravia.SmsHelper.util.TelecomUtil;
import com.google.android.mms.MmsException;

import java.util.ArrayList;
import java.util.List;

public class ConsumerServiceActivity extends BaseActivity {

	public static final String TAG_PAGE = "tag_page";
	public static final int FLAG_FORWARD = 1;

	/**
	 * The NET_TYPE values are used directly as indexes into TARGETS, TelecomOperator.NET_TYPES and
	 * the operator tables, and they equal the keys "0" to "2" offered by mOperatorChooser. -1
	 * means that neither detection nor the saved preference gave a type.
	 */
	private static final int NET_TYPE_CHINA_MOBILE = 0;
	private static final int NET_TYPE_CHINA_UNICOM = 1;
	private static final int NET_TYPE_CHINA_TELCOM = 2;
	private static final int NET_TYPE_UNKNOWN = -1;
	/**
	 * The BRAND values index TelecomOperator.BRANDS_OF_CHINA_MOBILE and equal the mBrandChooser
	 * keys. -1 is the default returned while the brand preference has never been saved.
	 */
	private static final int BRAND_DGDD = 0;
	private static final int BRAND_SZX = 1;
	private static final int BRAND_QQT = 2;
	private static final int BRAND_UNKNOWN = -1;
	private Button mSwitchOperatorBtn;
	private Button mSwitchBrandBtn;
	/**
	 * Button ids in the same order as each operator's QUERY_COMMANDS (balance, fee, package,
	 * integral). initViews pairs the two arrays by position, so the orders must match and every
	 * QUERY_COMMANDS needs at least four entries.
	 */
	private static int[] QUERY_IDS = { R.id.btn_query_balance, R.id.btn_query_fee, R.id.btn_query_package, R.id.btn_query_integral };
	/**
	 * Destination numbers indexed by net type: TARGETS[0] for NET_TYPE_CHINA_MOBILE, TARGETS[1]
	 * for NET_TYPE_CHINA_UNICOM and TARGETS[2] for NET_TYPE_CHINA_TELCOM. They are looked up at
	 * send time, so an operator change applies from the next click.
	 */
	private static String[] TARGETS = new String[] { "10086", "10010", "10001" };
	private ChooserDialog mOperatorChooser;
	private ChooserDialog mBrandChooser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Each row is {key, label}. The keys must parse as int because the confirm callbacks below
		// call Integer.parseInt on them before storing the number.
		mOperatorChooser = new ChooserDialog(ConsumerServiceActivity.this, new String[][] { { "0", getString(R.string.china_mobile) }, { "1", getString(R.string.china_unicom) }, { "2", getString(R.string.china_telcom) } });
		mBrandChooser = new ChooserDialog(ConsumerServiceActivity.this, new String[][] { { "0", getString(R.string.brand_dgdd) }, { "1", getString(R.string.brand_szx) }, { "2", getString(R.string.brand_qxt) } });
		// Saving the chosen type and rebuilding the views is what applies a manual operator
		// choice. getNetType reads this preference only while TelecomUtil cannot detect the type.
		mOperatorChooser.setOnConfrimListener(new ChooserDialog.OnConfrimListener() {
			
			@Override
			public void choose(String key) {
				
				AppPreference.putInt("telcom_net_type", Integer.parseInt(key));
				initViews();
			}
		});
		
		// Storing the brand and calling initViews again switches which of the three China Mobile
		// SMS panels is visible and refreshes the brand button label.
		mBrandChooser.setOnConfrimListener(new ChooserDialog.OnConfrimListener() {
			
			@Override
			public void choose(String key) {
				AppPreference.putInt("brand_of_china_mobile", Integer.parseInt(key));
				initViews();
			}
		});
		// Runs after both choosers exist, because initViews may call show() on either of them when
		// the type or brand is still unknown.
		initViews();
	}
	

	@Override
	protected String getHeaderTitle() {
		return getString(R.string.title_consumer_services);
	}


	/**
	 * Sets up the header buttons, so it must run after setContentView has placed the current
	 * layout. With no known net type the operator chooser opens at once; otherwise the label comes
	 * from NET_TYPES[netType], which expects netType in 0..2.
	 */
	private void initOperatorAndBrand() {
		int netType = getNetType();
		mSwitchOperatorBtn = (Button) findViewById(R.id.btn_operator);
		mSwitchOperatorBtn.setVisibility(View.VISIBLE);
		if (netType == NET_TYPE_UNKNOWN) {
			mSwitchOperatorBtn.setText(R.string.telecom_operators);
			mOperatorChooser.show();
		} else {
			mSwitchOperatorBtn.setText(TelecomOperator.NET_TYPES[netType]);
		}

		// The operator button gets a click handler only when TelecomUtil cannot detect the type,
		// so a detected operator cannot be switched by hand.
		if (!canDetectNetType()) {
			mSwitchOperatorBtn.setOnClickListener(new SwitchOperatorListener());
		}
		mSwitchBrandBtn = (Button) findViewById(R.id.btn_brand);
		// The brand button is shown only for China Mobile, and the operator button's background
		// switches between a paired and a single drawable to match. For example, with the brand
		// preference unset (-1) the brand chooser opens and the button shows the generic brand
		// label.
		if (netType == NET_TYPE_CHINA_MOBILE) {
			mSwitchOperatorBtn.setBackgroundResource(R.drawable.btn_operator);
			mSwitchBrandBtn.setVisibility(View.VISIBLE);
			int brand = getChinaMobileBrand();
			if (brand == BRAND_UNKNOWN) {
				mBrandChooser.show();
				mSwitchBrandBtn.setText(R.string.brand);
			} else {
				mSwitchBrandBtn.setText(TelecomOperator.BRANDS_OF_CHINA_MOBILE[brand]);
			}
			mSwitchBrandBtn.setOnClickListener(new SwitchBrandListener());
		} else {
			mSwitchBrandBtn.setVisibility(View.GONE);
			mSwitchOperatorBtn.setBackgroundResource(R.drawable.btn_operator_single);
		}
	}

	/**
	 * Rebuilds the whole screen on every call. setContentView replaces the old view tree, which
	 * also gives fresh ViewStubs, and this matters because a ViewStub can be inflated only once.
	 */
	private void initViews() {
		logger.debug("333333");
		int netType = getNetType();
		if (netType != NET_TYPE_UNKNOWN) {
			setContentView(R.layout.activity_consumer_services);
			// getOriginNetType uses only the detected value and ignores the saved preference.
			// These panels are hidden only when the operator was actually detected, so a manually
			// chosen operator keeps both panels.
			if (getOriginNetType() == NET_TYPE_CHINA_TELCOM) {
				findViewById(R.id.tip_panel).setVisibility(View.GONE);
			} else if (getOriginNetType() == NET_TYPE_CHINA_UNICOM) {
				findViewById(R.id.operator_panel).setVisibility(View.GONE);
			}

			// Button i gets command i from the current operator's table. For example, with netType
			// 1 the second button (R.id.btn_query_fee) sends
			// TelecomOperator.ChinaUnicom.QUERY_COMMANDS[1]. A net type outside 0..2 leaves the
			// buttons without listeners.
			for (int i = 0; i < QUERY_IDS.length; i++) {
				Button queryBtn = (Button) findViewById(QUERY_IDS[i]);
				if (netType == NET_TYPE_CHINA_MOBILE) {
					queryBtn.setOnClickListener(new QueryListener(TelecomOperator.ChinaMobile.QUERY_COMMANDS[i]));
				} else if (netType == NET_TYPE_CHINA_UNICOM) {
					queryBtn.setOnClickListener(new QueryListener(TelecomOperator.ChinaUnicom.QUERY_COMMANDS[i]));
				} else if (netType == NET_TYPE_CHINA_TELCOM) {
					queryBtn.setOnClickListener(new QueryListener(TelecomOperator.ChinaTelcom.QUERY_COMMANDS[i]));
				}
			}
			switch (netType) {
			case NET_TYPE_CHINA_MOBILE:

				// The three brand panels reuse the same button ids, so each order button is looked
				// up inside its own panel; a lookup on chinaMobileView would reach only one of
				// them.
				ViewStub stub = (ViewStub) findViewById(R.id.order_china_mobile_stub);
				View chinaMobileView = stub.inflate();
				LinearLayout smsLinearLayout = (LinearLayout) chinaMobileView.findViewById(R.id.sms_business);
				LinearLayout smsBusinessContentPanel = (LinearLayout) chinaMobileView.findViewById(R.id.sms_business_content);
				smsLinearLayout.setOnClickListener(new SubTitleItemClickListener(smsLinearLayout, smsBusinessContentPanel));
				LinearLayout mChinaMobileDGDDPanel = (LinearLayout) chinaMobileView.findViewById(R.id.order_china_mobile_dgdd);
				// All three brand panels start hidden, and the brand check at the end of this case
				// reveals at most one of them.
				mChinaMobileDGDDPanel.setVisibility(View.GONE);
				LinearLayout mChinaMobileSZXPanel = (LinearLayout) chinaMobileView.findViewById(R.id.order_china_moblie_szx);
				mChinaMobileSZXPanel.setVisibility(View.GONE);
				LinearLayout mChinaMobileQQTPanel = (LinearLayout) chinaMobileView.findViewById(R.id.order_china_mobile_qqt);
				mChinaMobileQQTPanel.setVisibility(View.GONE);
				Button orderBtn = (Button) mChinaMobileDGDDPanel.findViewById(R.id.order_6Y_sms_btn);
				orderBtn.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaMobile.Dgdd.PACKAGE_SMS_6Y));
				Button orderBtn1 = (Button) mChinaMobileDGDDPanel.findViewById(R.id.order_10Y_sms_btn);
				orderBtn1.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaMobile.Dgdd.PACKAGE_SMS_10Y));
				Button orderBtn2 = (Button) mChinaMobileDGDDPanel.findViewById(R.id.order_20Y_sms_btn);
				orderBtn2.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaMobile.Dgdd.PACKAGE_SMS_20Y));
				Button orderBtn3 = (Button) mChinaMobileDGDDPanel.findViewById(R.id.order_30Y_sms_btn);
				orderBtn3.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaMobile.Dgdd.PACKAGE_SMS_30Y));

				Button orderBtn4 = (Button) mChinaMobileSZXPanel.findViewById(R.id.order_6Y_sms_btn);
				orderBtn4.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaMobile.Szx.PACKAGE_SMS_6Y));
				Button orderBtn5 = (Button) mChinaMobileSZXPanel.findViewById(R.id.order_10Y_1_sms_btn);
				orderBtn5.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaMobile.Szx.PACKAGE_SMS_10Y_1));
				Button orderBtn6 = (Button) mChinaMobileSZXPanel.findViewById(R.id.order_10Y_2_sms_btn);
				orderBtn6.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaMobile.Szx.PACKAGE_SMS_10Y_2));
				Button orderBtn7 = (Button) mChinaMobileSZXPanel.findViewById(R.id.order_20Y_sms_btn);
				orderBtn7.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaMobile.Szx.PACKAGE_SMS_20Y));

				Button orderBtn8 = (Button) mChinaMobileQQTPanel.findViewById(R.id.order_6Y_sms_btn);
				orderBtn8.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaMobile.Qqt.PACKAGE_SMS_6Y));
				Button orderBtn9 = (Button) mChinaMobileQQTPanel.findViewById(R.id.order_10Y_1_sms_btn);
				orderBtn9.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaMobile.Qqt.PACKAGE_SMS_10Y_1));
				Button orderBtn10 = (Button) mChinaMobileQQTPanel.findViewById(R.id.order_10Y_2_sms_btn);
				orderBtn10.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaMobile.Qqt.PACKAGE_SMS_10Y_2));
				Button orderBtn11 = (Button) mChinaMobileQQTPanel.findViewById(R.id.order_20Y_sms_btn);
				orderBtn11.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaMobile.Qqt.PACKAGE_SMS_20Y));

				// The MMS and flow buttons have ids that are unique within the stub, so they are
				// found from chinaMobileView directly and do not depend on the brand.
				LinearLayout mmsBusinessContentPanel = (LinearLayout) chinaMobileView.findViewById(R.id.mms_business_content);
				LinearLayout mmsLinearLayout = (LinearLayout) chinaMobileView.findViewById(R.id.mms_business);
				mmsLinearLayout.setOnClickListener(new SubTitleItemClickListener(mmsLinearLayout, mmsBusinessContentPanel));
				Button orderBtn12 = (Button) chinaMobileView.findViewById(R.id.order_2Y_mms_btn);
				orderBtn12.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaMobile.PACKAGE_MMS_2Y));
				Button orderBtn13 = (Button) chinaMobileView.findViewById(R.id.order_5Y_mms_btn);
				orderBtn13.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaMobile.PACKAGE_MMS_5Y));

				LinearLayout flowBusinessContentPanel = (LinearLayout) chinaMobileView.findViewById(R.id.flow_business_content);
				LinearLayout flowLinearLayout = (LinearLayout) chinaMobileView.findViewById(R.id.flow_business);
				flowLinearLayout.setOnClickListener(new SubTitleItemClickListener(flowLinearLayout, flowBusinessContentPanel));
				Button orderBtn14 = (Button) chinaMobileView.findViewById(R.id.order_5Y_flow_btn);
				orderBtn14.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaMobile.PACKAGE_FLOW_5Y));
				Button orderBtn15 = (Button) chinaMobileView.findViewById(R.id.order_10Y_flow_btn);
				orderBtn15.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaMobile.PACKAGE_FLOW_10Y));
				Button orderBtn16 = (Button) chinaMobileView.findViewById(R.id.order_20Y_flow_btn);
				orderBtn16.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaMobile.PACKAGE_FLOW_20Y));
				Button orderBtn17 = (Button) chinaMobileView.findViewById(R.id.order_30Y_flow_btn);
				orderBtn17.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaMobile.PACKAGE_FLOW_30Y));
				Button orderBtn18 = (Button) chinaMobileView.findViewById(R.id.order_50Y_flow_btn);
				orderBtn18.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaMobile.PACKAGE_FLOW_50Y));

				// An unset brand (-1) opens the chooser and falls back to the DGDD panel until a
				// choice triggers initViews again. Any other value outside 0..2 leaves all three
				// panels hidden.
				int brand = getChinaMobileBrand();
				if (brand == BRAND_UNKNOWN) {
					mBrandChooser.show();
					mChinaMobileDGDDPanel.setVisibility(View.VISIBLE);
				} else if (brand == BRAND_DGDD) {
					mChinaMobileDGDDPanel.setVisibility(View.VISIBLE);
				} else if (brand == BRAND_SZX) {
					mChinaMobileSZXPanel.setVisibility(View.VISIBLE);
				} else if (brand == BRAND_QQT) {
					mChinaMobileQQTPanel.setVisibility(View.VISIBLE);
				}
				break;
			case NET_TYPE_CHINA_UNICOM://联通
				// This operator has no brand split, so every order button is wired straight from
				// the inflated stub root.
				ViewStub stub1 = (ViewStub) findViewById(R.id.order_china_unicom_stub);
				View chinaUnicomView = stub1.inflate();

				LinearLayout smsBusinessContentPanel1 = (LinearLayout) chinaUnicomView.findViewById(R.id.sms_business_content);
				LinearLayout smsLinearLayout1 = (LinearLayout) chinaUnicomView.findViewById(R.id.sms_business);
				smsLinearLayout1.setOnClickListener(new SubTitleItemClickListener(smsLinearLayout1, smsBusinessContentPanel1));
				Button orderBtn21 = (Button) chinaUnicomView.findViewById(R.id.order_3Y_sms_btn);
				orderBtn21.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaUnicom.PACKAGE_SMS_3Y));
				Button orderBtn22 = (Button) chinaUnicomView.findViewById(R.id.order_5Y_sms_btn);
				orderBtn22.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaUnicom.PACKAGE_SMS_5Y));
				Button orderBtn23 = (Button) chinaUnicomView.findViewById(R.id.order_10Y_sms_btn);
				orderBtn23.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaUnicom.PACKAGE_SMS_10Y));
				Button orderBtn24 = (Button) chinaUnicomView.findViewById(R.id.order_15Y_sms_btn);
				orderBtn24.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaUnicom.PACKAGE_SMS_15Y));

				LinearLayout mmsBusinessContentPanel1 = (LinearLayout) chinaUnicomView.findViewById(R.id.mms_business_content);
				LinearLayout mmsLinearLayout1 = (LinearLayout) chinaUnicomView.findViewById(R.id.mms_business);
				mmsLinearLayout1.setOnClickListener(new SubTitleItemClickListener(mmsLinearLayout1, mmsBusinessContentPanel1));
				Button orderBtn25 = (Button) chinaUnicomView.findViewById(R.id.order_5Y_mms_btn);
				orderBtn25.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaUnicom.PACKAGE_MMS_5Y));

				LinearLayout flowBusinessContentPanel1 = (LinearLayout) chinaUnicomView.findViewById(R.id.flow_business_content);
				LinearLayout flowLinearLayout1 = (LinearLayout) chinaUnicomView.findViewById(R.id.flow_business);
				flowLinearLayout1.setOnClickListener(new SubTitleItemClickListener(flowLinearLayout1, flowBusinessContentPanel1));
				Button orderBtn26 = (Button) chinaUnicomView.findViewById(R.id.order_10Y_flow_1_btn);
				orderBtn26.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaUnicom.PACKAGE_FLOW_10Y_1));
				Button orderBtn27 = (Button) chinaUnicomView.findViewById(R.id.order_10Y_flow_2_btn);
				orderBtn27.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaUnicom.PACKAGE_FLOW_10Y_2));
				Button orderBtn28 = (Button) chinaUnicomView.findViewById(R.id.order_10Y_flow_3_btn);
				orderBtn28.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaUnicom.PACKAGE_FLOW_10Y_3));
				Button orderBtn29 = (Button) chinaUnicomView.findViewById(R.id.order_20Y_flow_1_btn);
				orderBtn29.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaUnicom.PACKAGE_FLOW_20Y_1));
				Button orderBtn30 = (Button) chinaUnicomView.findViewById(R.id.order_20Y_flow_2_btn);
				orderBtn30.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaUnicom.PACKAGE_FLOW_20Y_2));
				Button orderBtn31 = (Button) chinaUnicomView.findViewById(R.id.order_30Y_flow_btn);
				orderBtn31.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaUnicom.PACKAGE_FLOW_30Y));

				break;
			case NET_TYPE_CHINA_TELCOM://电信
				// The structure matches the other operators, plus a call section whose header and
				// buttons are wired the same way as the SMS, MMS and flow sections.
				ViewStub stub2 = (ViewStub) findViewById(R.id.order_china_telcom_stub);
				View chinaTelcomView = stub2.inflate();

				LinearLayout smsBusinessContentPanel2 = (LinearLayout) chinaTelcomView.findViewById(R.id.sms_business_content);
				LinearLayout smsLinearLayout2 = (LinearLayout) chinaTelcomView.findViewById(R.id.sms_business);
				smsLinearLayout2.setOnClickListener(new SubTitleItemClickListener(smsLinearLayout2, smsBusinessContentPanel2));
				Button orderBtn32 = (Button) chinaTelcomView.findViewById(R.id.order_3Y_sms_btn);
				orderBtn32.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaTelcom.PACKAGE_SMS_3Y));
				Button orderBtn33 = (Button) chinaTelcomView.findViewById(R.id.order_5Y_sms_btn);
				orderBtn33.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaTelcom.PACKAGE_SMS_5Y));
				Button orderBtn34 = (Button) chinaTelcomView.findViewById(R.id.order_10Y_sms_btn);
				orderBtn34.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaTelcom.PACKAGE_SMS_10Y));
				Button orderBtn35 = (Button) chinaTelcomView.findViewById(R.id.order_20Y_sms_btn);
				orderBtn35.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaTelcom.PACKAGE_SMS_20Y));
				Button orderBtn36 = (Button) chinaTelcomView.findViewById(R.id.order_40Y_sms_btn);
				orderBtn36.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaTelcom.PACKAGE_SMS_40Y));

				LinearLayout mmsBusinessContentPanel2 = (LinearLayout) chinaTelcomView.findViewById(R.id.mms_business_content);
				LinearLayout mmsLinearLayout2 = (LinearLayout) chinaTelcomView.findViewById(R.id.mms_business);
				mmsLinearLayout2.setOnClickListener(new SubTitleItemClickListener(mmsLinearLayout2, mmsBusinessContentPanel2));
				Button orderBtn37 = (Button) chinaTelcomView.findViewById(R.id.order_5Y_mms_btn);
				orderBtn37.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaTelcom.PACKAGE_MMS_5Y));
				Button orderBtn38 = (Button) chinaTelcomView.findViewById(R.id.order_10Y_mms_btn);
				orderBtn38.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaTelcom.PACKAGE_MMS_10Y));
				Button orderBtn39 = (Button) chinaTelcomView.findViewById(R.id.order_20Y_mms_btn);
				orderBtn39.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaTelcom.PACKAGE_MMS_20Y));

				LinearLayout flowBusinessContentPanel2 = (LinearLayout) chinaTelcomView.findViewById(R.id.flow_business_content);
				LinearLayout flowLinearLayout2 = (LinearLayout) chinaTelcomView.findViewById(R.id.flow_business);
				flowLinearLayout2.setOnClickListener(new SubTitleItemClickListener(flowLinearLayout2, flowBusinessContentPanel2));
				Button orderBtn40 = (Button) chinaTelcomView.findViewById(R.id.order_5Y_flow_btn);
				orderBtn40.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaTelcom.PACKAGE_FLOW_5Y));
				Button orderBtn41 = (Button) chinaTelcomView.findViewById(R.id.order_10Y_flow_btn);
				orderBtn41.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaTelcom.PACKAGE_FLOW_10Y));
				Button orderBtn42 = (Button) chinaTelcomView.findViewById(R.id.order_20Y_flow_btn);
				orderBtn42.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaTelcom.PACKAGE_FLOW_20Y));
				Button orderBtn43 = (Button) chinaTelcomView.findViewById(R.id.order_30Y_flow_btn);
				orderBtn43.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaTelcom.PACKAGE_FLOW_30Y));

				LinearLayout callBusinessContentPanel2 = (LinearLayout) chinaTelcomView.findViewById(R.id.call_business_content);
				LinearLayout callLinearLayout2 = (LinearLayout) chinaTelcomView.findViewById(R.id.call_business);
				callLinearLayout2.setOnClickListener(new SubTitleItemClickListener(callLinearLayout2, callBusinessContentPanel2));
				Button orderBtn44 = (Button) chinaTelcomView.findViewById(R.id.order_19Y_call_btn);
				orderBtn44.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaTelcom.PACKAGE_CALL_19Y));
				Button orderBtn45 = (Button) chinaTelcomView.findViewById(R.id.order_29Y_call_btn);
				orderBtn45.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaTelcom.PACKAGE_CALL_29Y));
				Button orderBtn46 = (Button) chinaTelcomView.findViewById(R.id.order_49Y_call_btn);
				orderBtn46.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaTelcom.PACKAGE_CALL_49Y));
				Button orderBtn47 = (Button) chinaTelcomView.findViewById(R.id.order_69Y_call_btn);
				orderBtn47.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaTelcom.PACKAGE_CALL_69Y));
				Button orderBtn48 = (Button) chinaTelcomView.findViewById(R.id.order_89Y_call_btn);
				orderBtn48.setOnClickListener(new OrderServiceListener(TelecomOperator.ChinaTelcom.PACKAGE_CALL_89Y));
				break;
			}
		} else {
			// An unknown net type loads a separate layout. initOperatorAndBrand still runs
			// afterwards and, finding no type, opens the operator chooser.
			setContentView(R.layout.activity_consumer_services_unknown_net_type);
		}
		initOperatorAndBrand();
	}

	/**
	 * Returns the detected type only, or -1 when TelecomUtil cannot tell. It is used solely to
	 * decide which info panels to hide.
	 */
	private int getOriginNetType() {
		return TelecomUtil.getTelcomNetType(this);
	}
	/**
	 * Detection takes priority over the saved preference. A stored choice is used only while
	 * TelecomUtil returns NET_TYPE_UNKNOWN, and the result stays -1 when neither source has a
	 * value.
	 */
	private int getNetType() {
		int netType = TelecomUtil.getTelcomNetType(this);
		if (netType == NET_TYPE_UNKNOWN) {
			netType = AppPreference.getInt("telcom_net_type", -1);
		}
		return netType;
	}

	/**
	 * True when the operator comes from detection; in that case the operator button is left
	 * without a click handler.
	 */
	private boolean canDetectNetType() {
		return TelecomUtil.getTelcomNetType(this) != NET_TYPE_UNKNOWN;
	}

	/**
	 * Read only from the preference written by mBrandChooser, and -1 until the user has picked a
	 * brand.
	 */
	private int getChinaMobileBrand() {
		return AppPreference.getInt("brand_of_china_mobile", -1);
	}

	/**
	 * Attached to each section header (SMS, MMS, flow and, for one operator, call) together with
	 * that section's content panel.
	 */
	private class SubTitleItemClickListener implements View.OnClickListener {

		private View mContent;

		/**
		 * The header layout includes a checker CheckBox that is hidden here, so section headers
		 * show no check box.
		 */
		private SubTitleItemClickListener(View clickView, View content) {
			mContent = content;
			((CheckBox) clickView.findViewById(R.id.checker)).setVisibility(View.GONE);
		}

		@Override
		public void onClick(View v) {

		}
	}

	/**
	 * Attached only when the operator cannot be detected. It reopens the operator chooser, whose
	 * confirm callback saves the choice and rebuilds the screen.
	 */
	private class SwitchOperatorListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			logger.debug("xxxxxxx");
			mOperatorChooser.show();
		}
	}

	/**
	 * Always attached to the brand button, which is visible only for China Mobile. Confirming a
	 * brand stores it and rebuilds the screen.
	 */
	private class SwitchBrandListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			mBrandChooser.show();
		}
	}

	/**
	 * Holds one order command and puts the send behind a confirmation dialog. The command is fixed
	 * when the button is wired, but the destination number is resolved from getNetType only when
	 * the user confirms.
	 */
	private class OrderServiceListener implements View.OnClickListener {

		private String mCommand;

		public OrderServiceListener(String command) {
			mCommand = command;
		}

		@Override
		public void onClick(View v) {
			// A China Mobile user with no saved brand is sent to the brand chooser instead, and
			// nothing is sent; the click must be repeated after a brand is chosen.
			if (getNetType() == NET_TYPE_CHINA_MOBILE && getChinaMobileBrand() == -1) {
				mBrandChooser.show();
			} else {
				confirmOrderDialog(new OrderListener());

			}
		}

		/**
		 * The positive button runs the given listener. The negative button passes null, which only
		 * closes the dialog without sending.
		 */
		private void confirmOrderDialog(DialogInterface.OnClickListener listener) {
			new AlertDialog.Builder(ConsumerServiceActivity.this).setTitle(R.string.confirm_dialog_title).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(true).setPositiveButton(R.string.yes, listener).setNegativeButton(R.string.no, null)
					.setMessage(R.string.confirm_order).show();
		}

		private class OrderListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Looks up the single destination number and fetches its existing conversation
				// without creating one (the false argument).
				ContactList contactList = ContactList.getByNumbers(TARGETS[getNetType()], false, true);
				Conversation conversation = Conversation.get(ConsumerServiceActivity.this, contactList, false);

				// A thread id of 0 or less means no thread exists yet. ensureThreadId must run
				// before the sender is built, because both the sender and the compose intent use
				// getThreadId().
				if (conversation.getThreadId() <= 0) {
					conversation.setRecipients(contactList);
					conversation.ensureThreadId();
				}
				// The recipients are serialized and split back on ';' to get the String[] the
				// sender takes. With one target this yields a one-element array.
				MessageSender sender = new SmsMessageSender(ConsumerServiceActivity.this, TextUtils.split(conversation.getRecipients().serialize(), ";"), mCommand, conversation.getThreadId());

				// On MmsException, the failure is logged and shown to the user, and the compose
				// screen is not opened. The sent toast is shown only after a successful send.
				try {
					sender.sendMessage(conversation.getThreadId());
					Toast.makeText(ConsumerServiceActivity.this, getString(R.string.tip_has_send_order_command, TARGETS[getNetType()]), Toast.LENGTH_SHORT).show();
					// The compose screen opens on the same thread id used for sending, so the user
					// lands on the conversation that holds the command.
					startActivity(ComposeMessageActivity.createIntent(ConsumerServiceActivity.this, conversation.getThreadId()));
				} catch (MmsException e) {
					logger.error("send command failed."+e.toString());
					Toast.makeText(ConsumerServiceActivity.this, "发送订购指令失败!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Uses the same send path as OrderListener but without a confirmation dialog. A query goes out
	 * on the first click once the brand question is settled, and its success toast uses
	 * LENGTH_LONG.
	 */
	private class QueryListener implements View.OnClickListener {

		private String mCommand;

		public QueryListener(String command) {
			mCommand = command;
		}

		@Override
		public void onClick(View v) {
			if (getNetType() == NET_TYPE_CHINA_MOBILE && getChinaMobileBrand() == -1) {
				mBrandChooser.show();
			} else {
				ContactList contactList = ContactList.getByNumbers(TARGETS[getNetType()], false, true);
				Conversation conversation = Conversation.get(ConsumerServiceActivity.this, contactList, false);

				if (conversation.getThreadId() <= 0) {
					conversation.setRecipients(contactList);
					conversation.ensureThreadId();
				}
				MessageSender sender = new SmsMessageSender(ConsumerServiceActivity.this, TextUtils.split(conversation.getRecipients().serialize(), ";"), mCommand, conversation.getThreadId());

				try {
					sender.sendMessage(conversation.getThreadId());
					Toast.makeText(ConsumerServiceActivity.this, getString(R.string.tip_has_send_query_command, TARGETS[getNetType()]), Toast.LENGTH_LONG).show();
					startActivity(ComposeMessageActivity.createIntent(ConsumerServiceActivity.this, conversation.getThreadId()));
				} catch (MmsException e) {
					logger.error("send command failed."+e.toString());
					Toast.makeText(ConsumerServiceActivity.this, "发送查询指令失败!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private static class TelecomOperator {

		/**
		 * String resources for the header button labels: NET_TYPES is indexed by net type and
		 * BRANDS_OF_CHINA_MOBILE by brand, so both must keep three entries in constant order.
		 */
		private static final int[] NET_TYPES = { R.string.china_mobile, R.string.china_unicom, R.string.china_telcom };
		private static final int[] BRANDS_OF_CHINA_MOBILE = { R.string.brand_dgdd, R.string.brand_szx, R.string.brand_qxt };

		static class ChinaMobile {

			/** 查询余额 */
			private static final String QUERY_BALANCE = "11";
			/** 查询话费 */
			private static final String QUERY_FEE = "12";
			/** 查询套餐 */
			private static final String QUERY_PACKAGE = "142";
			/** 查询积分 */
			private static final String QUERY_INTEGRAL = "16";

			/**
			 * Four entries in QUERY_IDS order; index i is the command sent by query button i.
			 */
			private static final String[] QUERY_COMMANDS = { QUERY_BALANCE, QUERY_FEE, QUERY_PACKAGE, QUERY_INTEGRAL, };

			private static final String PACKAGE_MMS_2Y = "74211";
			private static final String PACKAGE_MMS_5Y = "74212";

			private static final String PACKAGE_FLOW_5Y = "74033";
			private static final String PACKAGE_FLOW_10Y = "74035";
			private static final String PACKAGE_FLOW_20Y = "74036";
			private static final String PACKAGE_FLOW_30Y = "74031";
			private static final String PACKAGE_FLOW_50Y = "74037";

			private final class Dgdd {

				/** 短信包6元 */
				private static final String PACKAGE_SMS_6Y = "74204";
				/** 短信包10元 */
				private static final String PACKAGE_SMS_10Y = "74205";
				/** 短信包20元 */
				private static final String PACKAGE_SMS_20Y = "74206";
				/** 短信包30元 */
				private static final String PACKAGE_SMS_30Y = "74207";

			}

			private final class Szx {

				/** 短信包6元 */
				private static final String PACKAGE_SMS_6Y = "74201";
				/** 短信包10元 */
				private static final String PACKAGE_SMS_10Y_1 = "74202";
				/**
				 * A second code under the same price label, wired to its own button
				 * order_10Y_2_sms_btn in the SZX panel.
				 */
				private static final String PACKAGE_SMS_10Y_2 = "74208";
				/** 短信包20元 */
				private static final String PACKAGE_SMS_20Y = "74209";

			}

			/**
			 * Holds the same four codes as Szx, so the QQT and SZX panels send identical order
			 * commands.
			 */
			private final class Qqt {

				/** 短信包6元 */
				private static final String PACKAGE_SMS_6Y = "74201";
				/** 短信包10元 */
				private static final String PACKAGE_SMS_10Y_1 = "74202";
				/**
				 * Matches Szx.PACKAGE_SMS_10Y_2 and is wired to order_10Y_2_sms_btn in the QQT
				 * panel.
				 */
				private static final String PACKAGE_SMS_10Y_2 = "74208";
				/** 短信包20元 */
				private static final String PACKAGE_SMS_20Y = "74209";

			}

		}

		static class ChinaUnicom {

			/** 查询余额 */
			private static final String QUERY_BALANCE = "102";
			/** 查询话费 */
			private static final String QUERY_FEE = "101";
			/** 查询套餐 */
			private static final String QUERY_PACKAGE = "2082";
			/** 查询积分 */
			private static final String QUERY_INTEGRAL = "105";

			/**
			 * Same position rule as ChinaMobile.QUERY_COMMANDS: button i sends entry i.
			 */
			private static final String[] QUERY_COMMANDS = { QUERY_BALANCE, QUERY_FEE, QUERY_PACKAGE, QUERY_INTEGRAL, };

			/** 短信包3元 */
			private static final String PACKAGE_SMS_3Y = "DX3";
			/** 短信包5元 */
			private static final String PACKAGE_SMS_5Y = "dx03";
			/** 短信包10元 */
			private static final String PACKAGE_SMS_10Y = "dx04";
			/** 短信包15元 */
			private static final String PACKAGE_SMS_15Y = "dcx01";

			/**
			 * The only MMS order command for this operator, wired to order_5Y_mms_btn.
			 */
			private static final String PACKAGE_MMS_5Y = "cx01";

			// 流量包10块
			private static final String PACKAGE_FLOW_10Y_1 = "LJKT3GLL10";
			private static final String PACKAGE_FLOW_10Y_2 = "KT3GLL10";
			private static final String PACKAGE_FLOW_10Y_3 = "7254";
			// 流量包20块
			private static final String PACKAGE_FLOW_20Y_1 = "KT3GLL20";
			private static final String PACKAGE_FLOW_20Y_2 = "7255";
			// 流量包30块
			private static final String PACKAGE_FLOW_30Y = "LJKT3GLL30";

		}

		static class ChinaTelcom {

			/** 查询余额 */
			private static final String QUERY_BALANCE = "YE";
			/** 查询话费 */
			private static final String QUERY_FEE = "101";
			/** 查询套餐 */
			private static final String QUERY_PACKAGE = "108";
			/** 查询积分 */
			private static final String QUERY_INTEGRAL = "105";

			/**
			 * Same position rule as the other operators, pairing each entry with the QUERY_IDS
			 * button at the same index.
			 */
			private static final String[] QUERY_COMMANDS = { QUERY_BALANCE, QUERY_FEE, QUERY_PACKAGE, QUERY_INTEGRAL, };

			/**
			 * The order commands for this operator are full text phrases rather than short codes,
			 * and each is passed to SmsMessageSender unchanged as the message text.
			 */
			private static final String PACKAGE_SMS_3Y = "订购3元短信包";
			private static final String PACKAGE_SMS_5Y = "订购5元短信包";
			private static final String PACKAGE_SMS_10Y = "订购10元短信包";
			private static final String PACKAGE_SMS_20Y = "订购20元短信包";
			private static final String PACKAGE_SMS_40Y = "订购40元短信包";

			private static final String PACKAGE_MMS_2Y = "订购2元彩信包";
			private static final String PACKAGE_MMS_5Y = "订购5元彩信包";
			private static final String PACKAGE_MMS_10Y = "订购10元彩信包";
			private static final String PACKAGE_MMS_20Y = "订购20元彩信包";

			private static final String PACKAGE_FLOW_5Y = "开通5元手机流量包";
			private static final String PACKAGE_FLOW_10Y = "开通10元手机流量包";
			private static final String PACKAGE_FLOW_20Y = "开通20元手机流量包";
			private static final String PACKAGE_FLOW_30Y = "开通30元手机流量包";

			/**
			 * The call package commands are wired one to one to the five call buttons in the call
			 * section.
			 */
			private static final String PACKAGE_CALL_19Y = "KTXYY19";
			private static final String PACKAGE_CALL_29Y = "KTXYY29";
			private static final String PACKAGE_CALL_49Y = "KTXYY49";
			private static final String PACKAGE_CALL_69Y = "KTXYY69";
			private static final String PACKAGE_CALL_89Y = "KTXYY89";

		}
	}

	/**
	 * A single-choice dialog built from {key, label} rows. Clicking a row checks it and copies its
	 * key onto the OK button's tag, and OK passes that tag to the registered OnConfrimListener.
	 */
	static class ChooserDialog extends Dialog {

		private String[][] mDatas;
		private Button okBtn;
		private OnConfrimListener mOnConfrimListener;

		public ChooserDialog(Context context, String[][] data) {
			super(context);
			mDatas = data;
		}

		/**
		 * Dialog.onCreate runs on the first show, so the rows are built once per dialog instance
		 * and later show() calls reuse them.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// requestWindowFeature has to come before setContentView, which Android enforces by
			// throwing otherwise.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_chooser);
			LinearLayout contentView = (LinearLayout) this.findViewById(R.id.chooser_content);
			List<View> items = new ArrayList<View>();

			for (String[] item : mDatas) {
				// Each row is inflated with attachToRoot false and then added by hand. The key
				// goes in the row's tag and the label in its title.
				View view = this.getLayoutInflater().inflate(R.layout.item_dialog_chooser, contentView, false);
				contentView.addView(view);
				View itemView = view.findViewById(R.id.item_chooser);
				items.add(itemView);
				itemView.setTag(item[0]);

				TextView titleTv = (TextView) itemView.findViewById(R.id.title);
				titleTv.setText(item[1]);
				// Every ItemClickListener shares the same items list, which is complete by the
				// time any row can be clicked, so each click sees all rows.
				itemView.setOnClickListener(new ItemClickListener(items));
			}

			okBtn = (Button) this.findViewById(R.id.btn_ok);
			okBtn.setOnClickListener(new ConfirmListener());
			Button cancelBtn = (Button) this.findViewById(R.id.btn_cancel);
			cancelBtn.setOnClickListener(new CancelListener());

		}

		/**
		 * Can be set before the dialog is first shown. ConfirmListener reads it at click time and
		 * skips the call when it is null.
		 */
		public void setOnConfrimListener(OnConfrimListener mOnConfrimListener) {
			this.mOnConfrimListener = mOnConfrimListener;
		}

		private class ConfirmListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				// v is okBtn, so the key is whatever ItemClickListener stored last. With no row
				// picked the tag is null, TextUtils.isEmpty returns true, and the dialog stays
				// open without calling the listener.
				String key = (String) v.getTag();
				if (!TextUtils.isEmpty(key)) {
					if (mOnConfrimListener != null) {
						mOnConfrimListener.choose(key);
					}
					dismiss();
				}
			}
		}

		private class CancelListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		}

		private class ItemClickListener implements View.OnClickListener {

			private List<View> mItems;

			public ItemClickListener(List<View> items) {
				mItems = items;
			}

			/**
			 * Behaves like a radio group: the clicked row's checker is set and every other row's
			 * is cleared. For example, clicking the second of three rows leaves only its box
			 * checked and puts key "1" on okBtn.
			 */
			@Override
			public void onClick(View v) {
				for (View item : mItems) {
					CheckBox checker = (CheckBox) item.findViewById(R.id.checker);
					if (v == item) {
						checker.setChecked(true);
						okBtn.setTag(v.getTag());
					} else {
						checker.setChecked(false);
					}
				}
			}

		}

		/**
		 * Receives the chosen row key; the activity's callbacks parse it as an int.
		 */
		public interface OnConfrimListener {

			void choose(String key);
		}
	}

}
