/*
 * Binds a list of order maps to rows of the item_list_order layout. A row is inflated once, its
 * child views are cached in a ListItemView stored as the row's tag, and the row is reused for
 * later positions. Each map must hold url, name, type, total, status, status_txt, sdate, edate,
 * price and number with non-null values, because every value is read with toString. Text "null" is
 * treated as empty. Three date formats, built once, turn server timestamps into a display range.
 */
package com.telribex.icaresys.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telribex.icaresys.R;
import com.loopj.android.image.SmartImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class OrderListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> listItems;
	private LayoutInflater sInflater;
	/**
	 * matter2 parses the server timestamps, matter3 formats the start as a date only, and matter1
	 * formats the end with its time.
	 */
	private SimpleDateFormat matter1, matter2, matter3;
	private final String mode2 = "yyyy-MM-dd HH:mm:ss";
	private final String mode1 = "yyyy.MM.dd(HH:mm)";
	private final String mode3 = "yyyy.MM.dd";

	public OrderListAdapter(Context context, List<Map<String, Object>> listItems) {
		this.context = context;
		this.listItems = listItems;
		sInflater = LayoutInflater.from(context);
		matter1 = new SimpleDateFormat(mode1);
		matter2 = new SimpleDateFormat(mode2);
		matter3 = new SimpleDateFormat(mode3);
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {

		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			// Inflated without a parent, so the root layout params from the XML are not applied;
			// the SuppressLint above silences that lint warning.
			convertView = sInflater.inflate(R.layout.item_list_order, null);
			listItemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			listItemView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			listItemView.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			listItemView.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			listItemView.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
			listItemView.iv_avatar = (SmartImageView) convertView.findViewById(R.id.iv_avatar);
			listItemView.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
			convertView.setTag(listItemView);
		} else {
			// A reused row still shows the previous item, so every field below is set again for
			// each position.
			listItemView = (ListItemView) convertView.getTag();
		}
		String img = listItems.get(position).get("url").toString();
		// With no image address the default avatar drawable is shown in place of a download.
		if (img.equals("null")) {
			img = "";
		}
		if (!TextUtils.isEmpty(img)) {
			listItemView.iv_avatar.setImageUrl(img);
		} else {
			listItemView.iv_avatar.setImageResource(R.drawable.icon_avatar);
		}

		String name = listItems.get(position).get("name").toString();
		String type = listItems.get(position).get("type").toString();
		if (name.equals("null")) {
			name = "";
		}
		if (type.equals("null")) {
			type = "";
		}
		// Name "A" and type "B" give "A-B"; if either is empty, the other is shown alone with no
		// dash.
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(type)) {
			listItemView.tv_name.setText(name + "-" + type);
		} else {
			listItemView.tv_name.setText(name + type);
		}

		String total = listItems.get(position).get("total").toString();
		if (total.equals("null") || TextUtils.isEmpty(total)) {
			total = "0";
		}
		listItemView.tv_total.setText(total);

		String status = listItems.get(position).get("status").toString();
		String statustext = listItems.get(position).get("status_txt").toString();
		if (statustext.equals("null")) {
			statustext = "";
		}
		// Status "0" or "1" gets the determined icon in green; any other value, "null" included,
		// gets the undetermined icon in purple.
		if (status.equals("0") || status.equals("1")) {
			listItemView.iv_status.setImageResource(R.drawable.icon_determine);
			listItemView.tv_status.setTextColor(context.getResources().getColor(R.color.color_green));
		} else {
			listItemView.iv_status.setImageResource(R.drawable.icon_undetermined);
			listItemView.tv_status.setTextColor(context.getResources().getColor(R.color.color_purple));
		}
		listItemView.tv_status.setText(statustext);
		String st = listItems.get(position).get("sdate").toString();
		String et = listItems.get(position).get("edate").toString();
		// Input must match "yyyy-MM-dd HH:mm:ss"; e.g. 2020-01-02 08:00:00 to 2020-01-05 18:30:00
		// shows "2020.01.02-2020.01.05(18:30)". On a parse error the date is left blank.
		try {
			Date sd = matter2.parse(st);
			Date ed = matter2.parse(et);
			String stime = matter3.format(sd);
			String etime = matter1.format(ed);
			listItemView.tv_date.setText(stime + "-" + etime);

		} catch (ParseException e) {
			listItemView.tv_date.setText("");
			Log.e("date" + position, "==>" + e.getMessage());
		}
		String price = listItems.get(position).get("price").toString();
		String number = listItems.get(position).get("number").toString();
		if (price.equals("null")) {
			price = "";
		}
		// Price "120" and number "3" show "120(3)"; a "null" price shows "(3)", and a missing
		// number shows "(0)".
		if (number.equals("null") || TextUtils.isEmpty(number)) {
			number = "0";
		}
		listItemView.tv_price.setText(price + "(" + number + ")");

		return convertView;
	}

	/**
	 * Holder for the child views of one row, kept as the row's tag so findViewById runs only when
	 * a row is inflated.
	 */
	public final class ListItemView {
		public TextView tv_name;
		public TextView tv_price;
		public TextView tv_date;
		public TextView tv_status;
		public TextView tv_total;
		public SmartImageView iv_avatar;
		public ImageView iv_status;

	}
}
