package com.vallarel;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.UUID;

/**
 * Hosts NamePlaylistFragment for the playlist id given in the intent extra.
 */
public class NamePlaylistActivity extends SingleFragmentActivityPermissions {

    //The key that PlaylistListActivity.newIntent stores the id under
    private static final String EXTRA_PLAYLIST_ID = "com.example.sampleuser.musicplayer.playlist_id";

    //PlaylistListActivity.newIntent already builds the intent for this activity
    public static Intent newIntent(Context packageContext, UUID playlistID) {
        return PlaylistListActivity.newIntent(packageContext, playlistID);
    }

    @Override
    protected Fragment createFragment() {
        UUID playlistID = (UUID) getIntent().getSerializableExtra(EXTRA_PLAYLIST_ID);
        return NamePlaylistFragment.newInstance(playlistID);
    }
}
