package com.welravia.SmsHelper.widget.feedback.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.widget.feedback.entity.OpinionEntity;

import java.util.List;

/**
 * 我的反馈列表项：提交的意见，有回复时附上回复
 */
public class LocalOpinionItem extends ArrayAdapter<OpinionEntity> {

	private int layout;

	public LocalOpinionItem(Context context, int layout, List<OpinionEntity> list) {
		super(context, layout, list);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
		OpinionEntity e = getItem(position);
		((TextView) v.findViewById(R.id.ask_content_tv)).setText(e.getAsk_opinion_content());
		((TextView) v.findViewById(R.id.ask_date_tv)).setText(e.getAsk_opinion_date());
		TextView reply = (TextView) v.findViewById(R.id.reply_content_tv);
		if ("1".equals(e.getStatu())) {
			reply.setText(e.getReply_author() + "（" + e.getReply_opinion_date() + "）：" + e.getReply_opinion_content());
		} else {
			reply.setText("暂无回复");
		}
		return v;
	}
}
