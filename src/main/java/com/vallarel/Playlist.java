/*
 * Holds one playlist in memory: its name, a random UUID fixed at construction, an ordered song
 * list, an active flag, an index and a view reference. Getters return the stored objects
 * themselves, so changes made through them change this playlist.
 */
package com.vallarel;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Playlist {

    private List<Song> mSongs;
    private String mPlaylistName;
    private UUID mId;
    private boolean mActivePlaylist;
    /**
     * transient, so serializers that honor the keyword skip the view.
     */
    private transient View mView;
    private int playlistIndex;

    public Playlist(){

        mActivePlaylist = false;
        mPlaylistName = "";
        mSongs = new ArrayList<Song>();
        // Starts at 1. PlaylistLab.addPlaylist raises it to one above the last stored playlist's
        // index.
        playlistIndex = 1;
        mId = UUID.randomUUID();
    }

    public void setActivePlaylist(boolean activePlaylist) {
        mActivePlaylist = activePlaylist;
    }

    public boolean getActivePlaylist(){
        return mActivePlaylist;
    }

    /**
     * @return the view bound to this playlist
     */
    public View getView() {
        return mView;
    }

    public void setIndex(int i){
        playlistIndex = i;
    }

    public int getIndex(){
        return playlistIndex;
    }

    public void setView(View view) {
        mView = view;
    }

    /**
     * Returns the live list, so callers that add to it change this playlist.
     */
    public List<Song> getPlaylistSongs(){
        return mSongs;
    }

    public void setPlaylistSongs(List<Song> songs){
        mSongs = songs;
    }

    public UUID getId() {
        return mId;
    }

    public String getPlaylist() {
        return mPlaylistName;
    }

    public void setPlaylist(String playlistName){
        mPlaylistName = playlistName;
    }
}
