/*
 * Seven public string fields, coordinates included, with no behaviour.
 */
package com.jalnevik.models;

public class State {
    public String date,index,station,state,city,lat,lng;
}
