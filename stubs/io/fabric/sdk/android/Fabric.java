// Stand-in for Fabric: with() only writes the started kits to the Android log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) Log.i("Fabric", "with " + kit.getClass().getSimpleName());
        return new Fabric();
    }
}
