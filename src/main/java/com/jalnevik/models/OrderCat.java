/*
 * Public int id and string name, with no behaviour.
 */
package com.jalnevik.models;

public class OrderCat {
    public int id;
    public String name;
}
