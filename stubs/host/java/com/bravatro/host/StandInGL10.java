/*
 * STAND-IN, not the real thing: a GL10 for running without a GPU. It accepts every call and draws
 * nothing; calls that return a value return 0, false or null, glGenTextures hands out new texture
 * names, and each method's calls are counted so that a run can tell what was drawn.
 */
package com.bravatro.host;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public final class StandInGL10 {
    private final Map<String, Integer> calls = new HashMap<String, Integer>();
    private int lastTextureName;
    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> {
                calls.merge(method.getName(), 1, Integer::sum);
                if (method.getName().equals("glGenTextures")) {
                    int[] names = (int[]) args[1];
                    for (int i = 0; i < (Integer) args[0]; i++) names[(Integer) args[2] + i] = ++lastTextureName;
                }
                Class<?> type = method.getReturnType();
                if (type == boolean.class) return false;
                if (type == int.class) return 0;
                if (type == float.class) return 0f;
                return null;
            });

    /**
     * How many times the named GL10 method was called.
     */
    public int count(String method) {
        return calls.getOrDefault(method, 0);
    }
}
