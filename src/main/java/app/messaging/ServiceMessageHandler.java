package app.messaging;

import android.os.Handler;
import android.os.Message;

public final class ServiceMessageHandler implements Handler.Callback {

   @Override
   public final boolean handleMessage(Message msg) {
      int what = msg.what;
      // Messages 0 and 1 carry a type no code creates, so their cast cannot succeed.
      if (what != 0) {
         if (what != 1) return false;
         throw new ClassCastException();
      } else {
         throw new ClassCastException();
      }
   }
}
