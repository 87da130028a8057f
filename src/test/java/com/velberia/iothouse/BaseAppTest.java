/*
 * Checks that the Application Robolectric creates for tests is a BaseApp, so the app's own
 * application class is the one that runs.
 */
package com.velberia.iothouse;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseAppTest {
    @Test
    public void appStartsAsBaseApp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApp);
    }
}
