package com.welravia.SmsHelper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welravia.SmsHelper.R;

/**
 * 首页侧滑菜单：进入“更多”的功能格子
 */
public class HomeMenuFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_menu, container, false);
		view.findViewById(R.id.menu_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MoreActivity.class));
			}
		});
		return view;
	}
}
