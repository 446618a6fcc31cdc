/*
 * Manages a list of numbers kept only in memory: entries are typed into an input dialog, shown in
 * a ListView and removed after a confirmation dialog, with nothing read from or written to
 * storage. onCreateView builds both CustomDialog instances, attaches the adapter in initData, sets
 * the empty-state view with updateView and then registers listeners in setEvent. Every add or
 * remove changes the field list, then calls notifyDataSetChanged and updateView so the list and
 * empty panel stay in step. The list is a field of the fragment, so its contents last only as long
 * as that instance.
 */
package com.welravia.SmsHelper.fragment;

import android.app.Activity;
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
import com.welravia.SmsHelper.data.EncryptSmsListBean;
import com.welravia.SmsHelper.widget.dailog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class VagueFragment extends Fragment {
	private View layout;
	private LinearLayout ll_nodata;
	private ListView vagueList;
	private VagueListAdapter adapter;
	private TextView btn_add;
	
	//========自定义弹窗变量声明==============================
	private TextView btn_dialog_commit;
	private TextView btn_dialog_cancle;
	private EditText et_dialog_input;
	/**
	 * Shared input dialog; it is cleared on both commit and cancel, so each open starts empty.
	 */
	private CustomDialog dialog;
	private ImageView dialogClose;
	//========自定义通知弹窗变量声明==============================
	private CustomDialog notifyDialog;
	/**
	 * Confirmation commit button; each row's delete button rebinds it to that row's index.
	 */
	private TextView btn_notify_dialog_commit;
	private TextView btn_notify_dialog_cancle;
	private ImageView notifyDialogClose;
	private TextView notifyContent;
	//=======================================================
	//List 列表对象
	private List<EncryptSmsListBean> list = new ArrayList<EncryptSmsListBean>();
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		layout = inflater.inflate(R.layout.fragment_smsencrypt_vague, null);
		btn_add = (TextView)layout.findViewById(R.id.btn_add);
		vagueList = (ListView) layout.findViewById(R.id.vagueList);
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

//----初始化ListView 显示-------------------------------------------------------------

	private void initData() {
		// The adapter reads the field list directly, and that list starts empty, so the first
		// updateView shows the no-data panel.
		adapter = new VagueListAdapter();
		vagueList.setAdapter(adapter);
		
	}
	
//----判断更新视图----------------------------------------------------------------
	private void updateView(){
		// Exactly one of the no-data panel and the list is visible, chosen by whether list is
		// empty.
		if(list.isEmpty()){
			ll_nodata.setVisibility(View.VISIBLE);
			vagueList.setVisibility(View.GONE);
		}
		else{
			ll_nodata.setVisibility(View.GONE);
			vagueList.setVisibility(View.VISIBLE);
		}
	}

//----为组件增加监听响应------------------------------------------------------------
	private void setEvent() {
		//添加号码
		btn_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//弹窗响应输入
				dialog.show();
			}
		});
		//输入号码弹窗取消图标
		dialogClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		//输入号码弹窗确定按钮
		btn_dialog_commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//加入list 显示列表中
				//TODO:需要判断输入的号码合法性
				EncryptSmsListBean bean = new EncryptSmsListBean("-1", null, et_dialog_input.getText().toString());
				list.add(bean);
				// Without this the ListView keeps its old count and the new row does not appear.
				adapter.notifyDataSetChanged();
				//更新显示
				updateView();
				//清空编辑框
				et_dialog_input.setText("");
				//关闭输入号码弹窗
				dialog.dismiss();
			}
		});
		// Cancel clears the field too, so a half-typed number does not reappear on the next open.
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
	
	
//----ListView适配器------------------------------------------------------------
	
	class VagueListAdapter extends BaseAdapter{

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
			// Position is used as the id, so ids change after a removal.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final int index = position;
			// Reuses a recycled row's ViewHolder from its tag and inflates a new row only when
			// none is offered.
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
			// Example: name null or "" shows "555"; name "Ann" shows "Ann - 555".
			if(name==null || "".equals(name))holder.item_content.setText(phone);
			else holder.item_content.setText(name + " - " + phone);
			
			// Snapshot of the shown text, placed inside the angle brackets of the confirmation
			// message.
			final String content = holder.item_content.getText().toString();
			// Each press rewrites the message and points the shared commit button at this row's
			// index before showing the dialog, so the commit removes the row chosen last.
			holder.item_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//弹出dialog确认框
					notifyContent.setText("您是否真的要将<"+content+">从名单中删除？");
					// Removes by the index captured at bind time; the adapter then redraws, so
					// every row rebinds with its new position.
					btn_notify_dialog_commit.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							//从列表中删除
							list.remove(index);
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
