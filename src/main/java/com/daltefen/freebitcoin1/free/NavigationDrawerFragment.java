package com.daltefen.freebitcoin1.free;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daltefen.freebitcoin1.free.dto.LeftMenu;
import com.daltefen.freebitcoin1.free.dto.LeftMenuAdapter;
import com.daltefen.freebitcoin1.free.utils.Constant;
import com.daltefen.freebitcoin1.free.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of the navigation drawer (the left
 * menu). The host activity must implement {@link NavigationDrawerCallbacks}.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Coin rotator titles in the order of the carousel pages (MyFragment positions 1 to 12). The
     * position in this array plus one is the coin number stored as selected coin and rotator.
     */
    private static final int[] COIN_TITLES = {
            R.string.menu_btc_rotator,   // 1
            R.string.menu_ltc_rotator,   // 2
            R.string.menu_doge_rotator,  // 3
            R.string.menu_peer_rotator,  // 4
            R.string.menu_dash_rotator,  // 5
            R.string.menu_prime_rotator, // 6
            R.string.menu_eth_rotator,   // 7
            R.string.menu_blk_rotator,   // 8
            R.string.menu_bch_rotator,   // 9
            R.string.menu_b3c_rotator,   // 10
            R.string.menu_btx_rotator,   // 11
            R.string.menu_pot_rotator    // 12
    };

    /**
     * The rotator value carried by the Configure rotators entry. MainActivity opens
     * ConfigureRotator for it.
     */
    static final int CONFIGURE_ROTATOR = 2000;

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment adds the profile actions (login, logout, upload, download) handling.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // MainActivity shows no first screen itself: selecting Home opens the carousel. The
        // transaction MainActivity commits runs later, after MainActivity.onCreate has set
        // MainActivity.context, which the carousel reads when its view is created. On a
        // recreation the fragment manager restores the shown screen, so nothing is selected.
        if (savedInstanceState == null) {
            selectItem(new LeftMenu(getString(R.string.menu_home), 0, false, false, false,
                    Constant.MENU.HOME.ordinal()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView = (ListView) rootView.findViewById(R.id.left_menu_list);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem((LeftMenu) parent.getItemAtPosition(position));
            }
        });
        return rootView;
    }

    /**
     * Builds the left menu entries and puts them in the list. MainActivity calls this on every
     * resume, so rotators added or removed and news read on other screens show up on return.
     */
    public void createLeftMenuList() {
        if (mDrawerListView == null || getActivity() == null) {
            return;
        }

        List<LeftMenu> items = new ArrayList<LeftMenu>();

        // LeftMenu(title, rotator, faucetRotator, editable, divider, [news,] menu)
        items.add(new LeftMenu(getString(R.string.menu_home), 0, false, false, false,
                Constant.MENU.HOME.ordinal()));
        items.add(divider());

        // The built-in coin rotators: rotator = coin number, not editable
        for (int i = 0; i < COIN_TITLES.length; i++) {
            items.add(new LeftMenu(getString(COIN_TITLES[i]), i + 1, true, false, false,
                    Constant.MENU.EMPTY.ordinal()));
        }
        items.add(divider());

        // The rotators stored in the database (TOP Rotator and the user's own): editable
        FaucetDatabase db = new FaucetDatabase(getActivity());
        Cursor c = db.getFaucetRotator();
        if (c != null) {
            // getFaucetRotator already moved to the first row.
            while (!c.isAfterLast()) {
                int rotatorId = c.getInt(c.getColumnIndex("FAUCET_ROTATOR_ID"));
                String name = c.getString(c.getColumnIndex("NAME"));
                items.add(new LeftMenu(name, rotatorId, true, true, false,
                        Constant.MENU.EMPTY.ordinal()));
                c.moveToNext();
            }
            c.close();
        }
        db.close();

        items.add(new LeftMenu(getString(R.string.menu_configure_rotator), CONFIGURE_ROTATOR,
                false, false, false, Constant.MENU.CONF_ROT.ordinal()));
        items.add(divider());

        // News carries the unread count, shown as a badge by LeftMenuAdapter
        int news = new FaucetDatabase(getActivity()).getNewsCount();
        items.add(new LeftMenu(getString(R.string.menu_news), 0, false, false, false, news,
                Constant.MENU.NEWS.ordinal()));
        items.add(new LeftMenu(getString(R.string.menu_settings), 0, false, false, false,
                Constant.MENU.SETTINGS.ordinal()));
        items.add(new LeftMenu(getString(R.string.menu_about), 0, false, false, false,
                Constant.MENU.ABOUT.ordinal()));
        items.add(new LeftMenu(getString(R.string.menu_translate), 0, false, false, false,
                Constant.MENU.TRANSLATE.ordinal()));

        mDrawerListView.setAdapter(new LeftMenuAdapter(getActivity(), R.layout.left_menu_row,
                items));
    }

    /**
     * A divider row: its title is Constant.DIVIDER and a tap on it does nothing.
     */
    private LeftMenu divider() {
        return new LeftMenu(Constant.DIVIDER, 0, false, false, true,
                Constant.MENU.EMPTY.ordinal());
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mFragmentContainerView != null
                && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // ActionBarDrawerToggle ties together the proper interactions between the navigation
        // drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }
                // MainActivity picks its menu by isDrawerOpen(), so it is rebuilt here
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    /**
     * Handles a tap on an entry. Rotator entries store the choice before the callback, because the
     * rotator screen reads it from the preferences.
     */
    private void selectItem(LeftMenu item) {
        if (item == null || item.isDivider()) {
            return;
        }

        if (item.isFaucetRotator() && getActivity() != null) {
            if (!item.isFaucetRotatorEditable()) {
                // A coin rotator: coin and rotator are the coin number
                PreferencesHelper.setSelectedCoin(getActivity(), item.getRotator());
                PreferencesHelper.setSelectedRotator(getActivity(), item.getRotator());
                PreferencesHelper.setCustomRotator(getActivity(), false);
            } else {
                // A rotator from the database: its id
                PreferencesHelper.setSelectedRotator(getActivity(), item.getRotator());
                PreferencesHelper.setCustomRotator(getActivity(), true);
            }
        }

        if (mDrawerLayout != null && mFragmentContainerView != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(item);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens and closes the drawer
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // The profile menu goes to the activity. Any other item (the rotator menu) is not
        // consumed here, so the rotator fragment receives it.
        int id = item.getItemId();
        if (id == R.id.action_login || id == R.id.action_logout
                || id == R.id.action_upload || id == R.id.action_download) {
            if (mCallbacks != null) {
                mCallbacks.onNavigationDrawerMenuSelected(item);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an entry of the left menu is selected.
         */
        void onNavigationDrawerItemSelected(LeftMenu item);

        /**
         * Called when a profile item of the options menu is selected.
         */
        void onNavigationDrawerMenuSelected(MenuItem item);
    }
}
