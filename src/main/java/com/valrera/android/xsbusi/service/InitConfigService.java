/*
 * Fetches base/init/config on construction and exposes the key level and random reward page.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.module.InitConfig;

public class InitConfigService extends BaseService<InitConfig> {

    public int getKeyLevel() {
        // Integer.MAX_VALUE while config or its data is null; the page getter falls back to 0.
        return config != null && config.data != null ? config.data.keyLevel : Integer.MAX_VALUE;
    }

    public int getRandomRewardPage() {
        return config != null && config.data != null ? config.data.randomRewardPage : 0;
    }

    @Override
    protected String getRequestAction() {
        return "base/init/config";
    }
}
