package com.elravo.flowerhouseandroid;

import engine.Engine;

import java.util.List;

import org.robolectric.shadows.ShadowLooper;

/** Test helper: waits, running the main looper, until the engine stand-in has heard a call. */
public final class EngineCalls {

    public static List<Engine.Call> await(String name, int count) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (Engine.named(name).size() >= count) {
                break;
            }
            Thread.sleep(20);
        }
        List<Engine.Call> calls = Engine.named(name);
        if (calls.size() < count) {
            throw new AssertionError("the engine heard " + Engine.calls + ", not " + count + " " + name);
        }
        return calls;
    }
}
