/*
 * Rate-limits an action: activation passes at most once per configured number of minutes, counted
 * from the last call that passed, and reset clears that reference time so the next call passes.
 */
package com.dralelia.positionshoe.util;

import java.util.Date;

/*
 * 功能说明:定时阻塞工具类
 */

public class CalculaTimer {

    private final static int milliseconds = 60*1000;
    private long longTime;
    private int minutes;
    Date requestDate;

    public CalculaTimer(int minutes) {
        super();
        this.minutes = minutes;
        longTime = milliseconds * minutes;
    }

    /**
     * 激活计时器
     * @return true 表示通过计时器检验 false表示没有通过计时器检验
     */
    public boolean activation() {
        if(requestDate == null) {
            requestDate = new Date();
        } else {
            Date date = new Date();
            long mseconds = date.getTime() - requestDate.getTime();
            // With 5 minutes the window is 300000 ms, so a call exactly 300000 ms after the last
            // pass still fails; failing calls do not move the reference time.
            if(mseconds <= longTime) {
                return false;
            } else {
                requestDate = date;
            }
        }
        return true;
    }

    /**
     * 重置计时器
     */
    public void reset(){
        requestDate=null;
    }
}
