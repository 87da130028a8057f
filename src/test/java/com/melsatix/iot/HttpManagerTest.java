/*
 * Checks how parseData reads a login answer: it returns the aiotToken string inside the data
 * object, and an empty string both for text that is not JSON and for a data object with no token.
 */
package com.melsatix.iot;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
    @Test
    public void parseDataReadsTokenElseEmpty() {
        HttpManager manager = HttpManager.getInstance();
        assertEquals("t1", manager.parseData("{\"data\":{\"aiotToken\":\"t1\"}}"));
        assertEquals("", manager.parseData("not json"));
        assertEquals("", manager.parseData("{\"data\":{}}"));
    }
}
