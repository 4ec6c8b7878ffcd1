package me.talrezo.androidutils.anim;

/**
 * A value of type T that can be animated towards a target: nextVal gives the next step, and the
 * caller moves the current value there with setCurrent.
 */
public abstract class AnimatedValue<T> {
    private T value;
    private T target;

    public AnimatedValue(T initialValue) {
        value = initialValue;
        target = initialValue;
    }

    public T val() {
        return value;
    }

    public T getTarget() {
        return target;
    }

    public void setTarget(T target) {
        this.target = target;
    }

    public void setCurrent(T value) {
        this.value = value;
    }

    /**
     * The next value on the way from val() to getTarget(), for an animation that began at
     * startTime and lasts time milliseconds.
     */
    public abstract T nextVal(long startTime, long time);
}
