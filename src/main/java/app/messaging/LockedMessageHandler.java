package app.messaging;

import android.os.Handler;
import android.os.Message;

import androidx.appcompat.widget.g3_2;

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
         g3_2.m();
         return false;
      }
      synchronized (owner.lock) {
         throw null;
      }
   }
}
