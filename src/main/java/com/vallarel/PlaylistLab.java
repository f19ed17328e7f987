/*
 * Keeps the playlists in a process-wide singleton and answers which songs can still join a
 * playlist, which playlist is active, and what the next, current or previous song is. get builds
 * the instance once, and the constructor starts it with an empty list sorted by name. The
 * song-navigation methods use the active playlist's songs, or all songs from SongLab when no
 * playlist is active, and hand them to SongLab. The next and previous methods also start playback
 * on the MediaPlayer passed in. Each navigation call overwrites mActivePlaylist and mActiveSongs.
 */
package com.vallarel;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class PlaylistLab extends AppCompatActivity {
    private static PlaylistLab sPlaylistLab;
    private List<Playlist> mPlaylists;
    private List<Song> mSongs;
    static MediaPlayer mp = SongListFragment.mp;
    private Playlist mPlaylist;
    private List<Song> mPlaylistSongs;
    private Playlist mActivePlaylist;
    private List<Song> mActiveSongs;

    public PlaylistLab(Context context){
        loadPlaylists();
        ObjectComparator comparator = new ObjectComparator();
        Collections.sort(mPlaylists, comparator);
    }

    /**
     * The context is only used on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static PlaylistLab get(Context context){
        if(sPlaylistLab == null){
            sPlaylistLab = new PlaylistLab(context);
        }

        return sPlaylistLab;
    }

    /**
     * Replaces the list with a new empty one, dropping every playlist held before.
     */
    public void loadPlaylists(){
        mPlaylists = new ArrayList<Playlist>();
    }

    /**
     * Keeps all songs in SongLab order, minus those the playlist already contains, matched with
     * equals. All songs [a, b, c] with playlist [b] give [a, c].
     */
    public List<Song> avaiableSongsToAdd(Playlist playlist){
        SongLab songLab = SongLab.get(PlaylistLab.this);
        mSongs = songLab.getAllSongs();
        List<Song> availableSongs = new ArrayList<Song>();
        List<Song> playlistSongs = playlist.getPlaylistSongs();
        for(Song song: mSongs){
            if(!playlistSongs.contains(song)){
                availableSongs.add(song);
            }
        }
        return availableSongs;
    }

    /**
     * The new index is one above the last element's index. If the last playlist has index 4 the
     * new one gets 5, and the first playlist added keeps 1 from its constructor.
     */
    public void addPlaylist(Playlist playlist){
        if(mPlaylists.size()>0) {
            mPlaylist = mPlaylists.get(mPlaylists.size() - 1);
            playlist.setIndex(mPlaylist.getIndex() + 1); //Sets unique index to new playlist
        }
        mPlaylists.add(playlist);
    }

    public List<Playlist> getAllPlaylists(){
        return mPlaylists;
    }

    /**
     * Linear search by UUID; returns null when no playlist has the id.
     */
    public Playlist getPlaylist(UUID id){

        for(Playlist playlist: mPlaylists){
            if(playlist.getId().equals(id)){
                return playlist;
            }
        }
        return null;
    }

    /**
     * Returns the first playlist flagged active in the given list, or null when none is.
     */
    public Playlist getActivePlaylist(List<Playlist> playlists){

        for(Playlist playlist: playlists){
            if(playlist.getActivePlaylist())
                return playlist;
        }
        return null;
    }

    /**
     * The songs of any active playlist are first marked inactive through SongLab, then every
     * playlist's flag is cleared.
     */
    public void setAllPlaylistInactive(){
        for(Playlist playlist: mPlaylists){
            if(playlist.getActivePlaylist()){//Sets all songs of the active playlist to inactive
                SongLab.get(PlaylistLab.this).setAllSongsInactive(playlist.getPlaylistSongs());
            }
            playlist.setActivePlaylist(false);
        }
    }

    /**
     * Plays the chosen song on mp as well as returning it.
     */
    public Song getNextSong(MediaPlayer mp){

        SongLab songLab = SongLab.get(PlaylistLab.this);
        Song nextSong = null;
        if(songLab != null){
            mActivePlaylist = getActivePlaylist(mPlaylists);
            mActiveSongs = null;
            if(mActivePlaylist==null){//This is for the default playlist of all songs
                mActiveSongs = songLab.getAllSongs();
            }else{
                mActiveSongs = mActivePlaylist.getPlaylistSongs();
            }
            nextSong = songLab.findNextSong(mActiveSongs);
            songLab.playSong(mp, nextSong);
        }

        return nextSong;
    }

    public Song getCurrentSong(){

        SongLab songLab = SongLab.get(PlaylistLab.this);
        Song currentSong = null;
        if(songLab != null){
            mActivePlaylist = getActivePlaylist(mPlaylists);
            mActiveSongs = null;
            if(mActivePlaylist==null){//This is for the default playlist of all songs
                mActiveSongs = songLab.getAllSongs();
            }else{
                mActiveSongs = mActivePlaylist.getPlaylistSongs();
            }
            // The current song is only looked up when a song list was found.
            if(mActiveSongs != null) {
                currentSong = songLab.findCurrentSong(mActiveSongs);
            }
        }

        return currentSong;
    }

    public Song getPreviousSong(MediaPlayer mp){

        SongLab songLab = SongLab.get(PlaylistLab.this);
        Song previousSong = null;
        if(songLab != null){
            mActivePlaylist = getActivePlaylist(mPlaylists);
            mActiveSongs = null;
            if(mActivePlaylist==null){//This is for the default playlist of all songs
                mActiveSongs = songLab.getAllSongs();
            }else{
                mActiveSongs = mActivePlaylist.getPlaylistSongs();
            }
            previousSong = songLab.findPreviousSong(mActiveSongs);
            songLab.playSong(mp, previousSong);
        }

        return previousSong;
    }

    /**
     * Returns a 0-based position: for [A, B, C] and B the count stops at 2 and the decrement gives
     * 1. An id not in the list gives size minus one, the same as the last playlist.
     */
    public int getPlaylistPositon(Playlist playlist){

        int playlistPosition = 0;
        for(Playlist playlist1: mPlaylists){
            playlistPosition++;
            if(playlist1.getId().equals(playlist.getId())){
                break;
            }
        }
        playlistPosition--;
        return playlistPosition;
    }

    /**
     * Same search as getActivePlaylist: the first active playlist in the given list, or null.
     */
    public Playlist findActivePlaylist(List<Playlist> playlists){

        for(Playlist playlist: playlists){
            if(playlist.getActivePlaylist())
                return playlist;
        }
        return null;
    }

    public class ObjectComparator implements Comparator<Playlist> {
        @Override
        public int compare(Playlist o1, Playlist o2) {
            // Uses String.compareTo, which is case-sensitive, so uppercase names sort before
            // lowercase ones.
            return o1.getPlaylist().compareTo(o2.getPlaylist());
        }
    }
}
