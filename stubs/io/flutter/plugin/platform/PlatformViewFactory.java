// Stand-in for Flutter's PlatformViewFactory (the Flutter engine is a host that no registry serves).
package io.flutter.plugin.platform;

import android.content.Context;

/** No codec: args arrive as the creation params that the Dart side gave. */
public abstract class PlatformViewFactory {

    public abstract PlatformView create(Context context, int viewId, Object args);
}
