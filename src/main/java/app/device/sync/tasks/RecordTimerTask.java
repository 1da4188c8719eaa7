/*
 * Timer tick for the recording view. While the elapsed seconds are at most the maximum minutes
 * times 60, it posts them (what 1) and advances them; after that it posts a stop (what 0).
 */
package app.device.sync.tasks;

import android.os.Message;

import cn.welsania.puppycam.views.PuppycamRecordView;

import java.util.TimerTask;

public final class RecordTimerTask extends TimerTask {
   public final PuppycamRecordView view;

   public RecordTimerTask(PuppycamRecordView view) {
      this.view = view;
   }

   @Override
   public void run() {
      Message msg = Message.obtain();
      // what 1: elapsed seconds in obj; what 0: maximum recording time reached
      if (this.view.recordSeconds <= this.view.getMaxTimeMinute() * 60) {
         msg.what = 1;
         msg.obj = this.view.recordSeconds++;
      } else {
         msg.what = 0;
      }

      this.view.handler.sendMessage(msg);
   }
}
