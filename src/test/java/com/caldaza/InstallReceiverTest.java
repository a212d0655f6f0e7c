/*
 * Checks that the manifest routes the INSTALL_REFERRER broadcast, aimed at this app's own package,
 * to InstallReceiver.
 */
package com.caldaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {

    @Test
    public void installReferrerIsDeliveredToTheReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());

        // get(0) throws if no receiver matches, so a missing registration fails here; the shadow
        // check then confirms that the application resolves a receiver for the same intent.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(referrer, 0);
        assertEquals(InstallReceiver.class.getName(), receivers.get(0).activityInfo.name);
        assertTrue(shadowOf(app).hasReceiverForIntent(referrer));
    }
}
