/*
 * Loads the favourite drivers into a list and lets the user remove one with a button on each row.
 * The fetch reply refills favouriteDriverModels in place. Each unmark click sends a request tied
 * to its row's model, and a success reply removes that model from the list. Both paths end in
 * refreshList, which redraws the rows and shows or hides the empty text based on the list's size.
 * The adapter reads favouriteDriverModels directly, so every change goes through that one list.
 */
package com.galdalor.fragment.passenger;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdalor.R;
import com.galdalor.model.FavouriteDriverModel;
import com.galdalor.model.MessageModel;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.ui.AbstractFragment;
import com.galdalor.utils.AppConstants;

import java.util.ArrayList;

/**
 * The user's favourite drivers, each with a button that removes the mark.
 */
public class FavouriteDriverFragment extends AbstractFragment {

	private View view;
	private Activity activity;
	private ListView lvFavouriteDriver;
	private TextView txtMessage;
	/**
	 * Never reassigned; the adapter, the fetch reply and the unmark reply all work on this
	 * instance.
	 */
	private ArrayList<FavouriteDriverModel> favouriteDriverModels = new ArrayList<FavouriteDriverModel>();
	private FavouriteDriverAdapter favouriteDriverAdapter;

	public FavouriteDriverFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_favourite_driver, container, false);
		activity = getActivity();
		initView(view);
		// Asynchronous; rows appear when FavouriteDriversApiResult runs.
		callFavouriteDriversApi();
		return view;
	}

	/***
	 * Binds the header and the list.
	 */
	private void initView(View view) {
		super.initUI(view);
		txtHeader.setText(activity.getResources().getString(R.string.fav_driver));
		showMenuButton(view);
		ibtnRight.setVisibility(View.GONE);
		txtMessage = (TextView) view.findViewById(R.id.txt_msg);
		txtMessage.setText(activity.getResources().getString(R.string.favourite_driver_empty));
		lvFavouriteDriver = (ListView) view.findViewById(R.id.lv_favourite_driver);
		favouriteDriverAdapter = new FavouriteDriverAdapter();
		lvFavouriteDriver.setAdapter(favouriteDriverAdapter);
	}

	private void callFavouriteDriversApi() {
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getFavouriteDriversApiTask(activity, new FavouriteDriversApiResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	/***
	 * Shows the rows, or the empty text when there are none.
	 */
	private void refreshList() {
		// Shared by the load and unmark paths, so the empty text follows the current row count;
		// removing the last driver, for example, shows it.
		favouriteDriverAdapter.notifyDataSetChanged();
		txtMessage.setVisibility(favouriteDriverModels.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/***
	 * Name of the car type, as on the invoice: 1 and 2 by name, any other as type 3.
	 */
	private String getCarTypeName(String carTypeId) {
		// The constant is the receiver, so a null or unrecognised id falls through to the type 3
		// name.
		if (AppConstants.CAR_STANDARD.equals(carTypeId)) {
			return activity.getResources().getString(R.string.cartype_1);
		} else if (AppConstants.CAR_PREMIUM.equals(carTypeId)) {
			return activity.getResources().getString(R.string.cartype_2);
		}
		return activity.getResources().getString(R.string.cartype_3);
	}

	private class FavouriteDriversApiResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			if (!isAdded()) {
				return;
			}
			ArrayList<FavouriteDriverModel> list = responseParser.getFavouriteDriverList(result);
			// A null parse keeps the rows already shown; refreshList still runs so the empty text
			// matches them.
			if (list != null) {
				favouriteDriverModels.clear();
				favouriteDriverModels.addAll(list);
			}
			refreshList();
		}
	}

	/***
	 * Sends the unmark request of the row's driver.
	 */
	private class UnmarkOnClickListener implements View.OnClickListener {
		/**
		 * Held so that the request and the later removal both refer to the same row model.
		 */
		private final FavouriteDriverModel favouriteDriverModel;

		UnmarkOnClickListener(FavouriteDriverModel favouriteDriverModel) {
			this.favouriteDriverModel = favouriteDriverModel;
		}

		@Override
		public void onClick(View v) {
			ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.unmarkDriverFavApiTask(activity, favouriteDriverModel.getDriverId(), new UnmarkApiResult(favouriteDriverModel));
			// The progress dialog shows the wait text while the request runs.
			apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.wait));
			apiCallAsyncTask.execute(apiCallAsyncTask);
		}
	}

	/***
	 * Removes the row once the server confirms.
	 */
	private class UnmarkApiResult implements ApiCallAsyncTaskDelegate {
		private final FavouriteDriverModel favouriteDriverModel;

		UnmarkApiResult(FavouriteDriverModel favouriteDriverModel) {
			this.favouriteDriverModel = favouriteDriverModel;
		}

		@Override
		public void apiCallResult(String result) {
			if (!isAdded()) {
				return;
			}
			// An error reply gives null; the parser shows its message.
			MessageModel messageModel = responseParser.getSuccessModel(result);
			// The row is removed only when a reply parses and its type equals SUCCESS_MSG,
			// ignoring case; otherwise the row stays.
			if (messageModel != null && AppConstants.SUCCESS_MSG.equalsIgnoreCase(messageModel.getType())) {
				// ArrayList.remove drops the first element equal to the model captured when the
				// button was clicked.
				favouriteDriverModels.remove(favouriteDriverModel);
				refreshList();
			}
		}
	}

	/***
	 * One row per driver: name, car type and the unmark button.
	 */
	private class FavouriteDriverAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return favouriteDriverModels.size();
		}

		@Override
		public Object getItem(int position) {
			return favouriteDriverModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.row_favourite_driver, parent, false);
			}
			FavouriteDriverModel favouriteDriverModel = favouriteDriverModels.get(position);
			((TextView) convertView.findViewById(R.id.txt_favourite_driver_name)).setText(favouriteDriverModel.getFirstName() + " " + favouriteDriverModel.getLastName());
			((TextView) convertView.findViewById(R.id.txt_favourite_driver_car_type)).setText(getCarTypeName(favouriteDriverModel.getCarTypeId()));
			// A new listener is set on every bind, so a recycled row's button always targets the
			// driver it now shows.
			convertView.findViewById(R.id.btn_favourite_driver_unmark).setOnClickListener(new UnmarkOnClickListener(favouriteDriverModel));
			return convertView;
		}
	}
}
