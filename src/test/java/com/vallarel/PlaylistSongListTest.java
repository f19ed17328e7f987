/*
 * Drives the screen that lists one stored playlist's songs, against the shared static player.
 * Tapping a row plays the song, makes the playlist active and opens the visualizer. Next and back
 * wrap inside the playlist and a finished song moves on. The tests also cover the label's target,
 * an empty playlist, long-press deletion and its stored slots, and the menu's three destinations.
 */
package com.vallarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PlaylistSongListTest extends AppTest {

    /**
     * The player is static and shared, so its state carries between screens in one test.
     */
    static final MediaPlayer mp = SongListFragment.mp;

    @Test
    public void tappingASongPlaysItAndMakesThePlaylistActive() {
        PlaylistSongListActivity activity = openPlaylist(0);
        assertEquals("Road Trip", text(activity, R.id.song_playlist));
        assertEquals("Morning Light, Autumn Road",
                rows(activity, R.id.playlistsong_recycler_view, R.id.list_item_playlistsong_title_text_view));

        // Row 1 is Autumn Road, 4 s long.
        tapRow(activity, R.id.playlistsong_recycler_view, 1);
        assertTrue(mp.isPlaying());
        assertEquals(4000, mp.getDuration());
        assertTrue(PlaylistLab.get(app).getAllPlaylists().get(0).getActivePlaylist());
        assertEquals(Color.BLUE, SongListTest.background(row(activity, R.id.playlistsong_recycler_view, 1)));
        // The tap also starts the visualizer; opening it shows the same playlist-prefixed label.
        openNext(activity, VisualizerActivity.class);
        assertEquals("Road Trip: Autumn Road", text(open(VisualizerActivity.class, null), R.id.song_name));
    }

    @Test
    public void controlsStepAndWrapInsideThePlaylist() {
        PlaylistSongListActivity activity = openPlaylist(0);
        tapRow(activity, R.id.playlistsong_recycler_view, 1);
        // Right after the start, the time view shows the full 4 s length.
        assertEquals("00:04", text(activity, R.id.time_view));

        // Next from the playlist's last song wraps to its first.
        click(activity, R.id.next);
        assertEquals("Road Trip: Morning Light", text(activity, R.id.song_name));
        click(activity, R.id.back);
        // The first back goes to Autumn Road, and the second wraps to Morning Light.
        click(activity, R.id.back);
        assertEquals("Road Trip: Morning Light", text(activity, R.id.song_name));
        // 3500 ms passes the end of the 3 s Morning Light, so completion starts the next song.
        play(3500);
        assertEquals("Road Trip: Autumn Road", text(activity, R.id.song_name));
        assertTrue(mp.isPlaying());

        click(activity, R.id.play);
        assertFalse(mp.isPlaying());
        assertEquals("Play", text(activity, R.id.play));
        click(activity, R.id.play);
        dragSeekBarToMiddle(activity);
        assertEquals(2000, mp.getCurrentPosition(), 100);
        // This view shows the position after the seek, 2 s.
        assertEquals("00:02", text(activity, R.id.time_duration));
    }

    @Test
    public void backFromTheVisualizerNextContinuesFromItsSong() {
        openPlaylist(0);
        // A controller of its own, so that pause and resume can be driven by hand around the visit
        // to the visualizer.
        ActivityController<PlaylistSongListActivity> controller = Robolectric.buildActivity(PlaylistSongListActivity.class,
                PlaylistSongListActivity.newIntent(app, PlaylistLab.get(app).getAllPlaylists().get(0).getId())).setup();
        PlaylistSongListActivity activity = controller.get();
        tapRow(activity, R.id.playlistsong_recycler_view, 0);
        // Paused as the visualizer comes to the front.
        controller.pause();
        VisualizerActivity visualizer = openNext(activity, VisualizerActivity.class);
        click(visualizer, R.id.next);
        assertEquals("Road Trip: Autumn Road", text(visualizer, R.id.song_name));

        // After resume, next steps on from Autumn Road, the song the visualizer moved to, and
        // wraps to Morning Light.
        controller.resume();
        idle();
        click(activity, R.id.next);
        assertEquals("Road Trip: Morning Light", text(activity, R.id.song_name));

        // leaving the screen stops its tick
        PlaylistSongListFragment fragment = (PlaylistSongListFragment) fragment(activity);
        controller.pause().stop().destroy();
        // Destroying the screen must leave no tick posted on its handler.
        assertFalse(fragment.handler.hasCallbacks(fragment.runnable));
    }

    @Test
    public void songLabelGoesToTheActiveListOrToAllSongs() {
        PlaylistSongListActivity calm = openPlaylist(1);
        // Calm is not active and nothing plays, so the label sends the placeholder text.
        click(calm, R.id.song_name);
        assertEquals("No Current Song", shadowOf(calm).getNextStartedActivity().getStringExtra(
                "com.example.alexsample.musicplayer.playlist_id"));

        Playlist roadTrip = PlaylistLab.get(app).getAllPlaylists().get(0);
        roadTrip.setActivePlaylist(true);
        // Reopened so the screen reads the newly active Road Trip.
        calm = open(PlaylistSongListActivity.class, PlaylistSongListActivity.newIntent(app, PlaylistLab.get(app).getAllPlaylists().get(1).getId()));
        click(calm, R.id.song_name);
        // With an active playlist, the label sends that playlist's id under this screen's own key.
        assertEquals(roadTrip.getId(), shadowOf(calm).getNextStartedActivity()
                .getSerializableExtra("com.vallarel.playlistsong.playlist_id"));
    }

    @Test
    public void anEmptyPlaylistPlaysNothing() {
        // Gym has no songs, so next and back have nothing to play.
        PlaylistSongListActivity gym = openPlaylist(2);
        click(gym, R.id.next);
        click(gym, R.id.back);
        assertFalse(mp.isPlaying());
        assertEquals("No Current Song", text(gym, R.id.song_name));
    }

    @Test
    public void longPressArmsDeleteAndTheMenuItemRemovesTheSongAndItsStoredSlot() {
        PlaylistSongListActivity activity = openPlaylist(0);
        // A long press arms delete on Morning Light without playing it.
        longPress(row(activity, R.id.playlistsong_recycler_view, 0));
        assertEquals(R.drawable.ic_menu_delete, PlaylistListTest.menuIcon(activity));
        // the long press plays nothing
        assertFalse(mp.isPlaying());
        shadowOf(activity).clickMenuItem(R.id.menu_item_new_playlist);
        idle();
        assertEquals("Autumn Road", rows(activity, R.id.playlistsong_recycler_view, R.id.list_item_playlistsong_title_text_view));
        assertEquals(R.drawable.ic_menu_add, PlaylistListTest.menuIcon(activity));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(1, prefs.getInt("playlist1song_count", -1));
        // Autumn Road's library index, 0, moves down into the first slot, and the second slot is
        // removed.
        assertEquals(0, prefs.getInt("playlist1song1", -1));
        assertFalse(prefs.contains("playlist1song2"));
    }

    @Test
    public void afterDeletingTheLastRowTheOthersStillPlay() {
        PlaylistSongListActivity activity = openPlaylist(0);
        // Deletes Autumn Road, the last row, so the list shrinks to Morning Light alone.
        longPress(row(activity, R.id.playlistsong_recycler_view, 1));
        shadowOf(activity).clickMenuItem(R.id.menu_item_new_playlist);
        idle();
        tapRow(activity, R.id.playlistsong_recycler_view, 0);
        assertTrue(mp.isPlaying());
        // The remaining row still plays its own song, 3 s long.
        assertEquals(3000, mp.getDuration());
    }

    @Test
    public void menuOpensPickSongEqualizerAndVisualizer() {
        PlaylistSongListActivity activity = openPlaylist(0);
        // Here this menu id opens the song picker.
        shadowOf(activity).clickMenuItem(R.id.menu_item_new_playlist);
        openNext(activity, PickSongActivity.class);
        shadowOf(activity).clickMenuItem(R.id.menu_item_equalizer_playlist);
        openNext(activity, EqualizerActivity.class);
        shadowOf(activity).clickMenuItem(R.id.menu_item_visuaizer);
        openNext(activity, VisualizerActivity.class);
    }
}
