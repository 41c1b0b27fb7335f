/*
 * Public int id plus date, caption and image strings.
 */
package com.jalnevik.models;

public class Tweet {
    public int id;
    public String date,caption,image;
}
