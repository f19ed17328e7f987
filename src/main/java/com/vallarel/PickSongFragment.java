/*
 * Shows the songs that are not yet in one playlist, chosen by the UUID in the fragment arguments,
 * as a list in which a first tap highlights a row and a second tap on that same row appends the
 * song to the playlist. On that second tap it also writes the choice to default SharedPreferences
 * and finishes the host activity. onCreate looks the playlist up in the PlaylistLab singleton, and
 * onCreateView builds the list, an ad banner and a button that opens NamePlaylistActivity.
 * Selection state in fragment fields (selectedPosition, lastView, count) is shared between the
 * holder's click handler and the adapter's bind step, which recolors rows through onClickView and
 * unClickView.
 */
package com.vallarel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class PickSongFragment extends Fragment{

    private static final String ARG_PLAYLIST_ID = "playlist_id";
    private RecyclerView mPlaylistSongRecyclerView;
    private SongAdapter mAdapter;
    private List<Song> mSongs;
    private Playlist mPlaylist;
    private Button mPlaylistNameButton;
    private List<Song> playlistSongs;
    List<Playlist> mPlaylists;
    /**
     * Adapter position of the last tapped row; -1 means no row has been tapped yet.
     */
    int selectedPosition = -1;
    /**
     * Number of taps so far; onClick only unhighlights lastView once this is above zero, when
     * lastView has been set.
     */
    int count = 0;
    View lastView;
    TextView songTitle;
    AdView mAdview;
    static MediaPlayer mp = new MediaPlayer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        mSongs = SongLab.get(getActivity()).getAllSongs();
        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");
        mPlaylists = PlaylistLab.get(getActivity()).getAllPlaylists();
        //Getting the playlist UUID
        UUID playlistId = (UUID)getArguments().getSerializable(ARG_PLAYLIST_ID);
        // mPlaylist is null when no playlist in the lab has this id, and later calls such as
        // getPlaylist() on it assume it is not.
        mPlaylist = PlaylistLab.get(getActivity()).getPlaylist(playlistId);
    }

    /**
     * Callers should create the fragment here so that onCreate finds the playlist UUID under
     * ARG_PLAYLIST_ID.
     */
    public static PickSongFragment newInstance(UUID playlistId){

        Bundle args = new Bundle();
        args.putSerializable(ARG_PLAYLIST_ID, playlistId);
        PickSongFragment fragment = new PickSongFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_pick_song, parent, false);

        mPlaylistSongRecyclerView = (RecyclerView) v.findViewById(R.id.pick_song_recycler_view);
        mPlaylistSongRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPlaylistSongRecyclerView.setBackgroundColor(Color.WHITE);
        // An alpha of 127 out of 255 makes the white background about half transparent.
        mPlaylistSongRecyclerView.getBackground().setAlpha(127);
        // Must follow the setup above, because updateUI attaches the adapter to
        // mPlaylistSongRecyclerView.
        updateUI();

        mAdview = (AdView) v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdview.loadAd(adRequest);

        mPlaylistNameButton = (Button) v.findViewById(R.id.song_playlist);
        mPlaylistNameButton.setText("Add a song to " + mPlaylist.getPlaylist());
        mPlaylistNameButton.setBackgroundColor(Color.BLUE);
        mPlaylistNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = NamePlaylistActivity.newIntent(getActivity(),mPlaylist.getId());
                startActivity(intent);
            }
        });

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();

        updateUI();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the playlist name each time the fragment becomes visible again, not only at
        // view creation.
        mPlaylistNameButton.setText("Add a song to " + mPlaylist.getPlaylist());
        updateUI();
    }

    //Will update the UI to display the songs that can still be added to the playlist
    private void updateUI(){

        List<Song> songs = PlaylistLab.get(getActivity()).avaiableSongsToAdd(mPlaylist);

        // The first call builds the adapter from the computed list. Later calls only rebind the
        // row at selectedPosition, and the adapter keeps the list it was built with.
        if(mAdapter == null) {
            mAdapter = new SongAdapter(songs);
            mPlaylistSongRecyclerView.setAdapter(mAdapter);
        }else{
            mAdapter.notifyItemChanged(selectedPosition);
        }
    }

    /**
     * Restores the unselected look. A null view is ignored, which is the case before any row has
     * been tapped.
     */
    public void unClickView(View view){

        if(view != null) {
            view.setBackgroundColor(Color.WHITE);
            view.getBackground().setAlpha(127);
            songTitle = (TextView) view.findViewById(R.id.list_item_playlistsong_title_text_view);
            // songTitle is a shared field, overwritten by every call to this method and to
            // onClickView.
            songTitle.setTypeface(null, Typeface.NORMAL);
            songTitle.setTextColor(Color.BLACK);
        }
    }

    /**
     * Applies the selected look (blue row, bold white title). A null view is ignored.
     */
    public void onClickView(View view){

        if(view != null) {
            view.setBackgroundColor(Color.BLUE);
            songTitle = (TextView) view.findViewById(R.id.list_item_playlistsong_title_text_view);
            songTitle.setTypeface(null, Typeface.BOLD);
            songTitle.setTextColor(Color.WHITE);
        }
    }

    //Using RecyclerViews
    private class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView mTitleTextView;
        private Song mSong;

        public SongHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            mTitleTextView = (TextView) itemView.findViewById(R.id.list_item_playlistsong_title_text_view);
        }

        public void bindSong(Song s) {
            mSong = s;
            mTitleTextView.setText(mSong.getTitle());
        }

        //Highlights the song on click; a second click on the same song adds it to the playlist
        @Override
        public void onClick(View v) {
            // The tapped row is highlighted before the previous one is cleared. When the same row
            // is tapped twice, lastView is v, so this highlight is undone again.
            onClickView(v);
            if(count>0){
                unClickView(lastView);
            }

            // A second tap on the row that is already selected adds the song; a tap on any other
            // row only moves the selection.
            if(selectedPosition == getAdapterPosition()){
                PlaylistLab playlistLab = PlaylistLab.get(getActivity());
                mPlaylists = playlistLab.getAllPlaylists();
                // Counts from 1. With playlists [A, B, C] and mPlaylist B the loop stops at 2, and
                // with no match it ends at the list size. PlaylistLab.getPlaylistPositon gives a
                // value one lower for the same playlist.
                int playlistPosition = 0;
                for(Playlist playlist: mPlaylists){
                    playlistPosition++;
                    if(playlist.getId().equals(mPlaylist.getId())){
                        break;
                    }
                }
                // getPlaylistSongs returns the playlist's own list, so add changes the playlist
                // directly, and setPlaylistSongs stores the same reference again.
                playlistSongs = mPlaylist.getPlaylistSongs();
                playlistSongs.add(mSong);
                mPlaylist.setPlaylistSongs(playlistSongs);

                int songPosition = 0;
                SongLab songLab = SongLab.get(getActivity());
                mSongs = songLab.getAllSongs();

                // songPosition ends as the 0-based index of mSong in all songs, matched with
                // equals. For [x, y, z] with mSong y it is 1, and with no match it equals the list
                // size.
                Iterator<Song> iterator = mSongs.iterator();
                while(iterator.hasNext() && !(iterator.next().equals(mSong))) {
                    songPosition++;
                }
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // The song number is the list size after the add. For playlist 2 now holding 3
                // songs, "playlist2song3" gets songPosition and "playlist2song_count" gets 3.
                // apply() writes asynchronously.
                editor.putInt("playlist" + playlistPosition + "song" + playlistSongs.size(), songPosition);
                editor.putInt("playlist" + playlistPosition + "song_count", playlistSongs.size());
                editor.apply();

                getActivity().finish();
            }
            // These run after either branch and record this tap as the current selection.
            lastView = v;
            count++;
            selectedPosition = getAdapterPosition();
        }
    }

    /**
     * Holds the list given at construction; updateUI never replaces it.
     */
    private class SongAdapter extends RecyclerView.Adapter<SongHolder>{

        private List<Song> mSongs;

        public SongAdapter(List<Song> songs) {
            mSongs = songs;
        }

        @Override
        public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.list_item_playlistsong, parent, false);
            return new SongHolder(view);
        }

        @Override
        public void onBindViewHolder(SongHolder holder, int position) {

            Song song = mSongs.get(position);
            // Holders are recycled, so every bind sets the look from selectedPosition and the
            // highlight follows the position, not the reused view.
            if(selectedPosition==position){
                onClickView(holder.itemView);
            }else{
                unClickView(holder.itemView);
            }

            // Stores the row view on the Song object.
            song.setView(holder.itemView);
            holder.bindSong(song);
        }

        @Override
        public int getItemCount() {
            return mSongs.size();
        }
    }
}
