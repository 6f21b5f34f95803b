package com.galdalor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdalor.R;
import com.galdalor.driver.DriverMenuActivity;
import com.galdalor.model.NotificationModel;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.passenger.PassengerMenuActivity;
import com.galdalor.ui.AbstractFragment;
import com.galdalor.utils.DateUtils;

import java.util.ArrayList;

/**
 * Lists the user's notifications, newest first, from the local table refreshed from the server.
 * Opening it resets the menu badge. Shared by the passenger and driver menus.
 */
public class NotificationFragment extends AbstractFragment {

	private View view;
	private Activity activity;
	private ListView lvNotification;
	private TextView txtMessage;
	private ArrayList<NotificationModel> notificationModels = new ArrayList<NotificationModel>();
	private NotificationAdapter notificationAdapter;

	public NotificationFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_notification, container, false);
		activity = getActivity();
		initView(view);
		resetBadge();
		// The stored notifications show at once; the server call then refreshes them.
		showStoredNotifications();
		callNotificationListApi();
		return view;
	}

	/***
	 * Binds the header and the list.
	 */
	private void initView(View view) {
		super.initUI(view);
		txtHeader.setText(activity.getResources().getString(R.string.menu_notifications));
		showMenuButton(view);
		ibtnRight.setVisibility(View.GONE);
		txtMessage = (TextView) view.findViewById(R.id.txt_msg);
		txtMessage.setText(activity.getResources().getString(R.string.notification_list_empty));
		lvNotification = (ListView) view.findViewById(R.id.lv_notification);
		notificationAdapter = new NotificationAdapter();
		lvNotification.setAdapter(notificationAdapter);
	}

	/***
	 * Sets the unread badge of the hosting menu to zero.
	 */
	private void resetBadge() {
		if (activity instanceof PassengerMenuActivity) {
			((PassengerMenuActivity) activity).setPassengerMenuNotificationCount();
		} else if (activity instanceof DriverMenuActivity) {
			((DriverMenuActivity) activity).setDriverMenuNotificationCount();
		}
	}

	private void callNotificationListApi() {
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getNotificationListApiTask(activity, new NotificationListApiResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	/***
	 * Loads the local table, newest first, and shows the empty text when it has no rows.
	 */
	private void showStoredNotifications() {
		notificationModels.clear();
		notificationModels.addAll(NotificationModel.getNotifications());
		notificationAdapter.notifyDataSetChanged();
		txtMessage.setVisibility(notificationModels.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/***
	 * Stores the server's list in the local table, then shows the table.
	 */
	private class NotificationListApiResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			if (!isAdded()) {
				return;
			}
			ArrayList<NotificationModel> list = responseParser.getNotificationList(result);
			if (list != null) {
				NotificationModel.saveNotifications(list);
				showStoredNotifications();
			}
		}
	}

	/***
	 * One row per notification: its message and how long ago it came.
	 */
	private class NotificationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return notificationModels.size();
		}

		@Override
		public Object getItem(int position) {
			return notificationModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.row_notification, parent, false);
			}
			NotificationModel notificationModel = notificationModels.get(position);
			((TextView) convertView.findViewById(R.id.txt_notification_message)).setText(notificationModel.getMessage());
			((TextView) convertView.findViewById(R.id.txt_notification_time)).setText(DateUtils.getInstance().getTimeDifference(notificationModel.getTime(), activity));
			return convertView;
		}
	}
}
