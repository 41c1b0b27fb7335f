/*
 * Stand-in for Fabric's Kit: a service the app hands to Fabric.with. The real Fabric SDK came from
 * Fabric's own Maven repository, which is gone.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
