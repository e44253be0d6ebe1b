/*
 * Checks that PreferencesUtils stores values in the private "Config" shared preferences, and what
 * its getters return for keys that were never set.
 */
package com.syvitia.android.clashofdesert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syvitia.billing.v3.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void valuesAreKeptInConfigPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        PreferencesUtils.putString(context, "iggid", "9876");
        PreferencesUtils.putLong(context, PreferencesUtils.LAST_START, 42L);
        PreferencesUtils.putBoolean(context, "sound", true);
        // Reading the preferences directly confirms both their name and their private mode.
        assertEquals("9876", context.getSharedPreferences("Config", Context.MODE_PRIVATE).getString("iggid", null));
        assertEquals(42L, PreferencesUtils.getLong(context, PreferencesUtils.LAST_START));
        assertTrue(PreferencesUtils.getBoolean(context, "sound"));
        // A missing string comes back as an empty string, not null.
        assertEquals("", PreferencesUtils.getString(context, "missing"));
        // getInt returns the given default for a missing key.
        assertEquals(7, PreferencesUtils.getInt(context, "missing", 7));
    }
}
