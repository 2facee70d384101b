/*
 * Checks two bundled helpers under Robolectric. One test checks that BraroTorSuppot.LoadLibrary
 * loads a library it can find and rethrows the error for one it can't. The other checks that
 * VelnoNia.GetIMSI returns the subscriber id the TelephonyManager gives an activity.
 */
package com.tencent.KiHan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.BraroTor.BraroTorSuppot;
import com.VelnoNia.VelnoNia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BundledHelpersTest {

    @Test
    public void loadLibraryLoadsAStandInAndRethrowsAMissingOne() {
        BraroTorSuppot loader = new BraroTorSuppot();
        // True means the library loaded; for an unknown name the UnsatisfiedLinkError reaches the
        // caller and is not turned into false.
        assertTrue(loader.LoadLibrary("fmod"));
        assertThrows(UnsatisfiedLinkError.class, () -> loader.LoadLibrary("no_such_library"));
    }

    @Test
    public void getImsiReadsTheSubscriberId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The subscriber id set on the shadow must come back unchanged from GetIMSI.
        shadowOf(tm).setSubscriberId("460001234567890");
        assertEquals("460001234567890", new VelnoNia().GetIMSI(activity));
    }
}
