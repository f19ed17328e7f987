/*
 * Starts the launcher with an empty music library, then checks that the list has no rows and that
 * next and back leave the player stopped under its placeholder label.
 */
package com.vallarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class EmptyLibraryTest extends AppTest {

    /**
     * Empty on purpose, so that freshStart adds no songs and every list starts empty.
     */
    @Override
    void addSongs() {
    }

    @Test
    public void emptyLibraryShowsAnEmptyListAndNextAndBackDoNothing() {
        SongListActivity activity = launch();
        assertEquals("", rows(activity, R.id.song_recycler_view, R.id.list_item_song_title_text_view));
        click(activity, R.id.next);
        click(activity, R.id.back);
        assertFalse(SongListFragment.mp.isPlaying());
        // With no song to step to, the label keeps the text it shows when nothing plays.
        assertEquals("No Current Song", text(activity, R.id.song_name));
    }
}
