/*
 * Keeps one coin balance under the key amount in the private SharedPreferences file xs_game_data,
 * so it outlasts the service instance.
 */
package com.valrera.android.xsbusi.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrera.android.xsbusi.XSAdSdk;

public class GameDataService {

    private static final int CODE_AMOUNT_NOT_ENOUGH = 1001;

    /**
     * Read at construction, so XSAdSdk.init must have run first.
     */
    private SharedPreferences preferences = XSAdSdk.getActivity().getSharedPreferences("xs_game_data", Context.MODE_PRIVATE);

    public int getAmount() {
        return preferences.getInt("amount", 0);
    }

    /**
     * Returns 0 after debiting, or 1001 leaving the balance as is; e.g. balance 40 and amount 50
     * gives 1001.
     */
    public synchronized int payment(int source, int amount) {
        if (getAmount() < amount) {
            return CODE_AMOUNT_NOT_ENOUGH;
        }
        preferences.edit().putInt("amount", getAmount() - amount).apply();
        return 0;
    }

    public synchronized void onReward(int source, int amount) {
        preferences.edit().putInt("amount", getAmount() + amount).apply();
    }
}
