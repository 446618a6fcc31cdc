/*
 * Settings screen for alerts about SMS from VIP contacts: three on/off switches, a ringtone choice
 * and a reminder frequency, all kept in AppPreference. onCreate runs initData, then findView, then
 * setEvent, because setEvent reads the loaded fields and uses the bound views. The ringtone
 * dialog's callbacks share the static chooseItem index, and setEvent sets it again to fill the
 * current-ringtone label. The chosen ring is saved as the string form of its resource id and found
 * again by matching that string against the list from RingManager.
 */
package com.welravia.SmsHelper.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.data.NotifyRing;
import com.welravia.SmsHelper.util.RingManager;

import java.util.List;

public class VipSetActivity extends BaseActivity {
	
	private TextView tvBellName;
	private TextView tvPromptFre;
	
	private CheckBox vibrator_prompt;
	private CheckBox bellprompt;
	private CheckBox prompt;
	
	private ViewGroup vgChoiceBell;
	private ViewGroup vgBellFre;
	
	private boolean vipVibrator = true;
	private boolean vipBellNotified = true;
	private boolean vipContactsNotified = true;
	private String bellName = "";
	private String bellSrc = "";
	private String bellFre = "";
	
	/**
	 * Index of the ring marked in the chooser, or -1 for none. It is static, so every instance of
	 * this activity shares it, and each dialog callback reads the value the last one wrote.
	 */
	private static int chooseItem = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_vip_set);
		
		initData();
		findView();
		setEvent();
	}
	@Override
	protected String getHeaderTitle() {
		return getString(R.string.vip_set);
	}
	
	@Override
	protected boolean onBackable() {
		return true;
	}
	
	private void findView(){
		tvBellName = (TextView) findViewById(R.id.bellname);
		tvPromptFre = (TextView) findViewById(R.id.promptfre);
		
		vibrator_prompt = (CheckBox)findViewById(R.id.vibrator_prompt);
		bellprompt = (CheckBox)findViewById(R.id.bellprompt);
		prompt = (CheckBox)findViewById(R.id.prompt);
		
		vgChoiceBell = (ViewGroup) findViewById(R.id.bellsrc_layout);
		vgBellFre = (ViewGroup) findViewById(R.id.bellfre_layout);
	}
	
	/**
	 * Each switch defaults to true when nothing is stored. The key "vipbellNotified" has a
	 * lowercase b, and the click listener must write under that same spelling.
	 */
	private void initData(){
		vipVibrator = AppPreference.getBoolean("vipVibrator", true);
		vipBellNotified = AppPreference.getBoolean("vipbellNotified", true);
		vipContactsNotified = AppPreference.getBoolean("vipContactsNotified", true);
		bellName = AppPreference.getString("bellName", "");
		bellSrc = AppPreference.getString("bell_src", "");
		bellFre = AppPreference.getString("bell_fre","");
	}
	
	/**
	 * Each checkbox listener flips its field, saves it under the same key initData read and then
	 * sets the box again. The box therefore always shows the stored value, not only the click's
	 * own toggle.
	 */
	private void setEvent(){
		
		vibrator_prompt.setChecked(vipVibrator);
		vibrator_prompt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(vipVibrator){
					vipVibrator = false;
					AppPreference.putBoolean("vipVibrator", vipVibrator);
				}else{
					vipVibrator = true;
					AppPreference.putBoolean("vipVibrator", vipVibrator);
				}
				vibrator_prompt.setChecked(vipVibrator);
			}
		});
		bellprompt.setChecked(vipBellNotified);
		bellprompt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(vipBellNotified){
					vipBellNotified = false;
					AppPreference.putBoolean("vipbellNotified", vipBellNotified);
				}else{
					vipBellNotified = true;
					AppPreference.putBoolean("vipbellNotified", vipBellNotified);
				}
				bellprompt.setChecked(vipBellNotified);
			}
		});
		
		prompt.setChecked(vipContactsNotified);
		prompt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(vipContactsNotified){
					vipContactsNotified = false;
					AppPreference.putBoolean("vipContactsNotified", vipContactsNotified);
				}else{
					vipContactsNotified = true;
					AppPreference.putBoolean("vipContactsNotified", vipContactsNotified);
				}
				prompt.setChecked(vipContactsNotified);
			}
		});
		
		// Builds the chooser from the ring list each time it opens, so its titles and indexes
		// follow the list as RingManager returns it at that moment.
		vgChoiceBell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				RingManager player = new RingManager(VipSetActivity.this);
				final List<NotifyRing> rings = player.getResNotifRing();
				int ringCount = rings.size();
				if(ringCount != 0)
				{
					String[] items = new String[ringCount];
					// The saved choice is String.valueOf(resId). An empty string means no choice
					// has been saved yet.
					String rid = AppPreference.getString("VIP_RING_RID", "");
					for(int i = 0; i < items.length; i++)
					{
						items[i] = rings.get(i).getTitle();
						// With nothing saved, chooseItem ends as 0 and the first ring is
						// preselected. With a saved id that matches no ring, chooseItem keeps its
						// earlier value, which may be -1, and then no item is checked.
						if(!rid.equals("")){
							if(String.valueOf(rings.get(i).getResId()).equals(rid)){
								chooseItem = i;
							}
						}else{
							chooseItem = 0;
						}
					}
					final String[] it = items;
					new AlertDialog.Builder(VipSetActivity.this)
					.setTitle("VIP短信联系人铃声")
					.setSingleChoiceItems(items, chooseItem, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Tapping a row only moves chooseItem and plays a preview; nothing is
							// saved until the positive button.
							chooseItem = which;
							RingManager player = new RingManager(VipSetActivity.this);
							player.play(rings.get(chooseItem).getResId());
						}
					})
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {							
	                		// Guards the -1 case, where the user confirms without tapping a row,
	                		// and any index past the list, so rings.get cannot throw.
	                		if(chooseItem < 0 || chooseItem >= rings.size()){
	                			dialog.cancel();
	                			return;
	                		}
	                		// Saves the id in the same string form that both matching loops
	                		// compare against.
	                		AppPreference.putString("VIP_RING_RID", String.valueOf(rings.get(chooseItem).getResId()));
	                		Toast.makeText(VipSetActivity.this, it[chooseItem], Toast.LENGTH_SHORT).show();
	                		dialog.cancel();
	                		tvBellName.setText("当前铃声:"+rings.get(chooseItem).getTitle());
	                		
	                	}
	                })
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int item) {
                			dialog.cancel();
	                	}
	                })
	                .show();
				}else
				{
					// With an empty ring list there is nothing to pick, so only a message dialog
					// is shown and chooseItem is left as it was.
					new AlertDialog.Builder(VipSetActivity.this)
					.setTitle("VIP短信联系人铃声")
					.setMessage("本地没有找到铃声")
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
				}
			}
		});
		
		// Fills the current-ringtone label at start-up by running the same matching as the dialog.
		// chooseItem is reset to -1 first, so a value left over from an earlier instance cannot
		// leak in.
		RingManager player = new RingManager(VipSetActivity.this);
		List<NotifyRing> rings = player.getResNotifRing();
		int ringCount = rings.size();
		String rid = AppPreference.getString("VIP_RING_RID", "");
		chooseItem = -1;
		for(int i = 0; i < ringCount; i++){
			rings.get(i).getTitle();
			if(!rid.equals("")){
				if(String.valueOf(rings.get(i).getResId()).equals(rid)){
					chooseItem = i;
				}
			}else{
				chooseItem = 0;
			}
		}
		// no ring may be found, leaving chooseItem without a valid index
		if(chooseItem >= 0 && chooseItem < ringCount){
			tvBellName.setText("当前铃声:"+(new RingManager(VipSetActivity.this).getResNotifRing().get(chooseItem).getTitle()));
		}
		
		// Each label's position is the integer stored as RING_FRIQUENCY: 0 is one minute of
		// ringing, 1 a reminder every minute, 2 one every five minutes.
		final String[] items =  new String[]{"只持续响铃一分钟","每一分钟提醒一次","每五分钟提醒一次"};
		vgBellFre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read again on every open, so the dialog marks the last saved choice rather than
				// the one from start-up.
				int frequency = AppPreference.getInt("RING_FRIQUENCY", 0);
                new AlertDialog.Builder(VipSetActivity.this)
                	.setTitle("提醒频率")
                	.setSingleChoiceItems(items, frequency, 
                			new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int item) {
							// Picking a row saves it and closes the dialog at once; this dialog
							// has no confirm step.
							AppPreference.putInt("RING_FRIQUENCY", item);
	                		Toast.makeText(VipSetActivity.this, items[item], Toast.LENGTH_SHORT).show();
	                		tvPromptFre.setText("当有未读VIP短信时："+items[item]);
	                		dialog.cancel();
						}
                	})
                	.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int item) {
                			dialog.cancel();
	                	}
	                })
	                .show();
			}
		});
		
		// The stored value must lie in 0–2, the only values the dialog writes, to index items. It
		// defaults to 0 when nothing is saved.
		int frequency = AppPreference.getInt("RING_FRIQUENCY", 0);
		tvPromptFre.setText("当有未读VIP短信时："+items[frequency]);
	}
}
