package com.vallarel;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

/**
 * Displays a SongListFragment
 */
public class SongListActivity extends SingleFragmentActivityPermissions {

    /**
     * Key shared by newIntent and createFragment. Its value is the song title.
     */
    private static final String EXTRA_SONG_ID = "com.example.alexsample.musicplayer.playlist_id";

    //Creates an Intent for this activity with the song title stored as an extra
    public static Intent newIntent(Context pContext, String songName) {
        Intent i = new Intent(pContext, SongListActivity.class);
        i.putExtra(EXTRA_SONG_ID, songName);
        return i;
    }

    @Override
    protected Fragment createFragment(){
        // getStringExtra gives null when the activity was started without newIntent.
        String songName = getIntent().getStringExtra(EXTRA_SONG_ID);
        return SongListFragment.newInstance(songName);
    }

    //If the user presses an item in the ActionBar (the back button, for example)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    //If the user presses the back button while this SongListActivity is active
    @Override
    public void onBackPressed() {
        // Ends this activity directly rather than passing the press to the default back handling.
        finish();
        return;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
