/*
 * Shows the user's playlists in a RecyclerView list, with an ad banner and a button that finishes
 * the host activity. On create, playlists are rebuilt into the shared PlaylistLab from default
 * SharedPreferences under the keys "playlist_count", "playlistN", "playlistNsong_count" and
 * "playlistNsongM", where N and M count from 1 and each song value indexes SongLab's song list. A
 * tap opens a playlist's songs, and a long press highlights a row and toggles the menu item
 * between add and delete. The menu item then either removes the highlighted playlist and shifts
 * later stored slots down, or creates a playlist and opens the naming screen. selectedPosition,
 * lastView and delete are shared by the holders, the adapter and the menu handler.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PlaylistListFragment extends Fragment {

    private RecyclerView mPlaylistRecyclerView;
    private PlaylistAdapter mAdapter;
    List<Song> allSongs;
    List<Playlist> mPlaylists;

    MenuItem addDelete;

    private Button mSongButton;

    private TextView songTitle;

    private PlaylistLab mPlaylistLab;

    AdView mAdview;

    Playlist activePlaylist;

    /**
     * Adapter position of the highlighted row, where -1 means none. It is kept across restores and
     * also picks the playlist that delete mode removes.
     */
    int selectedPosition = -1;

    /**
     * Row view last highlighted, so the next tap or long press can clear its look first.
     */
    View lastView;

    /**
     * Copies the reference SongListFragment.mp holds when this class is initialised, so a later
     * reassignment there is not seen here.
     */
    static MediaPlayer mp = SongListFragment.mp;

    private static final String ARG_PLAYLIST_ID = "playlist_id";

    /**
     * Incremented on each row tap in PlaylistHolder.onClick.
     */
    int count = 0;

    /**
     * True while the menu item shows the delete icon. A long press toggles it, and a delete from
     * the menu clears it.
     */
    boolean delete = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // loadData replaces this with the shared instance from PlaylistLab.get.
        mPlaylistLab = new PlaylistLab(getActivity());

        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");

        // After a restore the highlighted row is recovered too. Preferences are read on every
        // create, since the lab is empty again when the process was restarted.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_position");
        }
        loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){

        super.onSaveInstanceState(outState);

        outState.putInt("selected_position",selectedPosition);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_playlist_list, parent, false);

        mPlaylistRecyclerView = (RecyclerView) view.findViewById(R.id.playlist_recycler_view);
        mPlaylistRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mPlaylistRecyclerView.setBackgroundColor(Color.WHITE);
        // An alpha of 127 out of 255 leaves the white background about half transparent.
        mPlaylistRecyclerView.getBackground().setAlpha(127);

        // The recycler view must be assigned before this call, since updateUI attaches the adapter
        // to it.
        updateUI();

        mAdview = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdview.loadAd(adRequest);

        mSongButton = (Button) view.findViewById(R.id.song_list);
        mSongButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The song-list button only finishes the host activity, so whatever
                        // started it shows again.
                        getActivity().finish();
                    }
                });

        return view;
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    private void loadData(){

        mPlaylistLab = PlaylistLab.get(getActivity());
        mPlaylists = mPlaylistLab.getAllPlaylists();
        allSongs = SongLab.get(getActivity()).getAllSongs();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // This local shadows the field count and holds the number of stored playlist slots.
        int count = prefs.getInt("playlist_count", 0);

        if(count == 0) mPlaylists = new ArrayList<>();

        else{
            // The rebuild runs only when the lab's size differs from the stored count. With an
            // empty lab and a count of 2, slots 1 and 2 are appended; with 3 in the lab and a
            // count of 3, nothing is re-added.
            if(count != mPlaylists.size()) {
                for (int i = 0; i < count; i++) {

                    List<Song> playlistSongs = new ArrayList<>();
                    // A missing song total reads as -1, so that slot gets no songs. A missing song
                    // index also reads as -1 and is skipped, as is one past the library's end.
                    int songCount = prefs.getInt("playlist" + (i + 1) + "song_count", -1);

                    for (int j = 0; j < songCount; j++) {
                        int songNum = prefs.getInt("playlist" + (i + 1) + "song" + (j + 1), -1);
                        if (songNum > -1 && songNum < allSongs.size()) {
                            playlistSongs.add(allSongs.get(songNum));
                        }
                    }

                    Playlist newPlaylist = new Playlist();
                    newPlaylist.setPlaylistSongs(playlistSongs);
                    newPlaylist.setPlaylist(prefs.getString("playlist" + (i + 1), ""));
                    PlaylistLab.get(getActivity()).addPlaylist(newPlaylist);
                }
            }
            // Points mPlaylists back at the lab's list after any additions.
            mPlaylists = mPlaylistLab.getAllPlaylists();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){

        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.fragment_song_playlist, menu);

        // Kept so that long press and delete can swap this item's icon.
        addDelete = menu.findItem(R.id.menu_item_new_playlist);
    }

    /**
     * Packs the playlist id into the arguments bundle under ARG_PLAYLIST_ID.
     */
    public static PlaylistListFragment newInstance(UUID playlistId){

        Bundle args = new Bundle();
        args.putSerializable(ARG_PLAYLIST_ID, playlistId);

        PlaylistListFragment fragment = new PlaylistListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        switch(item.getItemId()){

            case android.R.id.home:
                getActivity().finish();
                return super.onOptionsItemSelected(item);
            case R.id.menu_item_new_playlist:

                // Delete mode removes the playlist at selectedPosition, which must be a valid
                // index. Its stored slot is then erased and the preferences are compacted.
                if(delete){

                    Playlist mPlaylist = mPlaylists.get(selectedPosition);
                    mPlaylists.remove(mPlaylist);
                    mAdapter.notifyDataSetChanged();
                    delete = false;

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor editor = prefs.edit();

                    // Stored slots are 1-based, so selectedPosition 1 maps to slot 2.
                    int playlist = selectedPosition + 1;
                    int songCount = prefs.getInt("playlist" + playlist + "song_count", -1);
                    editor.remove("playlist" + playlist + "song_count");

                    editor.remove("playlist" + playlist);

                    // The song total was read from prefs before the removal above, and editor
                    // changes only take effect on apply(). So the loop still knows how many song
                    // keys to drop.
                    for (int j = 0; j < songCount; j++) {
                        editor.remove("playlist" + playlist + "song" + (j + 1));
                    }

                    int playlistCount = prefs.getInt("playlist_count", -1);

                    int thisPlaylist = selectedPosition + 1;

                    // Shift the stored data of every following playlist down by one slot
                    if(playlistCount != mPlaylists.size()) {
                        // Each pass moves slot i+1 into slot i. With 4 stored and slot 2 deleted,
                        // i runs 2 and 3, moving slot 3 to 2 and then slot 4 to 3. Reads go to
                        // prefs, which still hold the old values, so each source slot is read
                        // unchanged.
                        for (int i = thisPlaylist; i < (playlistCount); i++) {

                            // The deleted playlist is already gone from mPlaylists, so index i-1
                            // now holds the playlist that was in slot i+1. For example, i = 2
                            // gives index 1, formerly the third playlist.
                            Playlist movedPlaylist = mPlaylists.get(i - 1);
                            movedPlaylist.setIndex(movedPlaylist.getIndex() - 1);

                            int newSongCount = prefs.getInt("playlist" + (i + 1) + "song_count", -1);
                            editor.remove("playlist" + (i + 1) + "song_count");
                            editor.putInt("playlist" + i + "song_count", newSongCount);

                            for (int j = 0; j < newSongCount; j++) {
                                int nextSong = prefs.getInt("playlist" + (i + 1) + "song" + (j + 1), -1);
                                editor.remove("playlist" + (i + 1) + "song" + (j + 1));
                                editor.putInt("playlist" + (i) + "song" + (j + 1), nextSong);
                            }

                            String playlistName = prefs.getString("playlist" + (i + 1), "");
                            editor.remove("playlist" + (i + 1));
                            editor.putString("playlist" + i, playlistName);
                        }
                    }

                    // The new total is the list size after the removal.
                    editor.putInt("playlist_count", (mPlaylists.size()));
                    editor.apply();

                    // Leaving delete mode restores the add icon.
                    addDelete.setIcon(getResources().getDrawable(R.drawable.ic_menu_add));
                }
                else {

                    // Add mode creates a blank playlist in the lab and stores mPlaylists.size() as
                    // the count. It then opens the naming screen for the new playlist's id.
                    Playlist mPlaylist = new Playlist();
                    PlaylistLab.get(getActivity()).addPlaylist(mPlaylist);

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("playlist_count", (mPlaylists.size()));
                    editor.apply();

                    Intent intent = NamePlaylistActivity.newIntent(getActivity(), mPlaylist.getId());
                    startActivity(intent);

                }
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Refreshes rows after returning from the naming or song-list screens, where playlists may
        // have changed.
        updateUI();
    }

    private void updateUI() {

        PlaylistLab playlistLab = PlaylistLab.get(getActivity());
        mPlaylists = playlistLab.getAllPlaylists();
        // When the lab reports an active playlist, its position becomes the highlighted row,
        // replacing any restored selectedPosition.
        activePlaylist = playlistLab.getActivePlaylist(mPlaylists);

        if (activePlaylist != null)
            selectedPosition = playlistLab.getPlaylistPositon(activePlaylist);

        if (mAdapter == null) {
            // The adapter keeps the lab's list it was built with. Later calls redraw every row,
            // since playlists may have been added or renamed meanwhile.
            mAdapter = new PlaylistAdapter(mPlaylists);
            mPlaylistRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each row handles its own tap and long press, reading and writing the fragment's selection
     * state.
     */
    private class PlaylistHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView mTitleTextView;
        private Playlist mPlaylist;

        public PlaylistHolder(View itemView) {
            super(itemView);

            itemView.setLongClickable(true);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            mTitleTextView = (TextView) itemView.findViewById(R.id.list_item_playlist_title_text_view);
        }

        public void bindPlaylist(Playlist playlist) {
            mPlaylist = playlist;
            mTitleTextView.setText(mPlaylist.getPlaylist());
        }

        @Override
        public void onClick(View v) {

            // Clears the previous highlight before acting on this row.
            if(selectedPosition > -1){
                unClickView(lastView);
            }

            // In delete mode a tap moves the highlight and the delete target to this row instead
            // of opening the playlist.
            if(delete){
                onClickView(v);
            }

            else {

                Intent intent = PlaylistSongListActivity.newIntent(getActivity(), mPlaylist.getId());
                startActivity(intent);
            }

            // Recorded after the action, so the next delete or highlight uses this row.
            selectedPosition = getAdapterPosition();
            lastView = v;


            count++;
        }

        @Override
        public boolean onLongClick(View v){

            if(selectedPosition > -1){
                unClickView(lastView);
            }

            // A long press always highlights this row and then flips the mode. A second long press
            // keeps the highlight but leaves delete mode.
            onClickView(v);

            selectedPosition = this.getAdapterPosition();

            if(delete){
                addDelete.setIcon(getResources().getDrawable(R.drawable.ic_menu_add));
                delete = false;
            }
            else{
                addDelete.setIcon(getResources().getDrawable(R.drawable.ic_menu_delete));
                delete = true;
            }

            lastView = v;

            // Returning true consumes the long press, so no onClick follows when the finger lifts.
            return true;
        }
    }

    private class PlaylistAdapter extends RecyclerView.Adapter<PlaylistHolder> {

        /**
         * The list passed in is kept by reference, so changes to it show up on the next notify.
         */
        private List<Playlist> mPlaylists;

        public PlaylistAdapter(List<Playlist> playlists) {
            mPlaylists = playlists;
        }

        @Override
        public PlaylistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.list_item_playlist, parent, false);
            return new PlaylistHolder(view);
        }

        @Override
        public void onBindViewHolder(PlaylistHolder holder, int position) {

            Playlist mPlaylist = mPlaylists.get(position);

            // Recycled views lose their look, so each bind reapplies it. lastView is updated to
            // the selected row's current view.
            if(selectedPosition == position){
                onClickView(holder.itemView);
                lastView = holder.itemView;
            }
            else unClickView(holder.itemView);
            // Storing the row view on the playlist lets setAllUnClickView reach it later.
            mPlaylist.setView(holder.itemView);
            holder.bindPlaylist(mPlaylist);
        }

        @Override
        public int getItemCount() {
            return mPlaylists.size();
        }
    }

    /**
     * Restores a row's normal look with a half-transparent white background and a plain black
     * title. A null view, such as lastView before any selection, is ignored.
     */
    public void unClickView(View v){

        if(v != null){
            v.setBackgroundColor(Color.WHITE);
            v.getBackground().setAlpha(127);

            songTitle = v.findViewById(R.id.list_item_playlist_title_text_view);
            songTitle.setTypeface(null, Typeface.NORMAL);
            songTitle.setTextColor(Color.BLACK);
        }
    }

    /**
     * Highlights a row with a solid blue background and a bold white title. A null view is
     * ignored.
     */
    public void onClickView(View v){

        if(v != null){
            v.setBackgroundColor(Color.BLUE);

            songTitle = v.findViewById(R.id.list_item_playlist_title_text_view);
            songTitle.setTypeface(null, Typeface.BOLD);
            songTitle.setTextColor(Color.WHITE);
        }
    }

    /**
     * Clears the highlight on every playlist in the field list that has a stored row view.
     */
    public void setAllUnClickView(){
        for(Playlist mPlaylist: mPlaylists){
            if(mPlaylist.getView() != null){
                unClickView(mPlaylist.getView());
            }
        }
    }

    /**
     * Returns the first playlist whose getActivePlaylist is true, or null when none is.
     */
    public Playlist findActivePlaylist(List<Playlist> playlists){

        Playlist result = null;

        for(Playlist mPlaylist: playlists){
            if(mPlaylist.getActivePlaylist()){
                result = mPlaylist;
                break;
            }
        }

        return result;
    }
}
