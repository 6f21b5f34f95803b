/*
 * Builds the side menu for the passenger screens as rows with an icon and a title, picks the rows
 * by the stored user role, and reports row taps to the listener passed into the constructor.
 * onCreateView fills menuList in display order, then setMenuList binds it to a MenuListAdapter.
 * Row positions are therefore plain list indexes, and setMenuItem, setTitle, getTitle and
 * setNotificationCount all address rows by those indexes. The adapter draws the selected row and
 * the unread count; this class only keeps the selected index and the Notifications index in step
 * with it. The public methods rely on onCreateView having run, because menuList and the adapter
 * are created there.
 */
package com.galdalor.fragment.passenger;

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
import com.galdalor.utils.AppConstants;
import com.galdalor.utils.AppPreferenceManager;
import com.galdalor.utils.Logger;

import java.text.NumberFormat;
import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class PassengerMenuListFragment extends AbstractFragment {

    private ListView lvMenu;
    private ArrayList<MenuItem> menuList;
    private MenuSelectedListener menuSelectedListener;
    private MenuListAdapter menuListAdapter;
    /**
     * Row index of Notifications in the passenger menu (book car, bookings, credits, transactions,
     * favourite drivers, refer, then notifications at 6). The adapter uses it to place the unread
     * count, and the menu activity to open Notifications.
     */
    private int notificationCountPosition = AppConstants.NOTIFICATION_COUNT_POSITION;
    /**
     * Index of the highlighted row; it starts from the constructor argument and changes on each
     * tap or setMenuItem call.
     */
    private int selectedItem;
    private NumberFormat numberFormat;

    /**
     * The listener and the starting selection arrive only through this constructor, which is why
     * the class suppresses the ValidFragment lint check.
     */
    public PassengerMenuListFragment(
            MenuSelectedListener menuSelectedListener, int selectedItem) {
        this.menuSelectedListener = menuSelectedListener;
        this.selectedItem = selectedItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, null);
        lvMenu = (ListView) view.findViewById(R.id.lv_menu);
        // A new list is made on each view creation, so a recreated view rebuilds the rows rather
        // than appending to old ones; the add order below fixes each row's position.
        menuList = new ArrayList<MenuItem>();

        MenuItem menuItem = new MenuItem();
        menuItem.setIcon(R.drawable.selector_icon_car);
        menuItem.setIconSelected(R.drawable.selector_icon_car);
        menuItem.setItemTitle(getActivity().getResources().getString(R.string.menu_book_car));
        menuList.add(menuItem);


        // Operators and business owners get Book car, Bookings, Favourite drivers, Notifications
        // and Settings. Other users get Book car, Bookings, Credits, Transactions, Favourite
        // drivers, Refer, Notifications and Settings.
        if (appPreferenceManager.getUserRole().equalsIgnoreCase(AppConstants.OPERATOR_ROLE) || appPreferenceManager.getUserRole().equalsIgnoreCase(AppConstants.BUSINESS_OWNER_ROLE)) {

            // This branch puts two rows between Book car and Notifications instead of five, so
            // Notifications sits three rows earlier: index 3 rather than 6.
            notificationCountPosition = notificationCountPosition - 3;

            menuItem = new MenuItem();
            menuItem.setIcon(R.drawable.selector_icon_booking);
            menuItem.setIconSelected(R.drawable.selector_icon_booking);
            menuItem.setItemTitle(getActivity().getResources().getString(R.string.menu_operator_bookings));
            menuList.add(menuItem);

            menuItem = new MenuItem();
            menuItem.setIcon(R.drawable.icon_driver);
            menuItem.setIconSelected(R.drawable.icon_driver);
            menuItem.setItemTitle(getActivity().getResources().getString(R.string.fav_driver));
            menuList.add(menuItem);

        } else {

            menuItem = new MenuItem();
            menuItem.setIcon(R.drawable.selector_icon_booking);
            menuItem.setIconSelected(R.drawable.selector_icon_booking);
            menuItem.setItemTitle(getActivity().getResources().getString(R.string.menu_bookings));
            menuList.add(menuItem);

            menuItem = new MenuItem();
            menuItem.setIcon(R.drawable.selector_icon_credit);
            menuItem.setIconSelected(R.drawable.selector_icon_credit);
            // The title carries the balance cached in preferences when the menu is built, e.g. the
            // credits label, four spaces, the currency name and "25". A later balance shows only
            // if this row's title is rewritten, e.g. through setTitle.
            menuItem.setItemTitle(getActivity().getResources().getString(R.string.galdalor_credits) + "    " + getActivity().getResources().getString(R.string.currency_name) + new AppPreferenceManager(getActivity()).getCreditBalance());
            menuList.add(menuItem);

            menuItem = new MenuItem();
            menuItem.setIcon(R.drawable.selector_icon_transaction_history);
            menuItem.setIconSelected(R.drawable.selector_icon_transaction_history);
            menuItem.setItemTitle(getActivity().getResources().getString(R.string.menu_transaction));
            menuList.add(menuItem);


            menuItem = new MenuItem();
            menuItem.setIcon(R.drawable.icon_driver);
            menuItem.setIconSelected(R.drawable.icon_driver);
            menuItem.setItemTitle(getActivity().getResources().getString(R.string.fav_driver));
            menuList.add(menuItem);

            menuItem = new MenuItem();
            menuItem.setIcon(R.drawable.img_refer);
            menuItem.setIconSelected(R.drawable.img_refer);
            menuItem.setItemTitle(getActivity().getResources().getString(R.string.menu_refer_friends));
            menuList.add(menuItem);

        }

        menuItem = new MenuItem();
        menuItem.setIcon(R.drawable.selector_icon_notification_menu);
        menuItem.setIconSelected(R.drawable.selector_icon_notification_menu);
        menuItem.setItemTitle(getActivity().getResources().getString(R.string.menu_notifications));
        menuList.add(menuItem);

        menuItem = new MenuItem();
        menuItem.setIcon(R.drawable.selector_icon_settings);
        menuItem.setIconSelected(R.drawable.selector_icon_settings);
        menuItem.setItemTitle(getActivity().getResources().getString(R.string.menu_settings));
        menuList.add(menuItem);

        setMenuList();

        Logger.debug("Menu Fragment on create view");
        return view;
    }


    private void setMenuList() {
        menuListAdapter = new MenuListAdapter(getActivity(), menuList);
        // The selection and the Notifications index reach the adapter before setAdapter, so the
        // first draw already highlights the right row and places the count.
        menuListAdapter.setSelectedItem(selectedItem);
        menuListAdapter.setNotificationCountPosition(notificationCountPosition);
        lvMenu.setAdapter(menuListAdapter);
        lvMenu.setOnItemClickListener(new MenuItemClickListener());
    }

    private class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            setMenuItem(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Records the new selection, tells the listener, then redraws so the adapter highlights that
     * row. Row taps come through here, and other code can call it to switch rows.
     */
    public void setMenuItem(int position) {
        selectedItem = position;
        menuSelectedListener.onMenuSelected(position);
        menuListAdapter.setSelectedItem(selectedItem);
        menuListAdapter.notifyDataSetChanged();
    }

    /**
     * Hands the unread count to the adapter, which shows it on the row at
     * notificationCountPosition.
     */
    public void setNotificationCount(int count) {
        menuListAdapter.setNotificationCount(count);
        menuListAdapter.notifyDataSetChanged();
    }

    public int getNotificationCountPosition() {
        return notificationCountPosition;
    }

    /**
     * Rewrites a row title in place and redraws; position must be a valid index, because
     * ArrayList.get throws otherwise.
     */
    public void setTitle(int position, String title) {
        menuList.get(position).setItemTitle(title);
        menuListAdapter.notifyDataSetChanged();
    }

    /**
     * Returns null while the list is not built yet or when the row entry is null; an index outside
     * the list still throws.
     */
    public String getTitle(int position) {
        if (menuList != null && menuList.get(position) != null) {
            return menuList.get(position).getItemTitle();
        }
        return null;
    }
}
