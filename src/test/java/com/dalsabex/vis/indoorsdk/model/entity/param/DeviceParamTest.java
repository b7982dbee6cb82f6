/*
 * Checks that a new DeviceParam takes its defaults from the default Locale at construction time,
 * and that toString reports its fields in a fixed order and format.
 */
package com.dalsabex.vis.indoorsdk.model.entity.param;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;

public class DeviceParamTest {

    /**
     * Captured when the test instance is built so that restoreLocale can undo the process-wide
     * Locale changes.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void defaultsFollowDefaultLanguage() {
        Locale.setDefault(Locale.CHINA);
        DeviceParam chinese = new DeviceParam();
        Locale.setDefault(Locale.US);
        DeviceParam other = new DeviceParam();

        // A Chinese default locale gives room 1; any other locale gives 101.
        assertEquals(1, chinese.getRoomNo());
        assertEquals(101, other.getRoomNo());
        assertEquals(0, other.getDeviceMode());
        other.setRoomNo(302);
        assertTrue(other.toString(), other.toString().contains("mRoomNo=302, roomIndexNo=1,"
                + " mDeviceLongNum='', mOldDeviceLongNum='', mDeviceName='Embedded Net VIS', mDeviceId=255,"
                + " mMonitorTime=30, mSdkPort=8000,"));
        assertTrue(other.toString(), other.toString().contains("deviceMode=0, issueNum=1"));
    }
}
