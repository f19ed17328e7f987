/*
 * Carries a playlist UUID from the caller to the song picker. newIntent puts it in a serializable
 * extra, and createFragment reads the same key back for PickSongFragment.
 */
package com.vallarel;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.UUID;

/**
 * Hosts PickSongFragment for the playlist id given in the intent extra.
 */
public class PickSongActivity extends SingleFragmentActivityPermissions {

    /**
     * Private key, so the extra is written and read only within this class.
     */
    private static final String EXTRA_PLAYLIST_ID = "com.vallarel.picksong.playlist_id";

    public static Intent newIntent(Context packageContext, UUID playlistID) {
        Intent intent = new Intent(packageContext, PickSongActivity.class);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        // The extra must hold a UUID for this cast; an intent without the extra yields null, which
        // newInstance receives unchanged.
        UUID playlistID = (UUID) getIntent().getSerializableExtra(EXTRA_PLAYLIST_ID);
        return PickSongFragment.newInstance(playlistID);
    }
}
