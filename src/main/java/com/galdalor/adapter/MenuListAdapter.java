/*
 * Side-menu list adapter: each row shows an icon and title, the selected row uses its selected
 * icon and selected state, and one chosen row can show an unread count. The count arrives through
 * a broadcast receiver registered in the constructor, which stores the number and redraws the
 * list. The host sets the selected row and the count row through the setters; the setters only
 * store values, so the caller redraws the list or the next getView picks them up.
 */
package com.galdalor.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdalor.R;
import com.galdalor.model.MenuItem;
import com.galdalor.utils.AppConstants;

import java.util.ArrayList;

/**
 * Rows of the side menu: icon and title, the selected row highlighted, and the unread count on
 * the notification row.
 */
public class MenuListAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<MenuItem> items;
	/**
	 * -1 matches no position, so until setSelectedItem is called every row uses its normal icon
	 * and unselected state.
	 */
	private int selectedItem = -1;
	/**
	 * -1 matches no position, so no row can show a count until setNotificationCountPosition is
	 * called.
	 */
	private int notificationCountPosition = -1;
	private int notificationCount;

	public MenuListAdapter(Activity activity, ArrayList<MenuItem> items) {
		this.activity = activity;
		this.items = items;
		// The receiver is registered against the activity from the start, so counts broadcast
		// while the menu is closed still reach this adapter.
		activity.registerReceiver(new BadgeCountBroadcastReceiver(), new IntentFilter(AppConstants.BADGE_COUNT_BROADCAST));
	}

	/*** Shows the unread count that BadgeCountService polls. */
	private class BadgeCountBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra reads as 0, which hides the count on the next redraw.
			setNotificationCount(intent.getIntExtra(AppConstants.BADGE_COUNT, 0));
			// Redraws the rows so the new count appears without waiting for a scroll.
			notifyDataSetChanged();
		}
	}

	public void setSelectedItem(int position) {
		this.selectedItem = position;
	}

	public void setNotificationCountPosition(int position) {
		this.notificationCountPosition = position;
	}

	public void setNotificationCount(int count) {
		this.notificationCount = count;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.row_menu, parent, false);
			holder = new ViewHolder();
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_menu_icon);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_menu_title);
			holder.txtCount = (TextView) convertView.findViewById(R.id.txt_menu_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MenuItem item = items.get(position);
		boolean selected = position == selectedItem;
		// Each item carries two icon resources; for example, with selectedItem 2, only row 2 gets
		// getIconSelected() and every other row gets getIcon().
		holder.imgIcon.setImageResource(selected ? item.getIconSelected() : item.getIcon());
		holder.txtTitle.setText(item.getItemTitle());
		// The selected state is set on the row and on both children so that state-based
		// backgrounds and colours all follow it.
		convertView.setSelected(selected);
		holder.imgIcon.setSelected(selected);
		holder.txtTitle.setSelected(selected);
		// For example, with count position 4 and count 7, row 4 shows "7"; with a count of 0, no
		// row shows it.
		if (position == notificationCountPosition && notificationCount > 0) {
			holder.txtCount.setText(String.valueOf(notificationCount));
			holder.txtCount.setVisibility(View.VISIBLE);
		} else {
			// Recycled rows may have shown the count before, so every other row hides it
			// explicitly.
			holder.txtCount.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView imgIcon;
		TextView txtTitle;
		TextView txtCount;
	}
}
