// Stand-in for Ponder's DelayInstruction: a blocking pause of some ticks (SceneBuilder.idle).
package net.createmod.ponder.foundation.instruction;

public class DelayInstruction extends TickingInstruction {
    public DelayInstruction(int ticks) {
        super(true, ticks);
    }
}
