/*
 * Runs a locate flow for the selected shoe: it fetches the device's phone number from the server,
 * texts that number over SMS, then shows a 180-second horizontal progress dialog while polling the
 * server for a location newer than the one known when the flow began. All state is static and
 * shared, so each getInstance call resets the context, listener, toast flags and baseline time,
 * and starts a new flow. Control passes from init through queryPhone, the hcQueryPhone callback
 * and sendMessage, then from the sent-result receiver into ChangeMessage and RunProgress.
 * RunProgress's background thread ends on cancel, on a newer location time, or on timeout.
 */
package com.dralelia.positionshoe.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.activity.ShoeInfoActivity;
import com.dralelia.positionshoe.bean.BabyInfo;
import com.dralelia.shoe.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationProgressDialog {
    /**
     * Singleton holder; the constructor runs only once, so the two message strings below come from
     * the first context passed in.
     */
    private static LocationProgressDialog instance = null;
    static Context mContext;

    static ProgressDialog pdLocation;
    /**
     * Progress counter in seconds, shared by RunProgress's thread and locationInfoHttp: 0 means
     * idle, 1 to 180 counts the wait, and 200 is written by locationInfoHttp to end the loop early
     * without the failure toast.
     */
    static volatile int count;
    /**
     * Set by the dialog's cancel button and read once per second by the progress thread to stop
     * the wait.
     */
    static volatile boolean needBreak;
    public static String WAIT_QUERY_PHONE;
    public static String WAIT_LOCATION_RESULT;

    /**
     * The instance is created once, but init runs on every call, so each call starts a fresh
     * locate flow with the given context and listener.
     */
    public static LocationProgressDialog getInstance(Context context, OnLocationListener onListener){
        if(instance==null){
            instance = new LocationProgressDialog(context, onListener);
        }
        init(context, onListener);
        return instance;
    }

    private LocationProgressDialog(Context context, OnLocationListener onListener){
        WAIT_QUERY_PHONE = context.getString(R.string.waiting_locationprogressdialog);
        WAIT_LOCATION_RESULT = context.getString(R.string.waiting_result_locationprogressdialog);
        count = 0;
    }

    private static void init(Context context, OnLocationListener onListener){
        // Resets the one-shot flags so the sent and delivered toasts can each appear once in this
        // new flow.
        canSendToast = true;
        canReToast = true;
        canQueryLL = true;
        TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SMS step needs a ready SIM, so otherwise only a toast is shown and no dialog or
        // shared state is set up.
        if (mTelephonyManager.getSimState()!=TelephonyManager.SIM_STATE_READY){
            // remind the user to check the SIM card
            Toast.makeText(context,context.getString(R.string.check_sim_locationprogressdialog), Toast.LENGTH_SHORT).show();
        }else {
            mContext=context;
            mOnListener = onListener;
            // Baseline time of the last known location; confirmResult and locationInfoHttp treat
            // any different time as a new fix.
            mLastTime = PositionShoeApplication.getInstance().getLasttime();
            Log.i("hhhtag","lasttime"+mLastTime);
            pdLocation = new ProgressDialog(context);
            needBreak=false;
            pdLocation.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pdLocation.setMessage(WAIT_QUERY_PHONE);
            pdLocation.setIndeterminate(false);
            pdLocation.setProgress(0);
            // 180 steps match the 180 one-second ticks of RunProgress, so the bar fills after
            // three minutes.
            pdLocation.setMax(180);
            pdLocation.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel_http), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only raises the flag; the polling thread sees it on its next tick and closes
                    // the dialog.
                    needBreak=true;
                }
            });
            showDialog();
        }
    }

    public interface OnLocationListener{
        public void LocationNewPlace();
    }

    static void showDialog(){
        // The phone lookup is asynchronous, so the dialog appears at once and the lookup's
        // callback drives the next steps.
        queryPhone();
        pdLocation.show();
    }

    static String TAG = "LocationProgressDialog";
    static OnLocationListener mOnListener;

    /**
     * One-shot guards so a repeated sent or delivered broadcast toasts only once per flow.
     */
    private static boolean canSendToast;
    private static boolean canReToast;
    private static boolean canQueryLL;

    private static void queryPhone(){
        Map<String,String> resultMap = new HashMap<String, String>();
        String babyid = PositionShoeApplication.getInstance().getBabyid();
        String imei = PositionShoeApplication.getInstance().getSim();
        // Without a baby id or IMEI no request is made and the flow goes no further.
        if(babyid==null||imei==null) return;
        resultMap.put("babyid",babyid);
        resultMap.put("imei",imei);
        resultMap.put("sessionid",PositionShoeApplication.getInstance().getSessionid());
        new HttpPostAsyn(Constant.URL_GETSHOEMOBILE, resultMap, hcQueryPhone, null).execute();
    }

    /**
     * Handles the phone lookup. An empty reply shows an error toast. With respCode "0", an empty
     * data field or a mobile of null, "null" or empty asks the user to set the number; otherwise
     * the number is texted. Any other respCode or a JSON error does nothing further.
     */
    static HttpPostAsyn.HttpCallBack2 hcQueryPhone = new HttpPostAsyn.HttpCallBack2() {
        @Override
        public void callBack(String result) {
            Log.i(TAG, "hcQueryPhone - " + result);
            if(TextUtils.isEmpty(result)){
                Toast.makeText(mContext,mContext.getString(R.string.get_message_locationprogressdialog), Toast.LENGTH_SHORT).show();
            }else{
                String number=null;
                try {
                    JSONObject response = new JSONObject(result);
                    if(response.getString("respCode").equals("0")){
                        String data = response.getString("data");
                        if(data==null||"".equals(data)){
                            showSetPhoneDialog();
                        }else{
                            number = new JSONObject(data).getString("mobile");
                            if(number==null||"null".equals(number)||"".equals(number)){
                                showSetPhoneDialog();
                            }else{
                                sendMessage(number, "hhhhhhhhh");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    static void sendMessage(final String number, final String message){
        Log.i("hhhtag","number:"+number);
        // While the 60-second cooldown started by time() is running, the dialog is closed instead
        // of sending again.
        if (!canSendMessage()){
            Toast.makeText(mContext, mContext.getString(R.string.wait_message_locationprogressdialog), Toast.LENGTH_SHORT).show();
            pdLocation.cancel();
        }else{

            // The sent and delivered results come back as broadcasts with these actions, which the
            // receivers registered below match.
            String SENT_SMS_ACTION="SENT_SMS_ACTION";     
            Intent sentIntent = new Intent(SENT_SMS_ACTION);   
            PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0,     
                    sentIntent, 0);     

            // receiver for the send result
            mContext.registerReceiver(new BroadcastReceiver() {     
                @Override     
                public void onReceive(Context _context, Intent _intent) {     
                    // Each receiver unregisters on its first broadcast, so it handles only one
                    // result.
                    _context.unregisterReceiver(this);
                    switch(getResultCode())     
                    {     
                        case Activity.RESULT_OK:     
                            // Only a successful send moves the flow on: the message switches to
                            // waiting for the location, which starts RunProgress, and time()
                            // starts the send cooldown.
                            if (canSendToast) {
                                canSendToast = false;
                                Toast.makeText(mContext, mContext.getString(R.string.send_successful_locationprogressdialog),
                                        Toast.LENGTH_SHORT).show();
                                ChangeMessage(WAIT_LOCATION_RESULT);
                                time();
                            }
                            break;     
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:     
                        case SmsManager.RESULT_ERROR_RADIO_OFF:     
                        case SmsManager.RESULT_ERROR_NULL_PDU:     
                            Toast.makeText(mContext,mContext.getString(R.string.send_lose_locationprogressdialog),
                                    Toast.LENGTH_SHORT).show();
                            break; 
                    }     
                }     
            }, new IntentFilter(SENT_SMS_ACTION)); 

            // receiver for the delivery result
            String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";     
            Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION); 
            PendingIntent deliverPI = PendingIntent.getBroadcast(mContext, 0,     
                    deliverIntent, 0);     
            mContext.registerReceiver( 
                    new BroadcastReceiver() {     
                        @Override     
                        public void onReceive(Context _context, Intent _intent) {     
                            _context.unregisterReceiver(this);
                            if (Activity.RESULT_OK == getResultCode()) {
                                if (canReToast) {
                                    canReToast = false;
                                    Toast.makeText(mContext,mContext.getString(R.string.receive_successful_locationprogressdialog),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Log.i(TAG, "getResultCode()"+ getResultCode());
                            }
                        }     
                    }, new IntentFilter(DELIVERED_SMS_ACTION));   

            // 短信内容     
            Log.i(TAG, "number:"+number+" message:"+message);
            SmsManager smsm = SmsManager.getDefault();
            // The two pending intents fire the sent and delivered receivers above.
            smsm.sendTextMessage(number, null, message, sentPI, deliverPI);
        }
    }
    /**
     * Shown when the server has no phone number for the shoe. Both buttons reset count and close
     * the progress dialog; confirm also opens ShoeInfoActivity with the baby id and IMEI so the
     * number can be set.
     */
    private static void showSetPhoneDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getString(R.string.set_phone_locationprogressdialog)).setCancelable(false).setNegativeButton(mContext.getString(R.string.cancel_http), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                count=0;
                pdLocation.cancel();
            }
        }).setPositiveButton(mContext.getString(R.string.confirm_http), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                count=0;
                pdLocation.cancel();
                Intent intent = new Intent(mContext, ShoeInfoActivity.class);
                String babyid = PositionShoeApplication.getInstance().getBabyid();
                String imei = PositionShoeApplication.getInstance().getSim();
                intent.putExtra("babyid",babyid);
                intent.putExtra("imei",imei);
                mContext.startActivity(intent);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    static void ChangeMessage( String message ){
        pdLocation.setMessage(message);
        // Only the waiting-for-result message starts the countdown, so setting any other message
        // just changes the text.
        if(WAIT_LOCATION_RESULT.equals(message)){
            RunProgress();
        }
    }

    /**
     * Counts on its own thread, one tick per second from 1 to 180. A location query starts at
     * ticks 19, 38, 57 and so on, and the application's last time is checked at ticks 20, 40, 60
     * and so on.
     */
    static void RunProgress(){
        count=1;
        new Thread(){
            public void run(){
                try{
                    // Ends on timeout, when count reaches 181, or at once when locationInfoHttp
                    // sets count to 200.
                    while (count<=180) {
                        Log.i(TAG, "count:"+count);
                        if(needBreak){
                            break;
                        }
                        if(count % 19 == 0){    // poll the server for the latest location
                            queryLastLocation();
                        }
                        if(count % 20 == 0){    // check whether a new location has arrived
                            // A newer last time in the application closes the dialog with a
                            // success toast; the return skips the timeout handling below.
                            if(confirmResult()){
                                pdLocation.cancel();
                                showToast(R.string.location_successful_locationprogressdialog);
                                count=0;
                                return;
                            }
                        }
                        // Progress is set from this worker thread, then count advances by one.
                        pdLocation.setProgress(count++);
                        Thread.sleep(1000);
                    }
                    // After a timeout count is 181, so the failure toast shows. At 200,
                    // locationInfoHttp has already shown success, so nothing more is shown.
                    if(count<200){    // 200: locationInfoHttp has found a new location
                        showToast(R.string.location_lose_locationprogressdialog);
                    }
                    count=0;
                    pdLocation.cancel();
                }catch (Exception e) {
                    count=0;
                    pdLocation.cancel();
                }
            }
        }.start();
    }

    // a Toast needs a looper: the progress thread shows its messages on the main thread
    static void showToast(final int resId){
        // Captures the current context, since a later getInstance call may replace mContext before
        // the posted runnable runs.
        final Context context = mContext;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show();
            }
        });
    }
    static String mLastTime = "";
    static String lastTime = "";
    /**
     * True only when the application's last time is present, is not the text "null", and differs
     * from the baseline taken in init. Example: baseline T1 and stored T2 gives true, while stored
     * T1 gives false.
     */
    static boolean confirmResult(){
        String lasttime = PositionShoeApplication.getInstance().getLasttime();
        Log.i("hhhtag","lasttime"+mLastTime);
        if(lasttime==null || "null".equals(lasttime) || lasttime.equals(mLastTime)){
            return false;
        }
        return true;
    }

    /**
     * Handles each poll reply. With respCode "0" it reads data.locationInfo, which is itself a
     * JSON string, and takes its time. A time other than the baseline closes the dialog, notifies
     * the listener, and sets count to 200 so the progress loop stops without the failure toast.
     */
    static HttpPostAsyn.HttpCallBack2 locationInfoHttp = new HttpPostAsyn.HttpCallBack2() {
        @Override
        public void callBack(String result) {
            if (TextUtils.isEmpty(result)) {
                Log.e(TAG,"locaresult");
            } else {
                Log.e(TAG,"result="+result);
                try {
                    JSONObject response = new JSONObject(result);
                    if(response.getString("respCode").equals("0")){
                        JSONObject data = response.getJSONObject("data");
                        String locationInfo = data.getString("locationInfo");
                        JSONObject json = new JSONObject(locationInfo);
                        lastTime = json.getString("time");
                        if(lastTime!=null && !lastTime.equals(mLastTime)){
                            pdLocation.cancel();
                            mOnListener.LocationNewPlace();
                            count=200;
                            Toast.makeText(mContext, mContext.getString(R.string.location_successful_locationprogressdialog),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Starts one asynchronous request, whose reply goes to locationInfoHttp.
     */
    private static void queryLastLocation(){
        String babyid=PositionShoeApplication.getInstance().getBabyid();
        String msessionid = PositionShoeApplication.getInstance().getSessionid();
        Map<String,String> locationMap = new HashMap<String, String>();
        locationMap.put("babyid", babyid);
        locationMap.put("sessionid", msessionid);

        new HttpPostAsyn(Constant.URL_GETLOCATIONINFO,locationMap ,locationInfoHttp, null).execute();

    }

    /**
     * Seconds since the last successful send, advanced by the thread from getTimeCountThread; a
     * value of 0 also means no cooldown is active.
     */
    private static int timeCount = 0;
    public static boolean canSendMessage(){
        // Example: 30 seconds after a send timeCount is 30 and this returns false; at 60 or more
        // it resets to 0 and returns true.
        if(timeCount==0||timeCount>=60){
            timeCount = 0;
            return true;
        }
        return false;
    }
    static Thread timeCountThread = null;
    /**
     * Restarts the cooldown at 0: any earlier counter thread is interrupted, so its sleep throws
     * and it exits silently, and a new one is started.
     */
    static void time(){
        timeCount=0;
        if(timeCountThread==null) {
            timeCountThread = getTimeCountThread();
        }else{
            timeCountThread.interrupt();
            timeCountThread = getTimeCountThread();
        }
        timeCountThread.start();
    }
    static Thread getTimeCountThread(){
        return new Thread(){
            public void run(){
                try{
                    // Counts up to 61 at one per second, then clears the counter so sends are
                    // allowed again.
                    while(timeCount<=60){
                        timeCount++;
                        Thread.sleep(1000);
                    }
                    timeCount = 0;
                }catch (Exception e){

                }
            }
        };
    }
}
