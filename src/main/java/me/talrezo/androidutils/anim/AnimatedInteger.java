/*
 * Integer AnimatedValue whose nextVal eases toward the target by a square-root share of the
 * remaining gap.
 */
package me.talrezo.androidutils.anim;

/**
 * Represents an Integer which can be animated to a target value.
 */
public class AnimatedInteger extends AnimatedValue<Integer> {
    public AnimatedInteger(int initialValue) {
        super(initialValue);
    }

    @Override
    public Integer nextVal(long startTime, long time) {
        // The product is truncated to int, e.g. a gap of 5 at half the duration gives 5 × 0.707 =
        // 3.53, so delta is 3.
        int delta = (int)((getTarget() - val()) * Math.sqrt((double)(System.currentTimeMillis() - startTime) / time));

        // Each step moves at least 1; once the gap is 1 or less, or the duration has passed, the
        // target is returned.
        if (Math.abs(getTarget() - val()) > 1 && (System.currentTimeMillis() - startTime) < time)
            return val() + (getTarget() < val() ? Math.min(delta, -1) : Math.max(delta, 1));
        else return getTarget();
    }

}
