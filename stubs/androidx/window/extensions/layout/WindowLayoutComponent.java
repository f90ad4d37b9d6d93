// Stand-in for the device's window layout extension (androidx.window.extensions.layout.WindowLayoutComponent).
package androidx.window.extensions.layout;

/** The device's window layout extension. */
public interface WindowLayoutComponent {
}
