/*
 * Checks that PluginConfig equality depends on host, port and enabled, including a null host on
 * either side of equals, and that a copy made by the copy constructor is equal.
 */
package com.talbetec.logmx.gotosource.business;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class PluginConfigTest
{
    @Test
    public void equalsComparesHostPortAndEnabled()
    {
        final PluginConfig config = new PluginConfig("localhost", 4444, true);
        assertNotEquals(config, new PluginConfig(null, 4444, true));
        // With the null host on the receiving side, equals must not throw and must still report
        // the configs as different.
        assertNotEquals(new PluginConfig(null, 4444, true), config);
        assertNotEquals(config, new PluginConfig("localhost", 4445, true));
        assertNotEquals(config, new PluginConfig("localhost", 4444, false));
        assertEquals(config, new PluginConfig(config));
    }
}
