/*
 * Runs one AudioPlayer's work on its own thread. It records the thread id, sets the priority from
 * playing mode, waits on startLatch, counts down readyLatch, and then runs mReadTask followed by
 * mTimeout. mTimeout starts only after mReadTask returns, and an interrupted wait skips both
 * tasks.
 */
package com.lorlator.mobile.mediasdk;

import android.os.Process;
import com.lorlator.mobile.util.Logger;
import java.util.concurrent.CountDownLatch;

final class WorkingThread extends Thread
{
  final AudioPlayer player;
  private final CountDownLatch startLatch;
  private final CountDownLatch readyLatch;

  WorkingThread(AudioPlayer player, CountDownLatch startLatch, CountDownLatch readyLatch)
  {
    super("AudioPlayer Working thread");
    this.player = player;
    this.startLatch = startLatch;
    this.readyLatch = readyLatch;
  }

  @Override
  public final void run()
  {
    try
    {
      this.player.mWorkingThreadTid = Process.myTid();
      int priority;
      if (this.player.playing)
        priority = -12;
      else
        priority = 0;
      // Negative values raise priority above the default 0, so playing mode runs at -12.
      Process.setThreadPriority(priority);
      Logger.info("yy-player", "[audioplayer]working thread starts, set priority of thread " + this.player.mWorkingThreadTid + " to " + priority);
      // Blocks until another thread releases startLatch; only then does readyLatch tell waiters
      // that the work is about to begin.
      this.startLatch.await();
      this.readyLatch.countDown();
      this.player.mReadTask.run();
      this.player.mTimeout.run();
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
    Logger.verbose("yy-player", "[audioplayer]AudioPlayer working thread exit in thread:" + this.player.mWorkingThreadTid);
  }
}
