/*
 * Stand-in for Pushe's obfuscated config base class, as co/ronash/pushe/config/a.java needs it:
 * a config names its kind through d().
 */
package co.ronash.pushe.config;

public abstract class h {

    public enum a {
        ASK_IMEI_PERMISSION
    }

    public abstract a d();
}
