/*
 * Reports play time in repeating ticks. start records the clock and schedules OnlineTimer. Its run
 * measures the time since that start minus pausedTime, files it as a domestic or overseas mission,
 * clears pausedTime and calls start again with a three-minute delay. All state is static and
 * shared.
 */
package com.fensatec;

import android.os.Handler;
import android.util.Log;

import com.fensatec.missions.FNDataMissions;
import com.fensatec.missions.FNMissions;
import com.fensatec.util.FNUtils;

import java.util.Date;

public class FNOnlineTimer {
    private static String Tag= "FNOnlineTimer";
    public static long tickerStartTime = 0;
    public static final long durationPeroid = 3*60*1000;
    public static long pausedTime = 0L;
    public static int loginType = 0;
    public static void start(long delayMillis,int login_type) {
        Log.d(Tag, "start:" + String.valueOf(delayMillis) + ",loginType:" + String.valueOf(login_type));
        tickerStartTime = new Date().getTime();
        loginType = login_type;
        // Handler() binds to the calling thread's Looper, so start needs a thread that has one.
        // Each later tick runs on that same thread.
        Handler handler = new Handler();
        Runnable r = new OnlineTimer();
        handler.postDelayed(r, delayMillis);
    }
    static class OnlineTimer implements Runnable {
        public OnlineTimer(){
        }
        @Override
        public void run() {
            Log.d(Tag, "run,now:" + String.valueOf(new Date().getTime()) + ",tickerStartTime:" + String.valueOf(tickerStartTime) + ",pausedTime:" + String.valueOf(pausedTime));
            // Example: start at 1,000,000 ms and run at 1,180,000 with pausedTime 30,000 gives
            // 150,000. A result of zero or less is not reported, but the chain still continues.
            long timeInterval = new Date().getTime() - tickerStartTime - pausedTime;
            if(timeInterval > 0){
                Log.d(Tag, "addEventReportGameTime:" + String.valueOf(timeInterval));
                if(!FNUtils.IsOverseas(null)){
                    FNMissions.addEventReportGameTime(timeInterval);
                }else{
                    FNDataMissions.addOnlineReportMission(timeInterval,loginType);
                }
            }

            Log.d(Tag, "t1:" + String.valueOf(timeInterval) + ",pausedTime:" + String.valueOf(pausedTime));
            pausedTime = 0L;
            start(durationPeroid,loginType);
        }
    }
}
