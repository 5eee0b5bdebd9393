/*
 * A reward earned by the user, given as a type and an amount.
 */
package com.obridor.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
