/*
 * Builds and drives a navigation drawer around an activity's layout. setContentView inflates a
 * wrapper, nests the activity's layout in its content frame, sets up the action bar, and attaches
 * an expandable menu list and an ActionBarDrawerToggle. It must run before onPostCreate,
 * onConfigurationChanged or onOptionsItemSelected, because those all use the toggle it creates.
 * Picking a menu entry only records the target, and the switch to the new activity happens once
 * the drawer has finished closing. After a pause, the menu is rebuilt on the next resume.
 */
package com.cisco.android.pems.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.cisco.android.pems.R;
import com.cisco.android.view.ScrollableExpandableListView;
import com.cisco.disti.data.constant.MenuGroup;
import com.cisco.disti.data.constant.MenuType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

class DrawerHandler {

    private final Activity mActivity;
    private final MenuType mCurrentMenuType;
    private ViewGroup mContentFrame;
    private View mDrawerListRootView;
    private ScrollableExpandableListView mDrawerListView;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Title resource of the picked entry; the value 0 means no title change is made when the
     * drawer closes.
     */
    private int mNewPageTitle;
    /**
     * Pending navigation target. A child click sets it, and onDrawerClosed consumes it and clears
     * it back to null.
     */
    private Intent mOpeningIntent;
    private MenuType mSelectedMenuType;
    /**
     * Set by onPause so that the following onResume rebuilds the menu. The first resume after
     * setContentView skips the rebuild because bindData has already run there.
     */
    private boolean mRequestChangeData;

    DrawerHandler(Activity activity, MenuType currentMenuType) {
        mActivity = activity;
        mCurrentMenuType = currentMenuType;
        mOpeningIntent = null;
        mRequestChangeData = false;
    }

    public void onPostCreate() {
        mDrawerToggle.syncState();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    public void onResume() {
        if (mRequestChangeData) {
            bindData();
        }
    }

    public void onPause() {
        mRequestChangeData = true;
    }

    public void setContentView(int layoutResID, Integer toolbarId) {
        // The wrapper holds the drawer layout. It is inflated without a parent because it becomes
        // the activity's whole content view.
        ViewGroup wrapper = (ViewGroup) mActivity.getLayoutInflater()
                .inflate(R.layout.menu_drawer_wrapper, null);

        mContentFrame = (ViewGroup) wrapper.findViewById(R.id.content_frame);
        // Because the root is non-null, the caller's layout is attached as a child of the content
        // frame.
        mActivity.getLayoutInflater().inflate(layoutResID, mContentFrame);

        mDrawerLayout = (DrawerLayout) wrapper.findViewById(R.id.drawer_layout);
        mDrawerListRootView = wrapper.findViewById(R.id.left_drawer);
        mDrawerListView = (ScrollableExpandableListView) wrapper.findViewById(R.id.list);

        mActivity.setContentView(wrapper);

        if (mActivity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) mActivity;
            if (toolbarId != null) {
                appCompatActivity.setSupportActionBar(
                        (Toolbar) mActivity.findViewById(R.id.toolbar));
            }

            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayUseLogoEnabled(false);
            }
        } else {
            android.app.ActionBar actionBar = mActivity.getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayUseLogoEnabled(false);
            }
        }

        bindData();

        mDrawerListView.setGroupIndicator(null);
        // A click records the chosen MenuType, its title and its intent, empties the content
        // frame, and starts closing the drawer. The actual navigation waits for onDrawerClosed.
        mDrawerListView.setOnChildClickListener((parent, view, groupPosition, childPosition, id) -> {
            HomeArrayAdapter adapter = (HomeArrayAdapter) parent.getExpandableListAdapter();
            mSelectedMenuType = adapter.getChild(groupPosition, childPosition);
            mNewPageTitle = mSelectedMenuType.getTitleResId();
            mOpeningIntent = mSelectedMenuType.createIntent();

            mContentFrame.removeAllViews();
            mDrawerLayout.closeDrawer(mDrawerListRootView);
            return false;
        });

        mDrawerToggle = new ActionBarDrawerToggle(mActivity, mDrawerLayout, R.string.drawer_open,
                R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                if (mNewPageTitle != 0) {
                    mActivity.setTitle(mNewPageTitle);
                }
                mSelectedMenuType = null;

                // actually open a page if the user picked one in the menu
                if (mOpeningIntent != null) {
                    // The current activity finishes before the target starts, and
                    // overridePendingTransition(0, 0) turns off the switch animation, so the new
                    // page replaces this one without a visible transition.
                    mActivity.finish();
                    mActivity.startActivity(mOpeningIntent);
                    mActivity.overridePendingTransition(0, 0);
                    mOpeningIntent = null;
                }
                mActivity.invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                // Rebuilds the options menu whenever the drawer opens, as is also done on close.
                mActivity.invalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return mDrawerToggle.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the menu from MenuGroup.values() in declaration order. Each group's toString
     * becomes its key and maps to a new list of its MenuTypes. HomeArrayAdapter turns the key back
     * into a group with MenuGroup.valueOf, so the string must equal the constant's name.
     */
    private void bindData() {
        ArrayList<String> groups = new ArrayList<>();
        HashMap<String, ArrayList<MenuType>> children = new HashMap<>();
        for (MenuGroup menuGroup : MenuGroup.values()) {
            String groupName = menuGroup.toString();
            groups.add(groupName);
            children.put(groupName, new ArrayList<>(Arrays.asList(menuGroup.getMenuTypes())));
        }
        mDrawerListView.setAdapter(
                new HomeArrayAdapter(mActivity, groups, children, mCurrentMenuType));
    }
}
