package com.vallarel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SongListTest extends AppTest {

    @Test
    public void listsEverySongOfTheLibraryByTitle() {
        SongListActivity activity = launch();
        assertEquals("Autumn Road, City Rain, Morning Light",
                rows(activity, R.id.song_recycler_view, R.id.list_item_song_title_text_view));
        assertEquals("No Current Song", text(activity, R.id.song_name));
    }
}
