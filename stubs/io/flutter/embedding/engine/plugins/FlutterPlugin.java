// Stand-in for the Flutter engine's FlutterPlugin interface.
package io.flutter.embedding.engine.plugins;

public interface FlutterPlugin {
   void onAttachedToEngine(FlutterPluginBinding binding);

   void onDetachedFromEngine(FlutterPluginBinding binding);
}
