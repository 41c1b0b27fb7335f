/*
 * Plain holder of four public string fields, with no behaviour.
 */
package com.jalnevik.models;

public class ChannelFinder {
    public String name, image, member, lastUpdate;
}
