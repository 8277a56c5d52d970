// Stand-in for the game's StatsCounter: a player's statistics (no statistic is recorded by the stand-ins).
package net.minecraft.stats;

public class StatsCounter {
    public StatsCounter() {
    }
}
