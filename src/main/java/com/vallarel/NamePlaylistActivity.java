/*
 * Carries a playlist UUID from the caller to the naming fragment. newIntent stores it as a
 * serializable extra under a private key, and createFragment reads the same key back and hands it
 * to NamePlaylistFragment.
 */
package com.vallarel;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.UUID;

/**
 * Hosts NamePlaylistFragment for the playlist id given in the intent extra.
 */
public class NamePlaylistActivity extends SingleFragmentActivityPermissions {

    /**
     * Private, so only newIntent and createFragment in this class write or read this extra.
     */
    private static final String EXTRA_PLAYLIST_ID = "com.example.sampleuser.musicplayer.playlist_id";

    public static Intent newIntent(Context packageContext, UUID playlistID) {
        Intent intent = new Intent(packageContext, NamePlaylistActivity.class);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        // The cast assumes a UUID extra; when the intent has none, getSerializableExtra returns
        // null and that null is passed on as the id.
        UUID playlistID = (UUID) getIntent().getSerializableExtra(EXTRA_PLAYLIST_ID);
        return NamePlaylistFragment.newInstance(playlistID);
    }
}
