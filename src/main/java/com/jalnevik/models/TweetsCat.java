/*
 * Public name and image strings plus an int id.
 */
package com.jalnevik.models;

public class TweetsCat {
    public String name,image;
    public int id;
}
