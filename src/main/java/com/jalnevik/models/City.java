/*
 * Holds a name and a code as public strings, nothing more.
 */
package com.jalnevik.models;

public class City {
    public String name,code;
}
