/*
 * A started service that counts down stored notices and posts a notification when one runs out.
 * Each notice is a string "id^text^seconds" in the preferences file "slg_notice" under the key
 * "slg_content"+id, and "slg_noticeNumber" holds the highest id stored so far, which bounds every
 * scan. storeNotice writes or clears a '|'-separated batch of notices. Every Interval seconds the
 * main-thread timer runs checkCanShowNotice, which either rewrites each notice with less time left
 * or shows it and clears it. showNotification posts only while MessageReceivingService.getDoor(2,
 * con) returns true.
 */
package com.midemex.Service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.amazonaws.androidtest.MessageReceivingService;
import com.midemex.SLGGame.MainAct;
import com.solbelor.midemex.slggameglobal.R;

public class NoticeService extends Service
{
	/**
	 * Set in onCreate to the running instance; the timer runnable passes it as the Context, so it
	 * must be set before the first tick fires.
	 */
	public static NoticeService ns;

    /**
     * Bound to the main looper, so every tick and its preference reads and writes run on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Tick period in seconds, and also the amount taken off each notice per tick. A notice stored
     * with 150 becomes 90, then 30, then -30, so it is shown on the third tick.
     */
    private int Interval = 60;
    
	@Override
	public void onCreate() 
	{
		super.onCreate();
		Log.i("NoticeService:", "onCreate");
		ns = this;
		// The first check runs one full Interval after the service is created, not at once.
		TimerStart();
	}
	public void TimerStart() 
	{
        Log.i("NoticeService:", "start");
        // Removing first keeps a single pending tick, so repeated TimerStart calls do not stack
        // parallel countdowns.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, Interval * 1000);
    }

    public void TimerStop() 
    {
    	Log.i("NoticeService:", "stop");
        // The runnable re-posts itself only when it runs, so removing the pending post ends the
        // loop.
        handler.removeCallbacks(runnable);
    }
    private Runnable runnable =new Runnable() 
    {
		public void run()
		{
			checkCanShowNotice(ns);
			// Reposted after the check, so each period is measured from the end of the previous
			// check.
			handler.postDelayed(runnable,Interval * 1000);
		}
	};

    //检查是否有可显示的通知
	public void checkCanShowNotice(Context con)
	{
		String number = getNoticeNumber(con);
		if (number.equals("") || number.equals("0")) 
			return;
		int tmpNumber = Integer.parseInt(number);
		// Ids 1 to the stored highest, inclusive; cleared or never-used ids read as "" and are
		// skipped below.
		for(int i=1;i<tmpNumber+1;i++)
		{
			String content = getNotice(i,con);
			Log.i("checkCanShowNotice content:", content);
			if(!content.equals(""))
			{
				String[] element = content.split("\\^");
				// Field 2 is the remaining seconds; with Interval 60, a stored "5^Ready^45" gives
				// -15 and is shown now.
				int nowTime = Integer.parseInt(element[2]) - Interval;
				Log.i("checkCanShowNotice nowTime:", String.valueOf(nowTime));
				// A positive result is saved back under the notice's own id (field 0), with its
				// text unchanged.
				if(nowTime > 0)
				{
					//保存
					updateNotice(Integer.parseInt(element[0]),element[0]+"^"+element[1]+"^"+nowTime,con);
				}
				else if(nowTime <= 0)
				{
					//显示通知
					showNotification(con,i, element[1]);
					// Clearing the entry makes later ticks skip it, but the highest id stays the
					// same.
					updateNotice(Integer.parseInt(element[0]),"",con);//具体的某条通知格式为： id^content^upTime
				}
			}
		}
	}
	//保存通知
	public static void storeNotice(String content,Context con)
    {
        // On API levels above 8, MODE_MULTI_PROCESS makes the file reload when another process has
        // written it.
        SharedPreferences sharedpreferences = con.getSharedPreferences("slg_notice", Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        String tmpList[] = content.split("\\|");
        int max = 0;
        for(int i=1;i<tmpList.length+1;i++)
        { 
        	String tmp[] = tmpList[i-1].split("\\^");//具体的某条通知格式为： id^content^upTime
        	Log.i("storeNotice slg_content:", tmpList[i-1]);
        	// A time of "-1" cancels the notice, and updateNotice commits that at once. Any other
        	// entry waits in this editor until the commit below.
        	if(tmp[2].equals("-1"))//结束通知
        	{
        		Log.i("delete:", "true");
        		updateNotice(Integer.parseInt(tmp[0]),"",con);//具体的某条通知格式为： id^content^upTime
        	}
        	else//保存该通知
        	{
        		Log.i("delete:", "false");
        		editor.putString("slg_content" + tmp[0], tmpList[i-1]);
        	}
        	       	
        	// The highest id counts both cancelled and saved entries.
        	if(Integer.parseInt(tmp[0])>max)
        	{
        		max = Integer.parseInt(tmp[0]);
        	}          	        
        }
        editor.commit();
        // This path only raises the bound. If 3 is stored and the batch holds ids 2 and 5, it
        // becomes 5.
        if(max>Integer.parseInt(getNoticeNumber(con)))
        {
        	storeNoticeNumber(con,max);
        }
        
    }
	//更新通知
	public static void updateNotice(int id,String content,Context con)
	{
		Log.i("updateNotice:", content);
		SharedPreferences sharedpreferences = con.getSharedPreferences("slg_notice", Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // An empty content string clears the notice, and getNotice then returns "" for it.
        editor.putString("slg_content"+id, content);//具体的某条通知格式为： id^content^upTime
        editor.commit();
	}
	public static String getNotice(int noticeID,Context con)
    {
        SharedPreferences sharedpreferences = con.getSharedPreferences("slg_notice", Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : MODE_PRIVATE);
        String noticeContent = sharedpreferences.getString("slg_content" + noticeID,"");
        if (noticeContent != null && !noticeContent.equals(""))
            return noticeContent;
        return "";
        
    }
	public static String getNoticeNumber(Context con)
    {
        SharedPreferences sharedpreferences = con.getSharedPreferences("slg_noticeNumber", Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : MODE_PRIVATE);
        String noticeNumber = sharedpreferences.getString("slg_number","");
        if (noticeNumber != null && !noticeNumber.equals(""))
            return noticeNumber;
        // A missing count reads as "0", which checkCanShowNotice treats as nothing to scan.
        return "0";
        
    }
	//保更新至通知最大量
	public static void storeNoticeNumber(Context con,int number)
    {
        SharedPreferences sharedpreferences = con.getSharedPreferences("slg_noticeNumber", Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        Log.i("storeNoticeNumber save:", String.valueOf(number));
        editor.putString("slg_number",String.valueOf(number));
        editor.commit();
    }
	public static void showNotification(Context con, int key, String s_content) 
	{
		Log.i("showNotification:", s_content);
        // When the gate is closed, the notice is dropped, and the caller still clears it.
        if (!MessageReceivingService.getDoor(2, con)) 
        {
            Log.i("door:", "closed==" + key);
            return;
        }
        NotificationManager manager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the notification opens MainAct.
        PendingIntent pendingIntent = PendingIntent.getActivity(con, 0, new Intent(con, MainAct.class), 0);
        String title = "Empire：Rome Rising";
        // The fixed id 1448 means a newly shown notice replaces the previous one instead of
        // stacking; key is only logged.
        manager.notify(1448,
                new NotificationCompat.Builder(con, "default").setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title).setContentText(s_content).setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pendingIntent).build());
    }
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		return super.onStartCommand(intent, 1, startId);
	}
	
	@Override
	public void onDestroy() 
	{
		// Stops the self-reposting tick so it does not outlive the service.
		TimerStop();

	}
	@Override
    public IBinder onBind(Intent intent) 
	{
        // Binding is not supported; the service is only started.
        return null;
    }
	
	


}
