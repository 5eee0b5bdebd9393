package com.obridor.ads.strategy;

/**
 * Decides when the remote strategy config is due and refreshes it.
 */
public interface StrategyUpdate {

    boolean shouldUpdate();

    void update();
}
