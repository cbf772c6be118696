package app.messaging;

import android.os.Handler;
import android.os.Message;

import androidx.appcompat.widget.g3_2;

public final class ServiceMessageHandler implements Handler.Callback {

   @Override
   public final boolean handleMessage(Message msg) {
      int what = msg.what;
      if (what != 0) {
         if (what != 1) return false;
         g3_2.m();
      } else {
         g3_2.m();
      }
      return false;
   }
}
