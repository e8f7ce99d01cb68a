/*
 * Keeps BindService running through a self-repeating broadcast. scheduleWatchdogPing sends an
 * explicit broadcast to this receiver with a TimeStamp holding the send time and a flag.
 * onReceive, for a ping under 5 seconds old with flag 0, starts BindService if it is not among the
 * running services, sleeps 4 seconds and sends the next ping; flag 1 stops the service and sleeps
 * 6 seconds without sending another.
 */
package com.jalveren.backstage;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.TimeStamp;

import java.util.List;

public class MyWatchDog extends BroadcastReceiver
{
  /**
   * 发送广播
   * @param context
   * @param beSleep 一般为0，周期检查服务；为1时停止服务并休眠
   */
  public static void scheduleWatchdogPing(Context context, int beSleep)
  {
    TimeStamp ts = new TimeStamp();
    ts.setTimeMillis(System.currentTimeMillis());
    ts.setTimeOffset(beSleep);
    // Naming the class makes the broadcast explicit, so it reaches only this receiver.
    Intent broad = new Intent(context, MyWatchDog.class);
    broad.setAction("com.jalveren.YQDMJ");
    Bundle bundle = new Bundle();
    bundle.putSerializable("broad", ts);
    broad.putExtras(bundle);
    context.sendBroadcast(broad);
  }

  /**
   * A ping older than 5 seconds, for example sent at 1000 ms and handled at 7000 ms, matches
   * neither branch when its flag is 0, so the chain of pings ends.
   */
  @Override
  public void onReceive(Context context, Intent broadReceiver)
  {
	  // 收到包后判断状态
    TimeStamp ts = (TimeStamp)broadReceiver.getSerializableExtra("broad");
    // 发送该广播时的时间(毫秒)
    long last = ts.getTimeMillis();
    // 休眠标志：0为周期检查，1为停止服务
    long sleepTime = ts.getTimeOffset();
    // 广播在5秒内发出且不是休眠指令时才往下执行
    if (System.currentTimeMillis() - last < 5 * 1000 && sleepTime == 0)
    {
      // 监测服务是否运行
      boolean check = isServiceRun(context);
      // 服务未运行，重新启动服务
      if (!check)
      {
        // 启动服务
        Intent service = new Intent(context, BindService.class);
        context.startService(service);
      }
      // 休眠4秒后重发广播
      try
      {
    	// 不管上面服务启动是否成功都将延时周期发送广播包
        Thread.sleep(1000 * 4);
      } catch (InterruptedException e)
      {
        e.printStackTrace();
      }
      // The 4-second sleep above runs inside onReceive, so each cycle holds the receiver's thread
      // before the next ping goes out.
      scheduleWatchdogPing(context, 0);
    } else if (sleepTime == 1)
    {
      // Flag 1 sends no further ping, so the periodic check stops; a failure to stop the service
      // is ignored.
      try
      {
        if (ApplicationContext.bindService != null)
        {
          ApplicationContext.bindService.stopSelf();
        }
      } catch (Exception e1)
      {
    
      }
      // 休眠6秒
      try
      {
        Thread.sleep(1000 * 6);
      } catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /** 判断后台服务是否运行 */
  private boolean isServiceRun(Context context)
  {
    boolean isRun = false;
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Integer.MAX_VALUE asks for every running service, and the loop matches them by full class
    // name.
    List<RunningServiceInfo> list = activityManager.getRunningServices(Integer.MAX_VALUE);
    int size = list.size();
    for (int i = 0; i < size; i++)
    {
      if ("com.jalveren.backstage.BindService".equals(list.get(i).service.getClassName()))
      {
        isRun = true;
        break;
      }
    }
    return isRun;
  }
  
}
