/*
 * Per-seed sell rate; harvestFlower matches id against seedType and multiplies price by the flower
 * count.
 */
package com.valrera.android.xsbusi.module;

public class HarvestConfig {

    public int id;

    public int price;

}
