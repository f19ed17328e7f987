package com.vallarel;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Creates a List of all songs found in the device's media store
 */
public class SongLab extends AppCompatActivity {

    //List of all songs
    static List<Song> mSongs;
    //Holds the database of all songs from the media store
    private Cursor songCursor;

    //Media player for songs
    static MediaPlayer mp = SongListFragment.mp;

    //Reference to the SongLab
    private static SongLab sSongLab;

    //Initializes a Playlist
    private Playlist allSongs = new Playlist();

    //Sets all songs to inactive
    public void setAllSongsInactive(List<Song> songs){
        // Clears the flag on every song so that exactly one can be marked active afterwards.
        for (Song s : songs){
            if (s.getActiveSong() == true){
                s.setActiveSong(false);
            }
        }
    }

    //Returns the currently active song, or null if no song is active
    public Song findCurrentSong(List<Song> songs){
        boolean currentPlaying = false;
        int i = 0;

        // i counts songs visited, including the match, so the active song is at i - 1. For
        // example, an active third song gives i = 3 and index 2.
        for (Song s :songs){
            i++;
            if (s.getActiveSong() == true){
                currentPlaying = true;
                break;
            }
        }
        if (currentPlaying){
            return songs.get(i-1);
        } else{
            return null;
        }
    }

    //Finds the song after the active one (wrapping around), marks it active and returns it
    public Song findNextSong(List<Song> songs){
        Song temp = null;
        int i = 0;
        for (Song s :songs){
            i++;
            if (s.getActiveSong() == true){
                s.setActiveSong(false);
                break;
            }
        }
        // After the loop, i is the active index plus one, so songs.get(i) is the next song. With 4
        // songs and index 3 active, i = 4 equals the size and playback wraps to index 0. With no
        // active song, i also reaches the size and the first song is chosen. An empty list returns
        // null.
        if (songs.size() > 0) {
            if (i == songs.size()) {
                temp = songs.get(0);
                temp.setActiveSong(true);
            }else{
                temp = songs.get(i);
                temp.setActiveSong(true);
            }
        }
        return temp;
    }

    //Finds the song before the active one (wrapping around), marks it active and returns it
    public Song findPreviousSong(List<Song> songs){
        Song temp = null;
        int i = 0;
        for (Song s :songs){
            i++;
            if (s.getActiveSong() == true){
                s.setActiveSong(false);
                // Undoing the last increment leaves i equal to the active index. Index 2 active
                // gives index 1, and index 0 active wraps to the last song. With no active song, i
                // stays at the size and the last song is chosen.
                i--;
                break;
            }
        }
        if (songs.size() > 0) {
            if (i == 0) {
                temp = songs.get(songs.size() - 1);
                temp.setActiveSong(true);
            }else{
                temp = songs.get(i - 1);
                temp.setActiveSong(true);
            }
        }
        return temp;
    }


    //Marks the first song with the given title active and returns its position in the list of all songs
    public int getSongPositionFromTitle(String title){
        // Other active flags are not cleared here. Without a match the loop runs to the end,
        // giving mSongs.size() - 1 with nothing marked. An empty list gives -1.
        int i = 0;
        for (Song s: mSongs){
            i++;
            if (s.getTitle().equals(title)) {
                s.setActiveSong(true);
                break;
            }
        }
        return i - 1;
    }

    //Returns the position of the current song from the list of songs given
    public int getCurrentSongPosition(List<Song> songs){
        boolean currentPlaying = false;
        // Starting at -1 and incrementing before the check yields the zero-based index of the
        // match.
        int i = -1;

        for (Song s :songs){
            i++;
            if (s.getActiveSong() == true){
                currentPlaying = true;
                break;
            }
        }
        if (currentPlaying){
            return i;
        }
        else {
            return -1;
        }
    }

    //Resets the media player and starts playing the given song, unless it cannot be read
    public void playSong(MediaPlayer mp, Song currentSong){
        String path = currentSong.getPath();
        // reset returns the player to the idle state, where setDataSource is allowed again.
        mp.reset();
        try {
            mp.setDataSource(path);
            mp.prepare();
        } catch (IOException e) {
            return;
        }
        mp.start();
    }

    //Returns the SongLab, creating it with the given context if it has not been initialized
    public static SongLab get(Context context){
        // The context is used only on the first call. Later calls return the existing instance
        // whatever context is passed.
        if (sSongLab == null){
            sSongLab = new SongLab(context);
        }
        return sSongLab;
    }

    public List<Song> getAllSongs(){
        return mSongs;
    }

    //Method used in the compare method to sort the songs
    public class ObjectComparator implements Comparator<Song> {
        @Override
        public int compare(Song p1, Song p2) {
            // String.compareTo is case-sensitive, so titles starting with capitals sort before
            // lowercase ones.
            return p1.getTitle().compareTo(p2.getTitle());
        }
    }

    //Passes the current context and obtains
    //a list of all the songs and alphabetizes them
    //Does not sort if the songs database is empty
    public SongLab(Context context){

        if (context != null) {
            ContentResolver musicResolver = context.getContentResolver();
            Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            if (context != null && musicUri != null) {
                // A null projection returns every column, including TITLE, ALBUM, DATA and
                // DURATION.
                songCursor = musicResolver.query(musicUri, null, null, null, null);
                loadSongs(songCursor);
            }

            //Sorts the songs alphabetically
            ObjectComparator comparator = new ObjectComparator();
            // loadSongs assigns mSongs only when the cursor has at least one row.
            if (mSongs != null) {
                Collections.sort(mSongs, comparator);
            }
            //Creates an empty list when no songs were loaded
            else {
                mSongs = new ArrayList<Song>();
            }
        }
    }

    //Alters the member variables mSongs so that it stores the album, title, song path, and duration of each song
    public void loadSongs(Cursor songCursor) {
        if (songCursor != null && songCursor.moveToFirst()) {
            int  songTitleColumn = songCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int albumTitleColumn = songCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            int songPathColumn = songCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int songDurationColumn = songCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            // Replaces the static list, so songs from any earlier load are dropped.
            mSongs = new ArrayList<Song>();

            do {
                String songTitle = songCursor.getString(songTitleColumn);
                String path = songCursor.getString(songPathColumn);
                String albumTitle = songCursor.getString(albumTitleColumn);
                // MediaStore reports DURATION in milliseconds.
                long songDuration = songCursor.getLong(songDurationColumn);

                Song song = new Song();
                song.setDuration(songDuration);
                song.setPath(path);
                song.setTitle(songTitle);
                song.setAlbum(albumTitle);

                mSongs.add(song);
            } while (songCursor.moveToNext());
            songCursor.close();
        } else if (songCursor != null) {
            songCursor.close();
        }
    }

    //Retrieves a certain song
    public Song getSong(UUID id) {
        // Linear search. Returns null when no song has the ID.
        for (Song song : mSongs) {
            if (song.getId().equals(id)){
                return song;
            }
        }
        return null;
    }

    //Sets a new name
    public void renameSong(Song song, String newName) {
        song.setTitle(newName);
    }

}
