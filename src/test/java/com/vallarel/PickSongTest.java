/*
 * Adds a song to Road Trip through the picker that its song list's menu opens. The picker lists
 * only songs missing from the playlist; a first tap highlights a row and a second tap adds the
 * song, stores it and closes the screen.
 */
package com.vallarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import org.junit.Test;

public class PickSongTest extends AppTest {

    @Test
    public void listsTheMissingSongsAndASecondTapAddsAndStoresIt() {
        PickSongActivity pick = openPickSong();
        assertEquals("Add a song to Road Trip", text(pick, R.id.song_playlist));
        // Road Trip holds Morning Light and Autumn Road, so City Rain is the only song offered.
        assertEquals("City Rain", rows(pick, R.id.pick_song_recycler_view, R.id.list_item_playlistsong_title_text_view));

        tapRow(pick, R.id.pick_song_recycler_view, 0);
        // The first tap only selects and highlights the row; the screen stays open.
        assertEquals(Color.BLUE, SongListTest.background(row(pick, R.id.pick_song_recycler_view, 0)));
        assertFalse(pick.isFinishing());
        tapRow(pick, R.id.pick_song_recycler_view, 0);
        assertTrue(pick.isFinishing());
        // The new song is appended after the two existing ones, at index 2.
        assertEquals("City Rain", PlaylistLab.get(app).getAllPlaylists().get(0).getPlaylistSongs().get(2).getTitle());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(3, prefs.getInt("playlist1song_count", -1));
        // The stored value is the library index of City Rain, 1, in the third slot.
        assertEquals(1, prefs.getInt("playlist1song3", -1));
    }

    @Test
    public void headerOpensTheNamingScreen() {
        PickSongActivity pick = openPickSong();
        click(pick, R.id.song_playlist);
        openNext(pick, NamePlaylistActivity.class);
    }

    PickSongActivity openPickSong() {
        PlaylistSongListActivity roadTrip = openPlaylist(0);
        // On the playlist's song list this menu id opens the picker.
        shadowOf(roadTrip).clickMenuItem(R.id.menu_item_new_playlist);
        return openNext(roadTrip, PickSongActivity.class);
    }
}
