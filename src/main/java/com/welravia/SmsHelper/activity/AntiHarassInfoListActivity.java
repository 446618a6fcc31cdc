/*
 * Shows one anti-harassment list stored behind AppDatas.CONTENT_ANTI_HARASS_URI and lets the user
 * add and delete its entries, with rows filtered by the integer "type" extra (1, 2 or 3). onCreate
 * finds the views, reads the type and binds a CursorAdapter over a query for that type, then wires
 * the add button. Number lists (types 1 and 2) take entries from the address-book screen, through
 * onActivityResult, or from a manual-entry dialog; type 3 takes keywords from a text dialog. Each
 * add inserts a row with "target" and "type" columns, and each row's delete icon removes that row
 * by _id and rebuilds the adapter. The type is held in a static field, so every instance of this
 * activity shares it.
 */
package com.welravia.SmsHelper.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.CursorAdapter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseListActivity;
import com.welravia.SmsHelper.data.AntiHarassData;
import com.welravia.SmsHelper.data.Contact;
import com.welravia.SmsHelper.data.ContactList;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;
import com.welravia.SmsHelper.util.UserAnalyzer;

public class AntiHarassInfoListActivity extends BaseListActivity {

    private static Log logger = LogFactory.getLog(AntiHarassInfoListActivity.class);
    
    // 从通讯录选择
    public static final int REQUEST_CODE_OPEN_ADDRESSBOOK = 1;
    
    // 拍照
    public static final int REQUEST_CODE_TAKE_PICTURE = 11;
    
    /** 1表示黑名单，2表示白名单，3表示关键字过滤 */
    private static int type = 0;

    /**
     * Replaced by each populateAntiHarassList call; the previous adapter's cursor is released
     * first through changeCursor(null).
     */
    private AntiHarassListAdapter adapter;
    
    /**
     * Its label is set per type by getHeaderTitle, and its click handler is attached in setEvent.
     */
    private Button addInfo;

    private ImageView emptyIv;

    private TextView emptyTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findView, because findViewById searches the inflated
        // content.
        setContentView(R.layout.activity_anti_harass_list);

        findView();
        initData();
        // Must come after findView, since it dereferences addInfo.
        setEvent();
    }

    /**
     * Besides returning the title, this sets the add button label and the empty-state image and
     * text for the current type, so it needs findView to have filled addInfo, emptyIv and emptyTv.
     * Types 2 and 3 share the same empty-state image.
     */
    @Override
    protected String getHeaderTitle() {
        String title = "";
        switch (type) {
            case 1:
                title = getString(R.string.black_list);
                addInfo.setText(getString(R.string.add_black_list));
                emptyIv.setImageResource(R.drawable.bg_blacklist);
                emptyTv.setText("加黑名单，信息禁止了");
                break;
            case 2:
                title = getString(R.string.white_list);
                addInfo.setText(getString(R.string.add_white_list));
                emptyIv.setImageResource(R.drawable.bg_whitelist);
                emptyTv.setText("白名单=通行证\n关键信息畅通无阻");
                break;
            case 3:
                title = getString(R.string.key_word_list);
                addInfo.setText(getString(R.string.add_keyword_list));
                emptyIv.setImageResource(R.drawable.bg_whitelist);
                emptyTv.setText("输入关键字，信息禁止了");
                break;
            // Any other type, such as 0 when no extras were ever supplied, gives an empty title
            // and leaves the views as they were.
            default:
                break;
        }
        return title;
    }

    @Override
    protected boolean onBackable() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // CursorAdapter.changeCursor closes the old cursor, so the query cursor is not left open
        // after the activity is destroyed.
        if (adapter != null) {
            adapter.changeCursor(null);
        }
        super.onDestroy();
    }

    private void initData() {
    	Intent intent = getIntent();
        Bundle bunde = intent.getExtras();
        // Without extras the static type keeps whatever value it already had: 0 on first use, or
        // the type set by an earlier instance.
        if (bunde != null) {
            // Bundle.getInt returns 0 when the "type" key is absent, which matches no list.
            type = bunde.getInt("type");
        }
        populateAntiHarassList(type);
    }

    private void findView() {
        addInfo = (Button) findViewById(R.id.add_info);
        emptyIv = (ImageView) findViewById(R.id.empty_iv);
        emptyTv = (TextView) findViewById(R.id.empty_tv);
    }

    private void setEvent() {
        addInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Number lists go through the two-way choice in setContact; every other type gets
                // the keyword dialog.
                if (type == 1 || type == 2) {
                	setContact();
                } else {
                    final EditText et = new EditText(AntiHarassInfoListActivity.this);
                    et.setHint("多个关键字请用空格隔开");
                    new AlertDialog.Builder(AntiHarassInfoListActivity.this)
                    .setTitle(
                            "添加内容过滤关键字")
                            .setIcon(
                                    android.R.drawable.ic_dialog_info)
                                    .setView(et)
                                    .setPositiveButton(
                                            "确定",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // Blank input is refused with a toast and nothing is
                                                    // inserted.
                                                    if (!et.getText().toString().equals("")
                                                            && et.getText().toString() != null) {
                                                        // An entry that AntiHarassData.getCheck reports for
                                                        // this type is refused with a duplicate toast, so
                                                        // the same keyword is not inserted twice.
                                                        if (!AntiHarassData.getCheck(type, et.getText().toString())) {
                                                            ContentValues values = new ContentValues();
                                                            
                                                            // The whole text is stored as a single target,
                                                            // spaces included; for example "ad promo" becomes
                                                            // one row, not two.
                                                            values.put(
                                                                    "target",
                                                                    et.getText().toString());
                                                            values.put(
                                                                    "type",
                                                                    type);
                                                            
                                                            // After the insert, an analytics event is recorded
                                                            // whose sheet is picked from type: 1 maps to
                                                            // BLACK_SHEET, 2 to WHITE_SHEET and anything else to
                                                            // CONTENT_SHEET.
                                                            getContentResolver()
                                                            .insert(AppDatas.CONTENT_ANTI_HARASS_URI, values);
                                                          //统计 设定 白名单 ||设定黑名单
                      										  UserAnalyzer.antiHarass(AntiHarassInfoListActivity.this,
                      												(type == 1) ? UserAnalyzer.Harass.BLACK_SHEET
                      														: ((type == 2) ? UserAnalyzer.Harass.WHITE_SHEET
                      																: UserAnalyzer.Harass.CONTENT_SHEET));
                                                        } else {
                                                            Toast.makeText(AntiHarassInfoListActivity.this, "已存在，无须重复添加！", Toast.LENGTH_SHORT).show();
                                                        }
                                                    } else {
                                                        Toast.makeText(AntiHarassInfoListActivity.this, "过滤内容不能为空!", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            })
                                            .setNegativeButton(
                                                    "取消",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).show();
                }
            }
        });
    }
    
    /**
     * Offers two ways to add a number: index 0 opens the address-book screen and index 1 opens a
     * manual-entry dialog. It is reached only for types 1 and 2.
     */
    private void setContact() {
		
		new AlertDialog.Builder(this)
				.setTitle("选择添加方式")
				.setItems(new String[] { "从通讯录", "手动输入号码" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int position) {

								switch (position) {
								case 0:
									Intent intent = new Intent(
											AntiHarassInfoListActivity.this,
											com.welravia.SmsHelper.widget.addressbook.MainActivity.class);
									// The chosen numbers come back through onActivityResult under
									// REQUEST_CODE_OPEN_ADDRESSBOOK.
									AntiHarassInfoListActivity.this.startActivityForResult(
											intent,
											REQUEST_CODE_OPEN_ADDRESSBOOK);

									break;
								case 1:
									final EditText et = new EditText(AntiHarassInfoListActivity.this);
									// A numeric keyboard is requested, so the input is meant to be
									// digits.
									et.setInputType(InputType.TYPE_CLASS_NUMBER);
									new AlertDialog.Builder(AntiHarassInfoListActivity.this)
									.setTitle(
											"手动输入号码")
											.setIcon(
													android.R.drawable.ic_dialog_info)
													.setView(et)
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	if (!et.getText().toString().equals("")
																			&& et.getText().toString() != null) {
																		// Input shorter than three characters is rejected as
																		// an invalid number; for example "10" shows a toast,
																		// while "110" goes on to the list checks.
																		if (et.getText().toString().length() >= 3) {
																			// otherType is the opposite number list. For
																			// example, when adding to type 2, otherType is 1 and
																			// typeName names the black list, so the refusal
																			// toast says which list already holds the number.
																			int otherType;
																			if (type == 1) {
																				otherType = 2;
																			} else {
																				otherType = 1;
																			}
																			String typeName;
																			if (otherType == 1) {
																				typeName = "黑名单";
																			} else {
																				typeName = "白名单";
																			}
																			// A number held in the opposite list is refused
																			// first, so one number is kept out of both lists at
																			// once; only after that is a duplicate in the
																			// current list checked.
																			if (!AntiHarassData.getCheck(otherType, et.getText().toString())) {
																				if (!AntiHarassData.getCheck(type, et.getText().toString())) {
																					
																					ContentValues values = new ContentValues();
																					values.put(
																							"target",
																							et.getText().toString());
																					values.put(
																							"type",
																							type);
																					getContentResolver().insert(AppDatas.CONTENT_ANTI_HARASS_URI, values);
																				} else {
																					Toast.makeText(AntiHarassInfoListActivity.this, 
																							"已存在，无须重复添加！", Toast.LENGTH_SHORT).show();
																				}
																			} else {
																				Toast.makeText(AntiHarassInfoListActivity.this, 
																						typeName + "已存在，无须重复添加！", Toast.LENGTH_SHORT).show();
																			}
																		} else {
																			Toast.makeText(AntiHarassInfoListActivity.this, "请输入正确的号码!", Toast.LENGTH_SHORT).show();
																		}
																	} else {
																		Toast.makeText(AntiHarassInfoListActivity.this, "号码不能为空!", Toast.LENGTH_SHORT).show();
																	}
																}
															})
															.setNegativeButton(
																	"取消",
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			dialog.dismiss();
																		}
																	}).show();
									
									break;
								default:
									break;
								}

							}
						}).show();
	}

    /**
     * 获取规则列表，并加入到listView中
     */
    private void populateAntiHarassList(int type) {
        // Runs the query for the given type and swaps in a fresh adapter over it; the old cursor
        // is closed before the new adapter is set.
        Cursor c = getAntiHarassList(type);
        if (adapter != null) {
            adapter.changeCursor(null);
        }
        adapter = new AntiHarassListAdapter(this, c);
        setListAdapter(adapter);
    }

    /**
     * 查询数据库信息
     */
    private Cursor getAntiHarassList(int type) {
    	// The projection order _id, target, type must match the adapter's ID_COLUMN, TARGET_COLUMN
    	// and TYPE_COLUMN indexes 0, 1 and 2. Only rows whose type column equals the argument are
    	// selected.
    	CursorLoader loader = new CursorLoader(this,
                AppDatas.CONTENT_ANTI_HARASS_URI, new String[] {
                        "_id", "target",
                        "type" }, "type"
                        + "=?", new String[] { String.valueOf(type) }, null);
        
        // Calling loadInBackground directly runs the query on the calling thread and returns its
        // cursor.
        Cursor cursor = loader.loadInBackground();
        return cursor;
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        // For REQUEST_CODE_TAKE_PICTURE, the method returns unless the result is RESULT_OK; for
        // any other request code, it returns only when no Intent came back, whatever the result
        // code.
        if (REQUEST_CODE_TAKE_PICTURE == requestCode ? (resultCode != RESULT_OK)
                : (data == null)) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_OPEN_ADDRESSBOOK:
            	// 通讯录
            	String numbers = data
        				.getStringExtra("Contact");

        		// The address-book screen returns its selection as a single string in the
        		// "Contact" extra, which is turned into a ContactList here.
        		final ContactList contactList = ContactList.getByNumbers(numbers,
        				false, false);
        		String number = "";
        		int otherType;
    			if (type == 1) {
    				otherType = 2;
    			} else {
    				otherType = 1;
    			}
    			String typeName;
    			if (otherType == 1) {
    				typeName = "黑名单";
    			} else {
    				typeName = "白名单";
    			}
                // Each returned contact is checked against the opposite list, then against the
                // current one. Numbers absent from both are inserted; those already in the current
                // list are skipped silently; those in the opposite list are gathered into a
                // comma-separated string for one toast.
                for (int i = 0; i < contactList.size(); i++) {
                    Contact c = contactList.get(i);
                    if (!AntiHarassData.getCheck(otherType, c.getNumber())) {
    					if (!AntiHarassData.getCheck(type, c.getNumber())) {
    						
    						ContentValues values = new ContentValues();
    						values.put("target", c.getNumber());
    						values.put("type", type);
    						getContentResolver().insert(AppDatas.CONTENT_ANTI_HARASS_URI, values);
    						// The adapter is rebuilt after every single insert, so choosing three
    						// new numbers runs the query three times.
    						this.populateAntiHarassList(type);
    					}
    				} else {
                    	number = number + c.getNumber() + ",";
                    }
                }
                // The trailing comma stays in the message; for example, two clashing numbers give
                // "A,B," followed by the list name.
                if (!number.equals("")) {
                	Toast.makeText(this, number + "在" + typeName + "中已存在，无须重复添加！", Toast.LENGTH_SHORT).show();
                }
                
                break;
                
            default:
            	
            	break;
            	
        }
    }

    /**
     * Binds each row of the type-filtered cursor to a text line and a delete icon.
     */
    class AntiHarassListAdapter extends CursorAdapter {

        /**
         * Cursor column indexes that follow the projection order in getAntiHarassList.
         */
        private static final int ID_COLUMN = 0;
        
        private static final int TARGET_COLUMN = 1;
        
        private static final int TYPE_COLUMN = 2;

        private LayoutInflater mInflater;

        public AntiHarassListAdapter(Context context, Cursor c) {
            super(context, c);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View convertView, Context context, Cursor cursor) {
            // id and type are final so that the delete listener below can capture them.
            final Long id = cursor.getLong(ID_COLUMN);
            String target = cursor.getString(TARGET_COLUMN);
            final int type = cursor.getInt(TYPE_COLUMN);
            
            String name = "";
            // Contact names are looked up only for number lists; keyword rows show the bare
            // target.
            if (type == 1 || type == 2) {
            	Contact contact = Contact.get(target, true);
                
                if (contact != null) {
                    name = contact.getName();
                } 
                
            }
            
            
            TextView infoTextV = (TextView) convertView
                    .findViewById(R.id.tv_info);
            ImageView oprateImg = (ImageView) convertView
                    .findViewById(R.id.iv_oprate);

            // When a name is found it is shown in brackets before the number; for example name
            // "Name" and target "12345" display as "(Name)12345".
            String s = !name.equals("") ? ("(" + name + ")") : ("");
            String targetStr = s + target;
            
            infoTextV.setText(targetStr);

            oprateImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // 删除条件
                    String where = "_id" + " in ("
                            + String.valueOf(id) + ")";
                    // The selection is built from the row id, for example id 7 gives "_id in (7)",
                    // so only that row is deleted.
                    getContentResolver().delete(
                            AppDatas.CONTENT_ANTI_HARASS_URI, where, null);
                    Toast.makeText(AntiHarassInfoListActivity.this, "删除成功",
                            Toast.LENGTH_SHORT).show();
                    
                    // The row's own type is used to rebuild the list; since the query selected
                    // only one type, it equals the list being shown.
                    populateAntiHarassList(type);
                }
            });
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            // Passing false keeps the inflater from attaching the view, because the list attaches
            // the view returned here.
            return mInflater.inflate(R.layout.item_anti_harass_list_item,
                    parent, false);
        }

    }
}
