/*
 * Hosts a PlaylistListFragment for the playlist whose UUID comes in as an intent extra. newIntent
 * stores the id, and createFragment reads it back and passes it on. onResume turns on the action
 * bar's up and home display when an action bar exists.
 */
package com.vallarel;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.UUID;

public class PlaylistListActivity extends SingleFragmentActivityRecordPermissions {

    private static final String EXTRA_PLAYLIST_ID = "com.example.sampleuser.musicplayer.playlist_id";

    /**
     * Callers should build the intent here so that createFragment finds the id under
     * EXTRA_PLAYLIST_ID.
     */
    public static Intent newIntent(Context packageContext, UUID playlistID){
        Intent intent = new Intent(packageContext, PlaylistListActivity.class);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        return intent;
    }

    @Override
    protected Fragment createFragment() {

        UUID playlistID = (UUID)getIntent().getSerializableExtra(EXTRA_PLAYLIST_ID);

        return PlaylistListFragment.newInstance(playlistID);
    }

    @Override
    public void onResume(){
        super.onResume();
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }
}
