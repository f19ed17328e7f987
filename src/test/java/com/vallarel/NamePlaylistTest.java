/*
 * Renames the Calm playlist through the naming screen that its song list opens. Typing changes the
 * playlist object at once; pausing the screen writes the name to its 1-based preference slot and
 * leaves the other slots alone.
 */
package com.vallarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NamePlaylistTest extends AppTest {

    @Test
    public void typingRenamesThePlaylistSubmitClosesAndPauseStoresTheName() {
        PlaylistSongListActivity calmSongs = openPlaylist(1);
        // Calm is the second stored playlist, so its list index is 1.
        Playlist calm = PlaylistLab.get(app).getAllPlaylists().get(1);

        // the playlist-name button opens the naming screen
        click(calmSongs, R.id.song_playlist);
        ActivityController<NamePlaylistActivity> naming = Robolectric.buildActivity(NamePlaylistActivity.class,
                shadowOf(calmSongs).getNextStartedActivity()).setup();
        EditText field = naming.get().findViewById(R.id.playlist_title);
        assertEquals("Calm", field.getText().toString());
        field.setText("Sleep");
        // The edit reaches the model with no submit.
        assertEquals("Sleep", calm.getPlaylist());

        click(naming.get(), R.id.submit_button);
        assertTrue(naming.get().isFinishing());
        // The preference write comes on pause, so the submit alone is not what is checked for
        // storage.
        naming.pause();
        assertEquals("Sleep", PreferenceManager.getDefaultSharedPreferences(app).getString("playlist2", null));
        // Gym's slot keeps its value, so saving touches only Calm's key.
        assertEquals("Gym", PreferenceManager.getDefaultSharedPreferences(app).getString("playlist3", null));
    }
}
