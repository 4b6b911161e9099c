/*
 * Hosts four tabs, each backed by its own activity, with an icon-only indicator per tab. A static
 * reference to the live instance lets other code reach it through shareInstance(), for example to
 * hide the tab bar. showDialog, once confirmed, saves the current username-to-baby-id pair in the
 * "key" preferences that LoginActivity.toLogin reads, then exits the app through the application.
 */
package com.dralelia.positionshoe.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.shoe.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends TabActivity {

    private TabHost mTabHost;

    private List<ImageView> imageList = new ArrayList<ImageView>();

    /**
     * Set in onCreate and cleared in onDestroy, so shareInstance() returns null before creation
     * and after destruction.
     */
    private static MainActivity mInstance;

    public static MainActivity shareInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        // Must run before setContentView for the no-title feature to apply.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        initTabHost();
    }

    private void initTabHost() {
        mTabHost = getTabHost();
        // Clearing first guarantees the four addTab calls build the bar from empty.
        mTabHost.clearAllTabs();
        // Tab order must match the index passed to getCustomView (0–3), which picks each tab's
        // icon.
        mTabHost.addTab(mTabHost.newTabSpec("Title1").setContent(new Intent(this, HistoryActivity.class))
                .setIndicator(getCustomView(0)));
        mTabHost.addTab(mTabHost.newTabSpec("Title2").setContent(new Intent(this, StepCounterActivity.class))
                .setIndicator(getCustomView(1)));
        mTabHost.addTab(mTabHost.newTabSpec("Title3").setContent(new Intent(this, MessageActivity.class))
                .setIndicator(getCustomView(2)));
        mTabHost.addTab(mTabHost.newTabSpec("Title4").setContent(new Intent(this, PersonalCenterActivity.class))
                .setIndicator(getCustomView(3)));
    }

    public void setTabHostVisible(boolean isVisible) {
        // GONE removes the bar from layout entirely, so tab content can take its space.
        if (isVisible) mTabHost.getTabWidget().setVisibility(View.VISIBLE);
        else mTabHost.getTabWidget().setVisibility(View.GONE);
    }

    private ImageView getCustomView(int index) {

        ImageView imageview = (ImageView) getLayoutInflater().inflate(R.layout.tab_view, null);
        // An index outside 0–3 returns the inflated view with no icon set.
        switch (index) {
            case 0:
                imageview.setImageResource(R.drawable.main_tabwitget_location);
                break;
            case 1:
                imageview.setImageResource(R.drawable.main_tabwitget_health);
                break;
            case 2:
                imageview.setImageResource(R.drawable.main_tabwitget_message);
                break;
            case 3:
                imageview.setImageResource(R.drawable.main_tabwitget_my);
                break;
        }
        return imageview;
    }

    @Override
    protected void onDestroy() {
        mInstance = null;
        super.onDestroy();
    }

    /**
     * Cancel only closes the dialog; confirm persists the binding and exits.
     */
    private void showDialog(String msg) {
        Dialog dialog = new AlertDialog.Builder(MainActivity.this).setMessage(msg).setCancelable(false)
                .setNegativeButton(MainActivity.this.getString(R.string.Base_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setPositiveButton(MainActivity.this.getString(R.string.Base_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        PositionShoeApplication mAp = (PositionShoeApplication) getApplication();
                        SharedPreferences sp = getSharedPreferences("key", MODE_PRIVATE);
                        SharedPreferences.Editor edit = sp.edit();
                        // Keyed by username with the baby id as value; on the next login toLogin
                        // finds it and sets it as the application's baby id.
                        edit.putString(mAp.getUsername(), mAp.getBabyid());
                        edit.commit();

                        mAp.exitAll();
                    }
                }).create();
        dialog.show();
    }
}
