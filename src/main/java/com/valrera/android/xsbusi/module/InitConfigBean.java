/*
 * Init settings: the key level and the random reward page.
 */
package com.valrera.android.xsbusi.module;

public class InitConfigBean {

    public int keyLevel;

    public int randomRewardPage;

}
