// Stand-in for Ponder's PonderInstruction: one step of a scene's schedule, ticked by the scene until complete.
package net.createmod.ponder.foundation.instruction;

import java.util.function.Consumer;

import net.createmod.ponder.foundation.PonderScene;

public abstract class PonderInstruction {
    /** A blocking instruction holds back every later instruction until it is complete. */
    public boolean isBlocking() {
        return false;
    }

    /** Called for every instruction, in schedule order, each time the scene begins. */
    public void reset(PonderScene scene) {
    }

    /** Called in schedule order when the scene begins, after reset; may add to the scene time. */
    public void onScheduled(PonderScene scene) {
    }

    public abstract boolean isComplete();

    public abstract void tick(PonderScene scene);

    /** An instruction that runs the callback once, on the tick it is reached, and is then complete. */
    public static PonderInstruction simple(Consumer<PonderScene> callback) {
        return new Simple(callback);
    }

    public static class Simple extends PonderInstruction {
        private final Consumer<PonderScene> callback;
        private boolean done;

        public Simple(Consumer<PonderScene> callback) {
            this.callback = callback;
        }

        @Override
        public void reset(PonderScene scene) {
            done = false;
        }

        @Override
        public boolean isComplete() {
            return done;
        }

        @Override
        public void tick(PonderScene scene) {
            callback.accept(scene);
            done = true;
        }
    }
}
