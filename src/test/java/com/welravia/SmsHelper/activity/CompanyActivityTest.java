package com.welravia.SmsHelper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.Waits;
import com.welravia.SmsHelper.data.Company;
import com.welravia.SmsHelper.data.provider.AppDatas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CompanyActivityTest {

	@Test
	public void switchOffHidesCompanyNames() throws Exception {
		CompanyActivity a = Robolectric.buildActivity(CompanyActivity.class).setup().get();
		Waits.until(() -> Company.get("10086") != null); // the cache fills on its own thread
		assertNotNull(Company.get("10086"));
		a.findViewById(R.id.company_checker).performClick();
		assertNull(Company.get("10086"));
	}

	@Test
	public void batchModeDeletesTheTickedRows() {
		CompanyActivity a = Robolectric.buildActivity(CompanyActivity.class).setup().get();
		ListView list = a.getListView();
		assertEquals(View.GONE, a.findViewById(R.id.footer).getVisibility());
		ContextMenuBuilder menu = new ContextMenuBuilder(a);
		list.createContextMenu(menu);
		menu.performIdentifierAction(Menu.FIRST, 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.footer).getVisibility());

		for (int i = 0; i < 2; i++) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		}
		a.findViewById(R.id.btn_remove).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		Cursor c = a.getContentResolver().query(AppDatas.CONTENT_COMPANY_URI, new String[] { "number" }, null, null, "_id");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("10010", c.getString(0));
		c.close();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.footer).getVisibility());
	}

	private void enterRemoveMode(CompanyActivity a) {
		ContextMenuBuilder menu = new ContextMenuBuilder(a);
		a.getListView().createContextMenu(menu);
		menu.performIdentifierAction(Menu.FIRST, 0);
	}

	@Test
	public void checkAllSelectsEveryRowAgainAfterRemoveModeWasLeft() {
		CompanyActivity a = Robolectric.buildActivity(CompanyActivity.class).setup().get();
		enterRemoveMode(a);
		a.findViewById(R.id.btn_check_all).performClick();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		enterRemoveMode(a);
		a.findViewById(R.id.btn_check_all).performClick();
		a.findViewById(R.id.btn_remove).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, a.getListView().getAdapter().getCount());
	}
}
