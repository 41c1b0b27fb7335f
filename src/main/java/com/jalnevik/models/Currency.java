/*
 * Three public string fields for a money entry, no behaviour.
 */
package com.jalnevik.models;

public class Currency {
    public String moneyName,moneyPrice,diffChange;
}
