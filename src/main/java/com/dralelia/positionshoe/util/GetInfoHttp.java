/*
 * Base for session-id POST requests. execute merges the caller's parameters into a new
 * SessionIdMap, asks the subclass for the URL through serURL, and sends it with HttpPostAsyn.
 * Non-empty replies go to the subclass's dealwithRestult. The constructor chosen decides whether
 * an empty reply calls toastMessage.
 */
package com.dralelia.positionshoe.util;

import android.text.TextUtils;

import java.util.Map;

/**
 *
 * 类： GetInfoHttp
 */

public abstract class GetInfoHttp {

    public final int NOTOAST_NO = 0;
    public final int TOAST_NO = 1;
    String URL;
    private onInfoListener mNoToastListener;
    private onInfoToastListener mToastListener;
    /**
     * TOAST_NO when built with an onInfoToastListener, otherwise NOTOAST_NO; it affects only the
     * empty-reply path.
     */
    private int witch;//是否需要客户端提示信息

    public GetInfoHttp(onInfoListener listener) {
        this.mNoToastListener = listener;
        witch = NOTOAST_NO;
    }

    public GetInfoHttp(onInfoToastListener listener) {
        this.mToastListener = listener;
        witch = TOAST_NO;
    }

    public interface onInfoListener {
        void afterGetInfo(Object info);
    }

    public interface onInfoToastListener {
        void afterGetInfo(Object info);
        void toastMessage();
    }

    public void execute(Map<String, String> map) {

        Map<String, String> newmap = new SessionIdMap();
        if (map != null) {
            // putAll copies the caller's entries into the new map; a null map sends only what
            // SessionIdMap holds.
            newmap.putAll(map);
        }
        // serURL is called on every execute, so a subclass may return a different URL each time.
        URL = serURL();
        new HttpPostAsyn(URL, newmap, infoHttp, null).execute();
    }

    HttpPostAsyn.HttpCallBack2 infoHttp = new HttpPostAsyn.HttpCallBack2() {


        @Override
        public void callBack(String result) {
            // Subclasses receive no dealwithRestult call for an empty reply.
            if (TextUtils.isEmpty(result)) {
                if (witch == TOAST_NO) {
                    mToastListener.toastMessage();
                }

            } else {
                dealwithRestult(result);
            }

        }

    };

    public abstract void dealwithRestult(String result);

    public abstract String serURL();
}
