/*
 * Public name and content strings plus an int id.
 */
package com.jalnevik.models;

public class PeopleWord {
    public String name, content;
    public int id;
}
