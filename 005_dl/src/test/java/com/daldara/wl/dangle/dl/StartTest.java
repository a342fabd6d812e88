/*
 * Creates and resumes the launcher, prints its screen and writes a screenshot.
 */
package com.daldara.wl.dangle.dl;

import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start command: creates and resumes the launcher, prints its screen and writes a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void launcherShowsTheGameView() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The printed screen text must mention Unity, which shows the game view is on screen.
        assertTrue(host.Screen.show(activity, new File("target/screens/005_dl.png")).contains("Unity"));
        // UnityPlayer.currentActivity points at the launcher once it is created.
        assertTrue(activity.findViewById(android.R.id.content) != null && UnityPlayer.currentActivity == activity);
    }
}
