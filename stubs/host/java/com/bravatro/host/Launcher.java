/*
 * The program's start under Robolectric, which plays Android here: it starts MainActivityGL
 * through its lifecycle, plays the GL thread (GLHost) and feeds the actions of the script named by
 * -Dscript, one per line: down P X Y, move P X Y, up P (pointer P, pixels), tap X Y, back,
 * tilt AX AY AZ (m/s²), wait SECONDS. A few frames run after each line. It prints the name of the
 * screen shown each time that changes. Not a test: it runs only when named with -Dtest=Launcher.
 */
package com.bravatro.host;

import com.bravatro.makarov_game.MainActivityGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    String shown = "";

    @Test
    public void run() throws Exception {
        GLHost.addAccelerometer(RuntimeEnvironment.getApplication());
        MainActivityGL activity = Robolectric.buildActivity(MainActivityGL.class).setup().get();
        GLHost host = new GLHost(activity);
        host.surfaceCreated();
        report(activity);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            String[] word = line.trim().split("\\s+");
            switch (word[0]) {
                case "down": host.down(Integer.parseInt(word[1]), Float.parseFloat(word[2]), Float.parseFloat(word[3])); break;
                case "move": host.move(Integer.parseInt(word[1]), Float.parseFloat(word[2]), Float.parseFloat(word[3])); break;
                case "up": host.up(Integer.parseInt(word[1])); break;
                case "tap": host.tap(Float.parseFloat(word[1]), Float.parseFloat(word[2])); break;
                case "back": host.back(); break;
                case "tilt": host.tilt(Float.parseFloat(word[1]), Float.parseFloat(word[2]), Float.parseFloat(word[3])); break;
                case "wait":
                    for (int i = 0; i < Math.round(Float.parseFloat(word[1]) * 60); i++) {
                        host.frames(1);
                        report(activity);
                    }
                    break;
                default: continue;
            }
            for (int i = 0; i < 3; i++) {
                host.frames(1);
                report(activity);
            }
        }
    }

    void report(MainActivityGL activity) {
        String name = activity.isFinishing() ? "(activity finished)" : activity.getCurrentScreen().getClass().getSimpleName();
        if (!name.equals(shown)) System.out.println(name);
        shown = name;
    }
}
