/*
 * Stand-in for Fabric: Fabric.with keeps the kits it is handed. Sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    /** The first call sets up Fabric with its kits; later calls return that same instance. */
    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null)
            singleton = new Fabric(Arrays.asList(kits));
        return singleton;
    }

    public List<Kit> getKits() {
        return kits;
    }
}
