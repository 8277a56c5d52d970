// Stand-in for the game's DeltaTracker: how far the client is between two game ticks.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new Timer(0.0F);
    DeltaTracker ONE = new Timer(1.0F);

    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getRealtimeDeltaTicks();

    /** The client's timer; the start sets the partial tick when it renders between ticks. */
    final class Timer implements DeltaTracker {
        private float partialTick;
        private float deltaTicks;

        public Timer(float partialTick) {
            this.partialTick = partialTick;
        }

        /** Moves the render time forward by deltaTicks ticks and returns how many whole ticks were crossed. */
        public int advanceTime(float deltaTicks) {
            this.deltaTicks = deltaTicks;
            float total = partialTick + deltaTicks;
            int ticks = (int) total;
            partialTick = total - ticks;
            return ticks;
        }

        @Override
        public float getGameTimeDeltaTicks() {
            return deltaTicks;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return partialTick;
        }

        @Override
        public float getRealtimeDeltaTicks() {
            return deltaTicks;
        }
    }
}
