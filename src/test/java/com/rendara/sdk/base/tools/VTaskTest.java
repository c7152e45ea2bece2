/*
 * Checks two threading helpers. A VTask runs doBackground on a worker thread and doPost on the
 * main thread through DDPSDK's handler. A VStepRunnable calls onStep in a loop that can be
 * destroyed and resumed. The main looper runs only when the test idles it, so the first test idles
 * it while polling for the posted result.
 */
package com.rendara.sdk.base.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.rendara.sdk.base.DDPSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;


@RunWith(RobolectricTestRunner.class)
public class VTaskTest {
    @Test
    public void doBackgroundRunsOffTheMainThreadAndDoPostOnIt() throws Exception {
        // the SDK's UI handler, as DDPSDK.init makes it
        Field handler = DDPSDK.class.getDeclaredField("handler");
        handler.setAccessible(true);
        handler.set(null, new Handler(Looper.getMainLooper()));
        final Thread[] threads = new Thread[2];
        final Integer[] posted = new Integer[1];
        // Creating the task starts it, with param 20.
        new com.rendara.sdk.cambase.utils.VTask<Integer, Integer>(20) {
            @Override
            protected Integer doBackground(Integer param) {
                threads[0] = Thread.currentThread();
                return param + 1;
            }

            @Override
            protected void doPost(Integer result) {
                threads[1] = Thread.currentThread();
                posted[0] = result;
            }
        };
        // Up to 250 rounds of 20 ms, 5 s in all; idle runs whatever doPost work is queued on the
        // main looper.
        for (int i = 0; i < 250 && posted[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotSame(Looper.getMainLooper().getThread(), threads[0]);
        assertSame(Looper.getMainLooper().getThread(), threads[1]);
        // 20 + 1 from doBackground.
        assertEquals(Integer.valueOf(21), posted[0]);
    }

    @Test
    public void aStepLoopDestroyedAndResumedRunsOnceAgain() throws Exception {
        final AtomicInteger steps = new AtomicInteger();
        VStepRunnable loop = new VStepRunnable("test") {
            @Override
            public void onStep() {
                steps.incrementAndGet();
            }
        };
        loop.setTimeOut(5000);
        loop.resume();
        for (int i = 0; i < 250 && steps.get() == 0; i++) {
            Thread.sleep(20);
        }
        // A little longer, so the loop is between steps when destroyed.
        Thread.sleep(100);

        // the old thread is asleep between steps
        loop.destroy();
        loop.resume();
        Thread.sleep(300);

        // the old thread ends after at most one more step; the new run goes on
        assertTrue("steps " + steps.get(), steps.get() <= 3);
        assertNotNull(loop.getExcutorThread());
        // Ends the new run so its thread doesn't outlive the test.
        loop.destroy();
    }
}
