/*
 * One sellable shop entry; sellFlower finds it by id, and its sellPrice is added to the balance
 * when the sale request succeeds.
 */
package com.valrera.android.xsbusi.module;

public class FlowerShopItem {

    public String group;

    public int id;

    public int type;

    public int sellPrice;

    public int times;
}
