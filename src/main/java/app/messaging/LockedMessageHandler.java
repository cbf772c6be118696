package app.messaging;

import android.os.Handler;
import android.os.Message;

import app.sync.ConfigChangeListener;

public final class LockedMessageHandler implements Handler.Callback {
   public final ConfigChangeListener owner;

   public LockedMessageHandler(ConfigChangeListener owner) {
      this.owner = owner;
   }

   @Override
   public final boolean handleMessage(Message msg) {
      if (msg.what != 0) {
         return false;
      }
      ConfigChangeListener owner = this.owner;
      if (msg.obj != null) {
         // No timeout record is ever made, so a message carrying one cannot be cast to it.
         throw new ClassCastException();
      }
      synchronized (owner.lock) {
         throw null;
      }
   }
}
