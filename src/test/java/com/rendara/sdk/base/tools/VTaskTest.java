package com.rendara.sdk.base.tools;

import static org.junit.Assert.assertEquals;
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
        for (int i = 0; i < 250 && posted[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotSame(Looper.getMainLooper().getThread(), threads[0]);
        assertSame(Looper.getMainLooper().getThread(), threads[1]);
        assertEquals(Integer.valueOf(21), posted[0]);
    }
}
