// Stand-in for the device's window extensions (androidx.window.extensions.WindowExtensions).
package androidx.window.extensions;

import androidx.window.extensions.layout.WindowLayoutComponent;

public interface WindowExtensions {
   int getVendorApiLevel();

   WindowLayoutComponent getWindowLayoutComponent();
}
