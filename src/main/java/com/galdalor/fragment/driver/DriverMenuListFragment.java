package com.galdalor.fragment.driver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galdalor.R;
import com.galdalor.adapter.MenuListAdapter;
import com.galdalor.listeners.MenuSelectedListener;
import com.galdalor.model.MenuItem;
import com.galdalor.ui.AbstractFragment;

import java.util.ArrayList;

/**
 * Side menu of the driver, the twin of PassengerMenuListFragment.
 * Rows: 0 - Current jobs, 1 - Job History, 2 - Notifications, 3 - Settings.
 * The listener and the initial selection come through the non-default constructor.
 */
@SuppressLint("ValidFragment")
public class DriverMenuListFragment extends AbstractFragment {

	/** Row index of Notifications, where the adapter shows the unread count **/
	private static final int NOTIFICATION_COUNT_POSITION = 2;

	private ListView lvMenu;
	private MenuSelectedListener menuSelectedListener;
	private MenuListAdapter menuListAdapter;
	private int selectedItem;

	public DriverMenuListFragment(MenuSelectedListener menuSelectedListener, int selectedItem) {
		this.menuSelectedListener = menuSelectedListener;
		this.selectedItem = selectedItem;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, null);
		lvMenu = (ListView) view.findViewById(R.id.lv_menu);

		ArrayList<MenuItem> menuList = new ArrayList<MenuItem>();
		menuList.add(createMenuItem(R.drawable.selector_icon_car, R.string.scrd_menu_current_jobs));
		menuList.add(createMenuItem(R.drawable.selector_icon_booking, R.string.menu_job_history));
		menuList.add(createMenuItem(R.drawable.selector_icon_notification_menu, R.string.menu_notifications));
		menuList.add(createMenuItem(R.drawable.selector_icon_settings, R.string.menu_settings));

		menuListAdapter = new MenuListAdapter(getActivity(), menuList);
		menuListAdapter.setSelectedItem(selectedItem);
		menuListAdapter.setNotificationCountPosition(NOTIFICATION_COUNT_POSITION);
		lvMenu.setAdapter(menuListAdapter);
		lvMenu.setOnItemClickListener(new MenuItemClickListener());
		return view;
	}

	/*** Builds one menu row with the same icon for both states */
	private MenuItem createMenuItem(int icon, int title) {
		MenuItem menuItem = new MenuItem();
		menuItem.setIcon(icon);
		menuItem.setIconSelected(icon);
		menuItem.setItemTitle(getActivity().getResources().getString(title));
		return menuItem;
	}

	private class MenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			setMenuItem(position);
		}
	}

	/*** Tells the listener first, then moves the highlight and redraws the list */
	public void setMenuItem(int position) {
		selectedItem = position;
		menuSelectedListener.onMenuSelected(position);
		menuListAdapter.setSelectedItem(selectedItem);
		menuListAdapter.notifyDataSetChanged();
	}

	/*** Shows the unread count on the Notifications row */
	public void setNotificationCount(int count) {
		menuListAdapter.setNotificationCount(count);
		menuListAdapter.notifyDataSetChanged();
	}
}
