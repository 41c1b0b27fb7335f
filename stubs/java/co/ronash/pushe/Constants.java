/*
 * Stand-in for Pushe's obfuscated string table, as co/ronash/pushe/config/a.java calls it.
 * No decoder is written: a(String) returns its argument unchanged.
 */
package co.ronash.pushe;

public class Constants {

    public static String a(String s) {
        return s;
    }
}
