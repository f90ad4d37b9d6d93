// Stand-in for the Flutter engine's FlutterPluginBinding: the application context and the messenger.
package io.flutter.embedding.engine.plugins;

import io.flutter.plugin.common.BinaryMessenger;

import android.content.Context;

public final class FlutterPluginBinding {
   public final Context applicationContext;
   public final BinaryMessenger binaryMessenger;

   public FlutterPluginBinding(Context context, BinaryMessenger messenger) {
      this.applicationContext = context;
      this.binaryMessenger = messenger;
   }
}
