/*
 * Covers the playlist list screen with the three stored playlists. It is reached from the
 * launcher's button. The tests check how the stored playlists and their songs are read, rereading
 * after a simulated process restart, adding a playlist, long-press delete with renumbering of the
 * stored slots, and navigation out of the screen.
 */
package com.vallarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class PlaylistListTest extends AppTest {

    //From the launcher's Playlists button
    PlaylistListActivity openPlaylists() {
        SongListActivity songs = launch();
        click(songs, R.id.song_playlist);
        return openNext(songs, PlaylistListActivity.class);
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * The same menu item shows an add or a delete icon; this reads which drawable resource it was
     * made from.
     */
    static int menuIcon(android.app.Activity activity) {
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_item_new_playlist);
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    @Test
    public void showsTheStoredPlaylistsWithTheirSongs() {
        storePlaylists(prefs());
        // a song since removed from the device
        prefs().edit().putInt("playlist2song_count", 2).putInt("playlist2song2", 7).commit();
        PlaylistListActivity activity = openPlaylists();
        assertEquals("Road Trip, Calm, Gym",
                rows(activity, R.id.playlist_recycler_view, R.id.list_item_playlist_title_text_view));
        Playlist roadTrip = PlaylistLab.get(app).getAllPlaylists().get(0);
        assertEquals("Morning Light", roadTrip.getPlaylistSongs().get(0).getTitle());
        assertEquals("Autumn Road", roadTrip.getPlaylistSongs().get(1).getTitle());
        // Calm ends up with one song, so the out-of-range index adds nothing.
        assertEquals(1, PlaylistLab.get(app).getAllPlaylists().get(1).getPlaylistSongs().size());

        Intent intent = PlaylistListActivity.newIntent(app, roadTrip.getId());
        assertEquals(PlaylistListActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void theListIsReadAgainWhenRestoredAfterTheProcessWasRestarted() {
        storePlaylists(prefs());
        ActivityController<PlaylistListActivity> controller = Robolectric.buildActivity(PlaylistListActivity.class).setup();
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // Clearing the singleton stands in for a new process, so the restored screen has to read
        // the preferences again.
        ReflectionHelpers.setStaticField(PlaylistLab.class, "sPlaylistLab", null);
        PlaylistListActivity restored = Robolectric.buildActivity(PlaylistListActivity.class).setup(state).get();
        idle();
        assertEquals("Road Trip, Calm, Gym",
                rows(restored, R.id.playlist_recycler_view, R.id.list_item_playlist_title_text_view));
    }

    @Test
    public void plusAddsAPlaylistStoresTheCountAndOpensItsNamingScreen() {
        storePlaylists(prefs());
        PlaylistListActivity activity = openPlaylists();
        shadowOf(activity).clickMenuItem(R.id.menu_item_new_playlist);
        // Plus adds a fourth playlist and writes the new count at once.
        assertEquals(4, PlaylistLab.get(app).getAllPlaylists().size());
        assertEquals(4, prefs().getInt("playlist_count", 0));
        NamePlaylistActivity naming = openNext(activity, NamePlaylistActivity.class);
        // The new playlist has no name yet, so the naming field starts empty.
        assertEquals("", text(naming, R.id.playlist_title));
    }

    @Test
    public void longPressArmsDeleteAndTheMenuItemDeletesAndShiftsTheStoredSlots() {
        storePlaylists(prefs());
        PlaylistListActivity activity = openPlaylists();
        assertEquals(R.drawable.ic_menu_add, menuIcon(activity));
        longPress(row(activity, R.id.playlist_recycler_view, 0));
        // A long press turns the menu item into delete, and a second long press on the same row
        // turns it back.
        assertEquals(R.drawable.ic_menu_delete, menuIcon(activity));
        longPress(row(activity, R.id.playlist_recycler_view, 0));
        assertEquals(R.drawable.ic_menu_add, menuIcon(activity));
        // the finger lifting after a long press opens nothing
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Arms delete on Calm; the same menu item then removes it.
        row(activity, R.id.playlist_recycler_view, 1).performLongClick();
        shadowOf(activity).clickMenuItem(R.id.menu_item_new_playlist);
        idle();
        assertEquals("Road Trip, Gym", rows(activity, R.id.playlist_recycler_view, R.id.list_item_playlist_title_text_view));
        assertEquals(R.drawable.ic_menu_add, menuIcon(activity));
        SharedPreferences prefs = prefs();
        // The slots close up: Gym moves from playlist3 to playlist2 with its song count, Calm's
        // old song key is removed, and nothing remains at playlist3.
        assertEquals(2, prefs.getInt("playlist_count", 0));
        assertEquals("Road Trip", prefs.getString("playlist1", null));
        assertEquals(2, prefs.getInt("playlist1song_count", -1));
        assertEquals("Gym", prefs.getString("playlist2", null));
        assertEquals(0, prefs.getInt("playlist2song_count", -1));
        assertFalse(prefs.contains("playlist2song1"));
        assertFalse(prefs.contains("playlist3"));
    }

    @Test
    public void tappingAPlaylistOpensItsSongsAndSongsAndUpGoBack() {
        storePlaylists(prefs());
        PlaylistListActivity activity = openPlaylists();
        tapRow(activity, R.id.playlist_recycler_view, 1);
        PlaylistSongListActivity songs = openNext(activity, PlaylistSongListActivity.class);
        assertEquals("City Rain", rows(songs, R.id.playlistsong_recycler_view, R.id.list_item_playlistsong_title_text_view));

        // Up finishes this screen instead of starting another.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        activity = openPlaylists();
        // The song-list button also finishes the screen, going back to the launcher beneath it.
        click(activity, R.id.song_list);
        assertTrue(activity.isFinishing());
    }
}
