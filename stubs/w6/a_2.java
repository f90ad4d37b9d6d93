// Stand-in for the Flutter engine's FlutterPluginBinding: the application context and the messenger.
package w6;

import a7.BinaryMessenger;

import android.content.Context;

public final class a_2 {
   public final Context a;
   public final BinaryMessenger c;

   public a_2(Context context, BinaryMessenger messenger) {
      this.a = context;
      this.c = messenger;
   }
}
