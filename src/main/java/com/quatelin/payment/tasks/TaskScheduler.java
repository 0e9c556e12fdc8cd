/*
 * Keeps one scheduler for the whole process that has AlarmManager broadcast to
 * TaskSchedulerReceiver about every five minutes. setTaskScheduler must run first with a Context,
 * because getTaskScheduler returns null until then.
 */
package com.quatelin.payment.tasks;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class TaskScheduler {
    private static final int REQUEST_CODE = 200;
    private static TaskScheduler mTS = null;

    private Intent mIntent;
    private PendingIntent mPendingIntent;
    private AlarmManager mAlarm;

    private final long START_TIME = System.currentTimeMillis();
    private final long TIME_INTERVAL = 300000; // 5 minutes


    private TaskScheduler() {
    }

    private TaskScheduler(Context ctx){
        mIntent = new Intent(ctx, TaskSchedulerReceiver.class);
        // FLAG_UPDATE_CURRENT reuses any matching PendingIntent, so rebuilding it does not create
        // a second alarm target.
        mPendingIntent = PendingIntent.getBroadcast(ctx, REQUEST_CODE, mIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    }

    public static TaskScheduler getTaskScheduler(){
        return mTS;
    }

    public static TaskScheduler setTaskScheduler(Context ctx){
        // Later calls ignore their Context and return the first instance.
        if(mTS == null){
            mTS = new TaskScheduler(ctx);
        }

        return mTS;
    }

    public void startTaskScheduler() {
        // Cancelling first means that calling start twice leaves one repeating alarm, not two.
        stopTaskScheduler();
        // Starts from the scheduler's creation time and repeats every TIME_INTERVAL.
        mAlarm.setInexactRepeating(AlarmManager.RTC,
                START_TIME,
                TIME_INTERVAL,
                mPendingIntent);
    }

    public void stopTaskScheduler() {
        mAlarm.cancel(mPendingIntent);
    }
}
