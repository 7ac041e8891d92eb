/*
 * Robolectric tests of the drawable classes and of helper classes, judged only by what they do. A
 * thread factory names its threads by a prefix and an index. A pool returns a computed value. A
 * looper executor runs its task only when the looper runs. Drawables built from one state share
 * its values.
 */
package com.google.android.gms.internal.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.google.android.gms.common.util.o.a_2;
import com.google.android.gms.common.util.o.b_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Play services pieces that nothing in the app calls. */
@RunWith(RobolectricTestRunner.class)
public class GmsPartsTest {

    @Test
    public void threadsAreNamedAndRunTheirWork() throws Exception {
        b_2 factory = new b_2("pool");
        AtomicBoolean ran = new AtomicBoolean();
        Thread first = factory.newThread(() -> ran.set(true));
        // Names are the prefix followed by a bracketed index, counting from 0 in creation order.
        assertEquals("pool[0]", first.getName());
        assertEquals("pool[1]", factory.newThread(() -> { }).getName());
        first.start();
        first.join();
        assertTrue(ran.get());

        ExecutorService pool = l.zact().zaa(9, 0);
        // The five-second wait makes a stuck pool fail the test instead of hanging it.
        Future<Integer> result = pool.submit(() -> 6 * 7);
        assertEquals(42, (int) result.get(5, TimeUnit.SECONDS));
        pool.shutdown();
    }

    @Test
    public void looperExecutorRunsOnItsLooper() {
        AtomicBoolean ran = new AtomicBoolean();
        new a_2(Looper.getMainLooper()).execute(() -> ran.set(true));
        // execute only posts the task; it runs once the paused main looper is idled.
        assertFalse(ran.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran.get());
    }

    @Test
    public void drawablesShareTheirState() {
        g state = new g(null);
        // d_2 ORs this field into getChangingConfigurations. The plain drawable adds 0 here, so
        // the copy reports 4.
        state.a = 4;
        Drawable copy = state.newDrawable();
        assertTrue(copy instanceof d_2);
        assertEquals(4, copy.getChangingConfigurations());
        assertSame(e.a, new h().newDrawable());
        // e's constant state always hands back the one shared instance, whichever way it is
        // reached.
        assertSame(e.a, e.a.getConstantState().newDrawable());
        assertEquals(10, new i().maxSize());
        assertEquals(2, m.a);
    }
}
