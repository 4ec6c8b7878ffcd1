/*
 * Float AnimatedValue whose nextVal eases toward the target by a square-root share of the
 * remaining gap.
 */
package me.talrezo.androidutils.anim;

/**
 * Represents a Float which can be animated to a target value.
 */
public class AnimatedFloat extends AnimatedValue<Float> {
    public AnimatedFloat(float initialValue) {
        super(initialValue);
    }

    @Override
    public Float nextVal(long startTime, long time) {
        // With a quarter of the duration elapsed, sqrt(0.25) = 0.5, so delta is half the remaining
        // gap.
        float delta = (getTarget() - val()) * ((float) Math.sqrt((double)(System.currentTimeMillis() - startTime) / time));

        // Each step moves at least 0.1; within 0.1 of the target or after the duration, the target
        // itself is returned.
        if (Math.abs(getTarget() - val()) > 0.1f && System.currentTimeMillis() - startTime < time)
            return val() + (getTarget() < val() ? Math.min(delta, -0.1f) : Math.max(delta, 0.1f));
        else return getTarget();
    }
}
