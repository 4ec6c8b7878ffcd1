/*
 * Drives an AnimatedFloat up and an AnimatedInteger down by feeding each nextVal result back
 * through setCurrent until the value equals its target, checking each step's direction and minimum
 * size and that the float needs more than one step.
 */
package me.talrezo.androidutils.anim

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AnimatedValuesTest {
    @Test
    fun floatAndIntegerStepTowardsTheTargetAndLandOnIt() {
        val f = AnimatedFloat(0f)
        f.target = 10f
        val start = System.currentTimeMillis()
        var steps = 0
        while (f.`val`() != f.target) {
            val next = f.nextVal(start, 60_000)
            assertTrue("a float step moves up by at least 0.1", next >= f.`val`() + 0.099f)
            f.setCurrent(next)
            // The step cap turns a value that never lands on its target into a test failure
            // instead of an endless loop.
            assertTrue(++steps < 200)
        }
        assertEquals(10f, f.`val`(), 0f)
        assertTrue(steps > 1)

        val i = AnimatedInteger(50)
        i.target = 3
        steps = 0
        while (i.`val`() != i.target) {
            val next = i.nextVal(System.currentTimeMillis(), 60_000)
            assertTrue("an integer step moves down by at least 1", next <= i.`val`() - 1)
            i.setCurrent(next)
            assertTrue(++steps < 100)
        }
        assertEquals(3, i.`val`().toInt())
        // Past its duration the value jumps straight to the target.
        i.target = 90
        assertEquals(90, i.nextVal(0, 1).toInt())
    }
}
