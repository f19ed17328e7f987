/*
 * Exercises the stepping rules of SongLab and PlaylistLab. SongLab moves one active flag through a
 * list and wraps at both ends. PlaylistLab steps inside the active playlist, or through all songs
 * when no playlist is active, and loads the chosen song into the shared player.
 */
package com.vallarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LabRulesTest extends AppTest {

    /**
     * New Song objects, with no active flag set by this helper.
     */
    static List<Song> songs(int count) {
        List<Song> songs = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            songs.add(new Song());
        }
        return songs;
    }

    @Test
    public void songLabStepsThroughAListWithWrapAround() {
        // A null context is enough here because only list methods are called.
        SongLab lab = new SongLab(null);
        List<Song> list = songs(3);
        assertNull(lab.findCurrentSong(list));
        assertEquals(-1, lab.getCurrentSongPosition(list));
        // with no active song next starts at the first and previous at the last
        assertSame(list.get(0), lab.findNextSong(list));
        // Clears the flag that findNextSong set, so that previous also starts from no active song.
        lab.setAllSongsInactive(list);
        assertSame(list.get(2), lab.findPreviousSong(list));

        // findPreviousSong left index 2 active, so next wraps from 2 to 0; previous then wraps
        // from 0 back to 2, steps to 1, and next returns to 2.
        assertSame(list.get(0), lab.findNextSong(list));
        assertSame(list.get(0), lab.findCurrentSong(list));
        assertSame(list.get(2), lab.findPreviousSong(list));
        assertSame(list.get(1), lab.findPreviousSong(list));
        assertSame(list.get(2), lab.findNextSong(list));
        assertEquals(2, lab.getCurrentSongPosition(list));
        // An empty list has nothing to step to, so both directions return null.
        assertNull(lab.findNextSong(new ArrayList<Song>()));
        assertNull(lab.findPreviousSong(new ArrayList<Song>()));
    }

    @Test
    public void songLabFindsASongByTitle() {
        SongLab lab = SongLab.get(app);
        // Morning Light sorts third by title, at position 2, and the lookup also marks it active.
        assertEquals(2, lab.getSongPositionFromTitle("Morning Light"));
        assertTrue(lab.getAllSongs().get(2).getActiveSong());
    }

    @Test
    public void playlistLabStepsInsideTheActivePlaylistElseThroughAllSongs() {
        List<Song> all = SongLab.get(app).getAllSongs();
        PlaylistLab lab = PlaylistLab.get(app);
        Playlist playlist = new Playlist();
        playlist.setPlaylistSongs(new ArrayList<>(Arrays.asList(all.get(2), all.get(0))));
        lab.addPlaylist(new Playlist());
        lab.addPlaylist(playlist);
        // The index of the second playlist added is 2, while its list position is 1.
        assertEquals(2, playlist.getIndex());
        assertEquals(1, lab.getPlaylistPositon(playlist));

        all.get(1).setActiveSong(true);
        // No playlist is active, so next steps through all songs from City Rain to Morning Light
        // and loads it; its 3 s length shows in the player.
        assertSame(all.get(2), lab.getNextSong(SongListFragment.mp));
        assertEquals(3000, SongListFragment.mp.getDuration());

        lab.setAllPlaylistInactive();
        all.get(2).setActiveSong(true);
        playlist.setActivePlaylist(true);
        assertSame(all.get(2), lab.getCurrentSong());
        // Inside the active playlist [Morning Light, Autumn Road], next goes to Autumn Road, wraps
        // back to Morning Light, and previous wraps to Autumn Road, whose 4 s length the player
        // then reports.
        assertSame(all.get(0), lab.getNextSong(SongListFragment.mp));
        assertSame(all.get(2), lab.getNextSong(SongListFragment.mp));
        assertSame(all.get(0), lab.getPreviousSong(SongListFragment.mp));
        assertEquals(4000, SongListFragment.mp.getDuration());
        // Only library songs not already in the playlist are offered: City Rain.
        assertEquals(Arrays.asList(all.get(1)), lab.avaiableSongsToAdd(playlist));
    }
}
