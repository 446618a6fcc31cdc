/*
 * Demo screen whose button opens a PopupMenuWindow drop-down built from the string array
 * activity_by_range. Each entry is paired by position with one of three range tokens. Picking an
 * entry prints a fixed line to standard output. The menu list is rebuilt on each click, and the
 * popup is sized to the button's width.
 */
package com.welravia.SmsHelper.activity.volunteer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.widget.popupmenu.PopupMenuWindow;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends Activity {
    
        
    /**
     * Range tokens attached to the menu entries in array order.
     */
    private static final int TOKEN_RANGE_ALL = 1;
    private static final int TOKEN_RANGE_SELF_JOIN = 2;
    private static final int TOKEN_RANGE_SELF_ORGANIZE = 3;
    
    private Button testBtn;
    private PopupMenuWindow mPopupMenuWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test2);
        
        testBtn = (Button) findViewById(R.id.testBtn);
        mPopupMenuWindow = new PopupMenuWindow(this);
        mPopupMenuWindow.setOnMenuItemClickListener(new PopupMenuWindow.OnMenuItemClickListener() {
            
            @Override
            public void onClick(int token, String title) {
                // The listener ignores both the token and the title of the chosen entry.
                System.out.println("88888");
            }
        });
        testBtn.setOnClickListener(new View.OnClickListener() {
            // Entry i gets RANGE_TOKEN[i], so the string array must hold at most three items or
            // the loop indexes past this array.
            private int[] RANGE_TOKEN = { TOKEN_RANGE_ALL, TOKEN_RANGE_SELF_JOIN, TOKEN_RANGE_SELF_ORGANIZE };
            
            @Override
            public void onClick(View v) {
                List<PopupMenuWindow.Menu> menus = new ArrayList<PopupMenuWindow.Menu>();
                String[] ranges = getResources().getStringArray(R.array.activity_by_range);
                for (int i=0; i<ranges.length; i++) {
                    PopupMenuWindow.Menu menu = new PopupMenuWindow.Menu();
                    menu.setToken(RANGE_TOKEN[i]);
                    menu.setTitle(ranges[i]);
                    menus.add(menu);
                }
                // Replaces the previous menus, so repeated clicks do not duplicate entries.
                mPopupMenuWindow.changeMenus(menus);
                // Matches the popup width to the button before anchoring it below the button.
                mPopupMenuWindow.setWidth(v.getWidth());
                mPopupMenuWindow.showAsDropDown(v);
            }
        });
    }
}
