package com.dorbeno.j2me.game;

import org.junit.After;

/**
 * A test that plays the game: each test class starts it once, in a JVM of its own.
 */
public abstract class GameTest
{
    @After
    public void stop()
    {
        // Runs after a failed test too, so the emulator is always disposed.
        Host.stop();
    }
}
