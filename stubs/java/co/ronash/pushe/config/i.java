/*
 * Stand-in for Pushe's obfuscated config parser base class, as co/ronash/pushe/config/a.java
 * needs it: a(k) builds a config from JSON data.
 */
package co.ronash.pushe.config;

import co.ronash.pushe.i.k;

public abstract class i {

    public abstract h a(k jsonData);
}
