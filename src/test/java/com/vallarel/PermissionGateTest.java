/*
 * Checks the two permission gates that the app's screens sit behind: storage with request code 1
 * and record audio with code 2. A grant shows a toast and keeps the screen; a denial or an empty
 * result finishes it. Without the permission, the screen asks for it and adds its fragment only
 * after the grant comes back.
 */
package com.vallarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PermissionGateTest extends AppTest {

    /**
     * One result for the one permission asked for in each request.
     */
    static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

    @Test
    public void storageGateOpensItsFragmentAndAnswersTheRequest() {
        SongListActivity activity = launch();
        assertTrue(fragment(activity) instanceof SongListFragment);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(1, storage, GRANTED);
        assertEquals("Storage Permission granted!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A denial finishes the screen.
        activity.onRequestPermissionsResult(1, storage, DENIED);
        assertTrue(activity.isFinishing());
        // A fresh screen, because the one before is finishing.
        activity = launch();
        // An empty result array, as for a cancelled request, also finishes the screen.
        activity.onRequestPermissionsResult(1, storage, new int[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordGateOpensItsFragmentAndAnswersTheRequest() {
        launch();
        PlaylistListActivity activity = open(PlaylistListActivity.class, new Intent(app, PlaylistListActivity.class));
        assertTrue(fragment(activity) instanceof PlaylistListFragment);
        String[] record = {Manifest.permission.RECORD_AUDIO};
        activity.onRequestPermissionsResult(2, record, GRANTED);
        assertEquals("Record Permission granted!", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(2, record, DENIED);
        assertTrue(activity.isFinishing());
    }

    //Without the permission the screen asks for it and waits; the grant brings the fragment
    static void asksThenOpensOnTheGrant(Class<? extends AppCompatActivity> activityClass, String permission, int requestCode) {
        Application app = RuntimeEnvironment.getApplication();
        // Denied first, so the gate has to ask instead of opening straight away.
        shadowOf(app).denyPermissions(permission);
        ActivityController<? extends AppCompatActivity> controller = Robolectric.buildActivity(activityClass).setup();
        // No fragment exists while the request is still open.
        assertNull(fragment(controller.get()));
        assertArrayEquals(new String[]{permission},
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
        // Granted in the app before the reply is delivered, so the permission state matches the
        // result the screen receives.
        shadowOf(app).grantPermissions(permission);
        controller.get().onRequestPermissionsResult(requestCode, new String[]{permission}, GRANTED);
        idle();
        assertNotNull(fragment(controller.get()));
    }

    @Test
    public void withoutThePermissionTheScreenAsksAndOpensOnTheGrant() {
        // The storage gate is reached through the song list with code 1, and the record gate
        // through the playlist list with code 2.
        asksThenOpensOnTheGrant(SongListActivity.class, Manifest.permission.READ_EXTERNAL_STORAGE, 1);
        asksThenOpensOnTheGrant(PlaylistListActivity.class, Manifest.permission.RECORD_AUDIO, 2);
    }
}
