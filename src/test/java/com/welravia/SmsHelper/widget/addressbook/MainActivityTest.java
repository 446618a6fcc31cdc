package com.welravia.SmsHelper.widget.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.Waits;
import com.welravia.SmsHelper.stub.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { MainActivityTest.RealTabHost.class, MainActivityTest.RealActivityGroup.class,
		MainActivityTest.RealTabActivity.class, MainActivityTest.RealTabSpec.class,
		MainActivityTest.RoboLocalActivityManager.class })
public class MainActivityTest {

	/**
	 * Robolectric's own TabHost, ActivityGroup and TabActivity shadows start no tab activities: the
	 * real ones run, and the embedded activities are started through Robolectric instead of
	 * ActivityThread.startActivityNow, which it cannot run.
	 */
	@Implements(LocalActivityManager.class)
	public static class RoboLocalActivityManager {
		private final Map<String, Activity> mActivities = new HashMap<String, Activity>();

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			if (!mActivities.containsKey(id)) {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				mActivities.put(id, Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume().get());
			}
			return mActivities.get(id).getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			return mActivities.get(id);
		}
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	private static long addContact(ContentResolver cr, String name, String number) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, name);
		long id = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, v));
		v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		v.put(Phone.NUMBER, number);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
		return id;
	}

	private static void tick(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
	}

	@Test
	public void listsContactsGroupsAndCallsAndReturnsTheTickedNumbers() throws Exception {
		StandIns.installProviders();
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		long zhang = addContact(cr, "zhang san", "13800000001");
		addContact(cr, "li si", "13800000002");
		addContact(cr, "zhao liu", "13800000003");
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Groups.TITLE, "Friends");
		long group = ContentUris.parseId(cr.insert(ContactsContract.Groups.CONTENT_URI, v));
		v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, zhang);
		v.put(ContactsContract.Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
		v.put(GroupMembership.GROUP_ROW_ID, group);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
		v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, "10086");
		v.put(CallLog.Calls.DATE, 1L);
		cr.insert(CallLog.Calls.CONTENT_URI, v);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabHost().setCurrentTab(2);
		Activity tab2 = main.getLocalActivityManager().getActivity(main.getTabHost().getCurrentTabTag());
		ListView recent = ((RecentContactActivity) tab2).getListView();
		assertEquals(1, recent.getAdapter().getCount());
		main.getTabHost().setCurrentTab(1);
		Activity tab1 = main.getLocalActivityManager().getActivity(main.getTabHost().getCurrentTabTag());
		ExpandableListView groups = ((GroupActivity) tab1).getExpandableListView();
		assertEquals(1, groups.getExpandableListAdapter().getGroupCount());
		assertEquals(1, groups.getExpandableListAdapter().getChildrenCount(0));
		main.getTabHost().setCurrentTab(0);
		Activity tab0 = main.getLocalActivityManager().getActivity(main.getTabHost().getCurrentTabTag());
		ListView book = ((AddressBookActivity) tab0).getListView();
		assertEquals(3, book.getAdapter().getCount());

		((EditText) main.findViewById(R.id.search_tx)).setText("zh");
		Waits.until(() -> book.getAdapter().getCount() == 2);
		assertEquals(2, book.getAdapter().getCount());
		tick(book, 0);
		tick(book, 1);
		main.findViewById(R.id.ok_btn).performClick();

		ShadowActivity result = Shadow.extract(main);
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		String picked = result.getResultIntent().getStringExtra("Contact");
		assertEquals(new HashSet<String>(Arrays.asList("13800000001", "13800000003")),
				new HashSet<String>(Arrays.asList(picked.split(";"))));
		assertTrue(picked.contains(";"));
	}
}
