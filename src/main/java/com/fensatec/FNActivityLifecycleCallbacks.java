/*
 * Watches every activity of the application and turns the one flagged as the main activity into an
 * androidx Lifecycle that other code can observe through getLifecycle. Alongside that, it records
 * play timestamps on the shared analysis object. Start and launch times are set when the main
 * activity is created, and the start time is set again on each start. The gap between a
 * main-activity pause and the next resume is added to FNOnlineTimer.pausedTime. A counter raised
 * on each start and lowered on each stop tells the switch-life notifier when the app moves to the
 * foreground or the background.
 */
package com.fensatec;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.fensatec.notifier.FNNotifierMgr;

import java.lang.ref.WeakReference;
import java.util.Date;

public class FNActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks, LifecycleOwner {

    private static String Tag ="FNActLifecb";

    /**
     * Class name of the first activity whose manifest meta-data sets FN_MAIN_ACTIVITY to true; it
     * stays empty until then and is never cleared once set.
     */
    private String mainActivityClassName;

    /**
     * Receives only main-activity events, so observers of getLifecycle never see other activities.
     */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    /**
     * Raised in onActivityStarted and lowered in onActivityStopped for all activities, so it
     * equals the number of activities started but not yet stopped.
     */
    private int resumeActivityCount = 0;

    /**
     * Weak, so holding this callbacks object does not keep a destroyed main activity in memory; it
     * is cleared when that activity is destroyed.
     */
    WeakReference<Activity> curMainActivity;



    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(Tag,"On Activity lifecycle: ON_CREATE:"+activity.getLocalClassName());

        if (isMainActivity(activity)) {
            try
            {
                Log.d(Tag,"On Activity lifecycle: ON_CREATE(main):"+activity.getLocalClassName());
                curMainActivity = new WeakReference<>(activity);
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);

                // Zero means the value is not set yet. On the first main create, both start and
                // launch times take the current time; later creates leave the launch time as it
                // was.
                if(FNContext.getInstance().getAnalysis().gameStartTime==0)
                {
                    FNContext.getInstance().getAnalysis().gameStartTime = new Date().getTime();
                }

                if (FNContext.getInstance().getAnalysis().gameLaunchTime == 0) {
                    FNContext.getInstance().getAnalysis().gameLaunchTime = new Date().getTime();
                }

                // Forwarded only after the registry and timestamps are updated, so listeners see
                // ON_CREATE already applied. Any exception is logged and not rethrown, so the
                // activity still starts.
                FNLifecycleBroadcast.getInstance().onLifecycleMainActivityCreate(activity);
            }
            catch (Exception ex)
            {
                Log.d(Tag,"报错");
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(Tag,"On Activity lifecycle: ON_START:"+activity.getLocalClassName());

        if (isMainActivity(activity)) {
            Log.d(Tag,"Game Activity lifecycle: ON_START(main):"+activity.getLocalClassName());
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }

        // Overwritten on every start of any activity, unlike the set-once in onActivityCreated.
        FNContext.getInstance().getAnalysis().gameStartTime = new Date().getTime();


        // The postfix test reads the count before it rises, so only the step from zero started
        // activities to one shows the notifier. For example, A starts (0 to 1, onShow runs), then
        // B starts (1 to 2, no call). The count has already risen before the null return below, so
        // skipping the notifier never unbalances it.
        if (resumeActivityCount++ == 0) {

            if(FNNotifierMgr.getSwitchLifeNotifier()==null)
            {
                return;
            }

            FNNotifierMgr.getSwitchLifeNotifier().onShow();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(Tag,"On Activity lifecycle: ON_RESUME: PAUSE"+activity.getLocalClassName());
        if (isMainActivity(activity)) {
            Log.d(Tag,"Game Activity lifecycle: ON_RESUME(main):"+activity.getLocalClassName());
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);

            if(FNOrentation.orientation == -1)
            {
                // no orientation requested
            }

            else if(curMainActivity.get().getRequestedOrientation()!= FNOrentation.orientation)
            {
                Log.d(Tag,"On Activity lifecycle: onActivityResumed: ON_RESUME"+FNOrentation.orientation );
                curMainActivity.get().setRequestedOrientation(FNOrentation.orientation);
            }

            // The resume time is stored before the pause check, so it stays current even on the
            // first resume, when nothing is added.
            FNContext.getInstance().getAnalysis().lastResumeTime = new Date().getTime();
            Log.d(Tag,",pausedTime: PAUSE"+FNOnlineTimer.pausedTime+",lastResumeTime:"+FNContext.getInstance().getAnalysis().lastResumeTime+",lastPauseTime:"+FNContext.getInstance().getAnalysis().lastPauseTime);

            // lastPauseTime stays zero until the main activity has paused once, so the first
            // resume after launch adds no paused time.
            if(FNContext.getInstance().getAnalysis().lastPauseTime==0)
            {
                Log.e(Tag, "PAUSE lastPauseTime is 0");
                return;
            }


            // Adds this pause's length in milliseconds: a pause at 10000 and a resume at 13000 add
            // 3000. lastPauseTime is not reset here; the next pause overwrites it before any later
            // resume.
            FNOnlineTimer.pausedTime += FNContext.getInstance().getAnalysis().lastResumeTime - FNContext.getInstance().getAnalysis().lastPauseTime;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(Tag,"On Activity lifecycle: ON_PAUSE:"+activity.getLocalClassName());
        if (isMainActivity(activity)) {
            Log.d(Tag,"Game Activity lifecycle: ON_PAUSE(main):"+activity.getLocalClassName());
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            // Read by the next main-activity resume to measure how long the game was paused.
            FNContext.getInstance().getAnalysis().lastPauseTime = new Date().getTime();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(Tag,"On Activity lifecycle: ON_STOP:"+activity.getLocalClassName());
        if (isMainActivity(activity)) {
            Log.d(Tag,"Game Activity lifecycle: ON_STOP(main):"+activity.getLocalClassName());
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }

        // The prefix form lowers the count first, so only the last started activity stopping calls
        // onHide. With two started, the first stop leaves 1 and the second leaves 0 and hides.
        if (--resumeActivityCount == 0) {

            if(FNNotifierMgr.getSwitchLifeNotifier()==null)
            {
                return;
            }
            FNNotifierMgr.getSwitchLifeNotifier().onHide();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(Tag,"On Activity lifecycle: ON_DESTROY:"+activity.getLocalClassName());
        if (isMainActivity(activity)) {
            Log.d(Tag,"Game Activity lifecycle: ON_DESTROY(main):"+activity.getLocalClassName());
            // A newer main activity created before this one's destroy keeps its reference and
            // lifecycle.
            if (curMainActivity != null && curMainActivity.get() == activity) {
                curMainActivity.clear();
                curMainActivity = null;
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
            }
        }
    }

    /**
     * Until a main activity is known, each call reads the activity's manifest meta-data. The first
     * activity with FN_MAIN_ACTIVITY true fixes the class name, and from then on matching is by
     * class name only.
     */
    private boolean isMainActivity(Activity activity) {

        Log.d(Tag,"isMainActivity:"+activity.getClass().getName());
        if (TextUtils.isEmpty(mainActivityClassName)) {
            try {
                PackageManager pm = activity.getPackageManager();
                ActivityInfo ai = pm.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
                Bundle metaData = ai.metaData;
                // A missing meta-data bundle and a false or absent flag both count as not main.
                if (metaData != null && metaData.getBoolean("FN_MAIN_ACTIVITY")) {
                    mainActivityClassName = activity.getClass().getName();
                    Log.d(Tag,"isMainActivity:"+activity.getClass().getName()+",true");
                    return true;
                }
                else
                {
                    Log.d(Tag,"isMainActivity:2"+" "+activity.getClass().getName()+",false");
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();

                Log.d(Tag,"isMainActivity:1"+" "+activity.getClass().getName()+",false");
            }
        } else {

            Log.d(Tag,"isMainActivity:3"+" "+activity.getClass().getName()+","+mainActivityClassName);
            // Any instance of the main activity class matches, including a newer one created while
            // an older one still exists.
            return activity.getClass().getName().equals(mainActivityClassName);
        }
        // Reached when the lookup fails or lacks the flag; the name stays empty, so the next
        // activity is checked again.
        return false;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }
}
