package com.garlavo.android.tracker.qos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** The quality-of-service heartbeat's timer, paused when the player resets and started again when it prepares. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    @Test
    public void aPauseShortlyBeforeATickGoesOnTickingOnceStartedAgain() {
        AtomicInteger ticks = new AtomicInteger();
        Timer timer = new Timer(ticks::incrementAndGet);
        timer.scheduleAtFixedRate(10);
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9500));
        assertEquals(1, ticks.get());
        // half a second before the next tick
        timer.pause();
        timer.start();
        assertTrue(timer.isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        assertEquals(3, ticks.get());
    }
}
