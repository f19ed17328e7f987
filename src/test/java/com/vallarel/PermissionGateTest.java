package com.vallarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PermissionGateTest extends AppTest {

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
        activity.onRequestPermissionsResult(1, storage, DENIED);
        assertTrue(activity.isFinishing());
        activity = launch();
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
}
