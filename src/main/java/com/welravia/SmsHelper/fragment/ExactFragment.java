/*
 * Shows a list of phone numbers with optional names, held in an in-memory list that mirrors rows
 * read from and written to SmsEcnryptListDaoImpl. onCreateView builds two CustomDialog instances
 * and loads stored rows through initData. It then uses updateView to switch between the list and
 * the empty-state view, and setEvent to attach the listeners. Numbers arrive either from a contact
 * picker started for a result and handled in onActivityResult, or from a text-input dialog. Each
 * path appends to the list at once and queues the database write on a single-thread executor. The
 * nested adapter renders the list and, through the shared confirmation dialog, removes an entry
 * from both the list and the store.
 */
package com.welravia.SmsHelper.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.ContactList;
import com.welravia.SmsHelper.data.EncryptSmsListBean;
import com.welravia.SmsHelper.data.SmsEncryptListData;
import com.welravia.SmsHelper.data.provider.SmsEcnryptListDaoImpl;
import com.welravia.SmsHelper.widget.addressbook.MainActivity;
import com.welravia.SmsHelper.widget.dailog.CustomDialog;
import com.welravia.SmsHelper.widget.dailog.CustomSingleChoiseDialog;
import com.welravia.SmsHelper.widget.dailog.CustomSingleChoiseDialog.onCommitClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExactFragment extends Fragment {
	private View layout;
	private LinearLayout ll_nodata;
	private ListView exactList;
	private TextView btn_add;
	//========自定义弹窗变量声明==============================
	public static final int REQUEST_CODE_OPEN_ADDRESSBOOK = 1; 
	private TextView btn_dialog_commit;
	private TextView btn_dialog_cancle;
	private EditText et_dialog_input;
	/**
	 * Input dialog built once per onCreateView and reused for every manual entry; its edit field
	 * is cleared on both commit and cancel, so it opens empty next time.
	 */
	private CustomDialog dialog;
	private ImageView dialogClose;
	//========自定义通知弹窗变量声明==============================
	private CustomDialog notifyDialog;
	/**
	 * Commit button of the confirmation dialog; each row's delete button replaces its click
	 * listener, so it acts on the row chosen last.
	 */
	private TextView btn_notify_dialog_commit;
	private TextView btn_notify_dialog_cancle;
	private ImageView notifyDialogClose;
	private TextView notifyContent;
	//=======================================================
	//List 列表对象
	private List<EncryptSmsListBean> list = new ArrayList<EncryptSmsListBean>();
	private ExactListAdapter adapter;
	private SmsEcnryptListDaoImpl dao = SmsEcnryptListDaoImpl.getInstance(getActivity());
	/**
	 * One worker thread, so inserts and deletes run one at a time, in the order they were queued,
	 * off the UI thread.
	 */
	private ExecutorService threadPools = Executors.newSingleThreadExecutor();
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the executor from accepting new database tasks; tasks already queued still run.
		threadPools.shutdown();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_smsencrypt_exact, null);
		btn_add = (TextView)layout.findViewById(R.id.btn_add);
		exactList = (ListView)layout.findViewById(R.id.exactList);
		ll_nodata = (LinearLayout) layout.findViewById(R.id.ll_nodata);//无数据时候的显示View
		//输入号码的自定义弹窗设置
		dialog = new CustomDialog(getActivity(), R.layout.dialog_input_phone, R.style.customDialogStyle);
		dialogClose = (ImageView)dialog.findViewById(R.id.btn_dialog_close);
		btn_dialog_commit = (TextView)dialog.findViewById(R.id.btn_dialog_commit);
		btn_dialog_cancle = (TextView)dialog.findViewById(R.id.btn_dialog_cancle);
		et_dialog_input = (EditText)dialog.findViewById(R.id.et_dialog_input);
		//确认删除的自定义确认弹窗
		notifyDialog = new CustomDialog(getActivity(), R.layout.dialog_notify, R.style.customDialogStyle);
		TextView notifyDialogTitle = (TextView) notifyDialog.findViewById(R.id.dialog_title);
		btn_notify_dialog_commit = (TextView)notifyDialog.findViewById(R.id.btn_dialog_commit);
		btn_notify_dialog_cancle = (TextView)notifyDialog.findViewById(R.id.btn_dialog_cancle);
		notifyDialogClose = (ImageView)notifyDialog.findViewById(R.id.btn_dialog_close);
		notifyContent = (TextView)notifyDialog.findViewById(R.id.notifyContent);
		notifyDialogTitle.setText("提示");
		//初始化数据
		initData();
		//更新显示
		updateView();
		//事件设置
		setEvent();
		return layout;
		
	}
	
//----判断更新视图----------------------------------------------------------------
	private void updateView(){
		// The empty-state panel and the list are never shown together; this is called after every
		// add or remove so the choice follows the list size.
		if(list.isEmpty()){
			ll_nodata.setVisibility(View.VISIBLE);
			exactList.setVisibility(View.GONE);
		}
		else{
			ll_nodata.setVisibility(View.GONE);
			exactList.setVisibility(View.VISIBLE);
		}
	}
	
//----初始化ListView 显示-------------------------------------------------------------

	private void initData() {
		// The read runs on the calling UI thread, unlike the writes, which are queued on
		// threadPools; this local shadows the field, so this.list is the one being filled.
		List<SmsEncryptListData> list = dao.findAll();
		for(int i =0; i<list.size(); i++){
			// Every loaded bean gets the id "-1"; later deletes pass only name and phone to the
			// DAO.
			this.list.add(new EncryptSmsListBean("-1", list.get(i).getName(), list.get(i).getPhone()));
		}
		// The adapter reads the field list directly, so later changes only need
		// notifyDataSetChanged, not a new adapter.
		adapter = new ExactListAdapter();
		exactList.setAdapter(adapter);
		
	}
	
//----为组件增加监听响应------------------------------------------------------------
	private void setEvent() {
		//添加黑名单号码
		btn_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 0 opens the contact picker and index 1 the manual-input dialog.
				CustomSingleChoiseDialog sDialog = new CustomSingleChoiseDialog(getActivity(), new String[]{"从通讯录","手动输入号码"},0);
				sDialog.setDialogTitle("选择添加方式");
				sDialog.setonCommit(new onCommitClickListener() {
					@Override
					public void onCommitClick(int selectedIndex) {
						if(selectedIndex == 0){
							//跳转到通讯录
							Intent intent = new Intent(getActivity().getBaseContext(), MainActivity.class);
							// Started from the fragment, so the result comes back to this
							// fragment's onActivityResult with REQUEST_CODE_OPEN_ADDRESSBOOK.
							startActivityForResult(intent, REQUEST_CODE_OPEN_ADDRESSBOOK);
						}else if(selectedIndex == 1){
							//弹窗手动输入
							dialog.show();
						}
					}
				});
				sDialog.show();
			}
		});
		//输入号码弹窗取消图标
		dialogClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { dialog.dismiss(); }
		});
		//输入号码弹窗确定按钮
		btn_dialog_commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//加入list 显示列表中
				//TODO:需要判断输入的号码合法性
				final String inputPhone = et_dialog_input.getText().toString();
				// No duplicate check on this path, unlike the contact path: typing the same number
				// twice gives two rows.
				EncryptSmsListBean bean = new EncryptSmsListBean("-1", null, et_dialog_input.getText().toString());
				list.add(bean);
				//加入数据库
				threadPools.execute(new Runnable() {
					@Override
					public void run() {
						List<SmsEncryptListData> list = new ArrayList<SmsEncryptListData>();
						// Stored with an empty name, while the in-memory bean has a null name;
						// both render as the bare number.
						list.add(new SmsEncryptListData("", inputPhone, ""));
						dao.insert(list);
					}
				});
				
				// The list and view update right away, without waiting for the queued insert to
				// finish.
				adapter.notifyDataSetChanged();
				//更新显示
				updateView();
				//清空编辑框
				et_dialog_input.setText("");
				//关闭输入号码弹窗
				dialog.dismiss();
			}
		});
		btn_dialog_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//清空编辑框
				et_dialog_input.setText("");
				//关闭输入号码弹窗
				dialog.dismiss();
			}
		});
		//通知弹窗按钮事件
		btn_notify_dialog_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyDialog.dismiss();
			}
		});
		notifyDialogClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyDialog.dismiss();
			}
		});
		
		
	}
	
//----startActivityForResult 的返回函数处理
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code and a non-null Intent decide whether the result is processed.
		if(requestCode == REQUEST_CODE_OPEN_ADDRESSBOOK && data != null){
			//TODO:数据的合法性判断
			String numbers = data.getStringExtra("Contact");
			// The "Contact" extra is handed to ContactList.getByNumbers, whose entries supply each
			// number and name.
			ContactList contactList = ContactList.getByNumbers(numbers, false, false);
			for(int i=0; i<contactList.size(); i++){
				final String phone = contactList.get(i).getNumber();
				final String name = contactList.get(i).getName();
				boolean isExit = false;
				// Linear scan for a row with the same phone, so n picked contacts against m rows
				// costs n×m comparisons; a null phone never matches and is always appended.
				for(int j = 0; j<list.size(); j++){
					if(phone!=null && phone.equals(list.get(j).getPhone())){
						// A match only refreshes the displayed name in memory; no database write
						// is queued for it.
						list.get(j).setName(name);
						isExit = true;
						break;
					}
				}
				if(!isExit){
					list.add(new EncryptSmsListBean("-1", name, phone));
					// name and phone are final locals, so each Runnable captures its own contact's
					// values.
					threadPools.execute(new Runnable() {
						@Override
						public void run() {
							List<SmsEncryptListData> smsList = new ArrayList<SmsEncryptListData>();
							smsList.add(new SmsEncryptListData(name, phone, ""));
							dao.insert(smsList);
						}
					});
					
				}
			}
			// Refreshed once after the whole batch rather than once per contact.
			adapter.notifyDataSetChanged();
			//更新显示
			updateView();
		}
	}
	
	
	
//----ListView适配器------------------------------------------------------------
	
	class ExactListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift when an earlier row is removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final int index = position;
			// Rows are recycled: a row is inflated only when no convertView is offered; otherwise
			// the ViewHolder in its tag spares the findViewById calls.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_vague, null);
				holder.item_content = (TextView) convertView.findViewById(R.id.item_content);
				holder.item_delete = (ImageButton) convertView.findViewById(R.id.item_delete);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			String name = list.get(position).getName();
			String phone = list.get(position).getPhone();
			// Example: a null or empty name shows "555"; the name "Ann" shows "Ann - 555".
			if(name==null || "".equals(name))holder.item_content.setText(phone);
			else holder.item_content.setText(name + " - " + phone);
			//删除某一个号码:
			holder.item_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					list.remove(index);
					adapter.notifyDataSetChanged();
					//更新显示
					updateView();
				}
			});
			//-----另外种方案:
			final String content = holder.item_content.getText().toString();
			// Each press rewrites the message and rebinds the shared commit button to this row's
			// captured index, then shows the dialog.
			holder.item_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//弹出dialog确认框
					notifyContent.setText("您是否真的要将<"+content+">从名单中删除？");
					btn_notify_dialog_commit.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							//从列表和数据库中删除
							final EncryptSmsListBean bean = list.remove(index);
							threadPools.execute(new Runnable() {
								@Override
								public void run() {
									dao.delete(new SmsEncryptListData(bean.getName(), bean.getPhone(), ""));
								}
							});
							//更新列表
							adapter.notifyDataSetChanged();
							//更新显示
							updateView();
							//关闭弹窗
							notifyDialog.dismiss();
						}
					});
					notifyDialog.show();
				}
			});
			return convertView;
		}
		
		/**
		 * Caches a row's two child views in that row's tag.
		 */
		class ViewHolder{
			TextView item_content;
			ImageButton item_delete;
		}
		
	}
}
