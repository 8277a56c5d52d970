// Stand-in for catnip's LerpedFloat: a float that chases a target value tick by tick and interpolates between ticks.
package net.createmod.catnip.animation;

/**
 * Keeps a previous and a current value: each tickChaser call moves the current value toward the
 * target with the chosen chaser and snaps to the target once within 0.001, and getValue blends the
 * two by the partial tick.
 */
public class LerpedFloat {
    protected float previousValue;
    protected float value;
    protected float chaseTarget;
    protected float chaseSpeed;
    protected Chaser chaseFunction = Chaser.IDLE;

    protected boolean angular;

    public static LerpedFloat linear() {
        return new LerpedFloat();
    }

    /** Chases angles in degrees the short way round. */
    public static LerpedFloat angular() {
        LerpedFloat value = new LerpedFloat();
        value.angular = true;
        return value;
    }

    public LerpedFloat startWithValue(double value) {
        this.previousValue = this.value = this.chaseTarget = (float) value;
        return this;
    }

    public LerpedFloat chase(double target, double speed, Chaser chaser) {
        this.chaseTarget = (float) target;
        this.chaseSpeed = (float) speed;
        this.chaseFunction = chaser;
        return this;
    }

    public void updateChaseTarget(float target) {
        this.chaseTarget = target;
    }

    public void updateChaseSpeed(double speed) {
        this.chaseSpeed = (float) speed;
    }

    public void setValue(double value) {
        this.previousValue = this.value;
        this.value = (float) value;
    }

    public void setValueNoUpdate(double value) {
        this.value = (float) value;
    }

    public void tickChaser() {
        previousValue = value;
        if (chaseFunction == null)
            return;
        if (angular)
            chaseTarget = value + ((chaseTarget - value) % 360 + 540) % 360 - 180;
        if (settled()) {
            value = chaseTarget;
            return;
        }
        value = (float) chaseFunction.chase(value, chaseSpeed, chaseTarget);
    }

    public boolean settled() {
        return Math.abs(chaseTarget - value) < 1e-3f;
    }

    public float getValue() {
        return getValue(1);
    }

    public float getValue(float partialTicks) {
        return previousValue + (value - previousValue) * partialTicks;
    }

    public float getChaseTarget() {
        return chaseTarget;
    }

    @FunctionalInterface
    public interface Chaser {
        Chaser IDLE = (current, speed, target) -> current;
        Chaser LINEAR = (current, speed, target) -> current + Math.max(-speed, Math.min(speed, target - current));
        Chaser EXP = exp(Double.MAX_VALUE);

        static Chaser exp(double maxEffectiveSpeed) {
            return (current, speed, target) -> {
                double step = (target - current) * speed;
                return current + Math.max(-maxEffectiveSpeed, Math.min(maxEffectiveSpeed, step));
            };
        }

        double chase(double current, double speed, double target);
    }
}
