/*
 * Adds the same drawer wiring to BaseListActivity. Each lifecycle, configuration, layout and
 * options-menu call is passed to a DrawerHandler for the subclass's MenuType, and the subclass
 * layout is nested inside the drawer wrapper.
 */
package com.cisco.android.pems.menu;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import com.cisco.android.pems.R;
import com.cisco.android.pems.util.BaseListActivity;
import com.cisco.disti.data.constant.MenuType;

public abstract class BaseMenuListActivity extends BaseListActivity {

    private DrawerHandler mDrawerHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must exist before super.onCreate because setContentView is routed through the handler.
        // getMenuType is therefore called before the base class has initialised anything.
        mDrawerHandler = new DrawerHandler(this, getMenuType());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerHandler.onPostCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDrawerHandler.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDrawerHandler.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerHandler.onConfigurationChanged(newConfig);
    }

    @Override
    public void setContentView(int layoutResID) {
        mDrawerHandler.setContentView(layoutResID, R.id.toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance to handle the item (the home button), and the
        // superclass handles it only if the toggle declines.
        return mDrawerHandler.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    public abstract MenuType getMenuType();
}
