/*
 * Carries a playlist UUID to the screen that lists that playlist's songs. newIntent stores the id
 * as a serializable extra, and createFragment reads it back under the same private key for
 * PlaylistSongListFragment.
 */
package com.vallarel;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.UUID;

/**
 * Hosts PlaylistSongListFragment for the playlist id given in the intent extra.
 */
public class PlaylistSongListActivity extends SingleFragmentActivityPermissions {

    /**
     * Other code targets this screen through newIntent, since the key is private.
     */
    private static final String EXTRA_PLAYLIST_ID = "com.vallarel.playlistsong.playlist_id";

    public static Intent newIntent(Context packageContext, UUID playlistID) {
        Intent intent = new Intent(packageContext, PlaylistSongListActivity.class);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        // The cast needs a UUID extra; if the extra is absent, the null id goes on to
        // PlaylistSongListFragment.newInstance.
        UUID playlistID = (UUID) getIntent().getSerializableExtra(EXTRA_PLAYLIST_ID);
        return PlaylistSongListFragment.newInstance(playlistID);
    }
}
