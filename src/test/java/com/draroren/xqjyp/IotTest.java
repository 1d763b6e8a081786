/*
 * Opens the indoor environment tile and checks, row by row, each place's title and its
 * temperature, PM2.5 and humidity readings with their rating texts, in the order the list shows
 * them.
 */
package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

/** The indoor environment readings of the nursery's device, with their ratings. */
public class IotTest extends SchoolCase {
    @Test
    public void readingsOfTheDevice() throws Exception {
        openTile("室内环境");
        assertEquals("IotActivity", screen());
        assertEquals(Arrays.asList("大一班教室", "午睡室"), texts("tv_point_title"));
        assertEquals(Arrays.asList("22", "23"), texts("tv_temperature"));
        assertEquals(Arrays.asList("35", "28"), texts("tv_pm25"));
        // Both PM2.5 values, 35 and 28, get the same rating.
        assertEquals(Arrays.asList("优", "优"), texts("tv_pm25_comment"));
        assertEquals(Arrays.asList("45", "50"), texts("tv_humidity"));
        assertEquals(Arrays.asList("舒适", "舒适"), texts("tv_humidity_comment"));
    }
}
