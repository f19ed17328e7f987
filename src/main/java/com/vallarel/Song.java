package com.vallarel;

import android.view.View;

import java.util.UUID;

/**
 * Creates a Song object with a path, duration, album, title, whether it is the active song, and a current ID
 * Has setters and getters for each of these fields
 */
public class Song {

    //Song object information
    private long mDuration;
    private String mSongPath;
    private String mAlbum;
    private String mTitle;
    /**
     * SongLab's navigation helpers treat the first song with this flag set as the current one.
     */
    private boolean mActiveSong = false;
    /**
     * Assigned once in the constructor and has no setter, so it still identifies the song after a
     * rename.
     */
    private UUID mId;
    private View mView;

    //Initializes a song with a new Id
    public Song() {
        // Random, so two Songs built from the same file still get distinct IDs.
        mId = UUID.randomUUID();
    }

    //Sets the duration of the song
    public void setDuration(long duration) {
        mDuration = duration;
    }

    //Gets the songs duration
    public long getDuration() {
        return mDuration;
    }

    //Sets whether or not the song is active
    public void setActiveSong(boolean b) {
        mActiveSong = b;
    }

    //Returns whether or not the song is active
    public boolean getActiveSong() {
        return mActiveSong;
    }

    //Sets the album
    public void setAlbum(String album) {
        mAlbum = album;
    }

    //Returns the album
    public String getAlbum() {
        return mAlbum;
    }

    //Returns the current view
    public View getView() {
        return mView;
    }

    //Sets the current view
    public void setView(View view){
        mView = view;
    }

    //Returns the path for the song
    public String getPath() {
        return mSongPath;
    }

    //Sets the path for the song
    public void setPath(String path){
        mSongPath = path;
    }

    //Returns the songs ID number
    public UUID getId() {
        return mId;
    }

    //Returns the songs title
    public String getTitle() {
        return mTitle;
    }

    //Sets the title of the song
    public void setTitle(String title) {
        mTitle = title;
    }
}
