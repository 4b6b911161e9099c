/*
 * Implements double-press-to-exit on the back key. The first press shows a tip toast and opens a
 * two-second window, held in one static flag. A second press inside that window saves the current
 * user's baby id to shared preferences and calls the application's exitAll. Because the flag is
 * static, the window is shared by every caller in the process.
 */
package com.dralelia.positionshoe.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.shoe.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 类: ExitHelper
 * 描述: 退出APP
 */
public class ExitHelper {

    /**
     * Set true on the first back press and cleared by a timer task two seconds later; a second
     * press while it is true takes the exit path.
     */
    private static Boolean isExit = false;

    /**
     * 调用此方法,按键按下为返回键
     */
    public static boolean exit(Context context, int keyCode) {
        // Only the back key is consumed. Returning true tells the caller the key was handled; any
        // other key returns false so normal key handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click(context);
            return true;
        }
        return false;
    }

    public static void exitBy2Click(Context context) {
        if (!isExit) {
            isExit = true;
            Toast.makeText(context, context.getString(R.string.base_exit_tips), Toast.LENGTH_SHORT).show();
            // The timer thread resets the flag after 2000 ms. For example, presses at t=0 and
            // t=1.5 s exit, while presses at t=0 and t=2.5 s show the tip twice.
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            PositionShoeApplication mAp = PositionShoeApplication.getInstance();
            SharedPreferences sp = context.getSharedPreferences("key", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            // The preference key is the username and the value is the baby id, so each user keeps
            // their own last baby id.
            edit.putString(mAp.getUsername(), mAp.getBabyid());
            // commit writes synchronously, so the value is stored before exitAll runs.
            edit.commit();
            mAp.exitAll();
        }
    }

    /**
     * Confirmation-dialog form of the exit path: cancel does nothing, and confirm performs the
     * same save-and-exit sequence as a second back press.
     */
    private void showDialog(final Context context, String msg) {
        Dialog dialog = new AlertDialog.Builder(context).setMessage(msg).setCancelable(false).setNegativeButton(context.getString(R.string.Base_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setPositiveButton(context.getString(R.string.Base_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                PositionShoeApplication mAp = PositionShoeApplication.getInstance();
                SharedPreferences sp = context.getSharedPreferences("key", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString(mAp.getUsername(), mAp.getBabyid());
                edit.commit();
                mAp.exitAll();
            }
        }).create();
        dialog.show();
    }
}
