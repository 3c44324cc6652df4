/*
 * One invest entry; investReward finds it by id, and its price is credited once the claim request
 * succeeds.
 */
package com.valrera.android.xsbusi.module;

public class FundConfig {

    public int id;

    public int price;

    public int times;

}
