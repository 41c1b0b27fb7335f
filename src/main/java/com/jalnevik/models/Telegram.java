/*
 * Four public string fields for a post, no behaviour.
 */
package com.jalnevik.models;

public class Telegram {
    public String date,caption,type,image;
}
