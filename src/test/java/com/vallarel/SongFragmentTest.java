/*
 * Hosts SongFragment for the library's second song, City Rain, in a bare FragmentActivity. It
 * checks both directions of the title field: the field shows the stored title, and typing into it
 * renames the song in SongLab at once.
 */
package com.vallarel;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SongFragmentTest extends AppTest {

    @Test
    public void showsTheSongsTitleAndTypingRenamesIt() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Song song = SongLab.get(host).getAllSongs().get(1);
        // commitNow attaches the fragment synchronously, so its views exist for the lookup below.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SongFragment.newInstance(song.getId())).commitNow();
        EditText title = host.findViewById(R.id.song_title);
        assertEquals("City Rain", title.getText().toString());
        title.setText("Summer Rain");
        assertEquals("Summer Rain", SongLab.get(host).getSong(song.getId()).getTitle());
    }
}
