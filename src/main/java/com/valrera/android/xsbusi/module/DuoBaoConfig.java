/*
 * Treasure-draw settings; duobao converts the string amout to an int cost, and getDuobaoConfig
 * overwrites url from the parent settings.
 */
package com.valrera.android.xsbusi.module;

public class DuoBaoConfig {

    public int id;

    public String url;

    public String amout;

    public int limits;

    public int totalLimits;

    public int times;

}
