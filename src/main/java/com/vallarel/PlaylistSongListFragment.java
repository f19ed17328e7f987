/*
 * Lists the songs of one playlist and drives the MediaPlayer shared with SongListFragment through
 * play/pause, next, back, a seek bar and two time labels. The playlist comes from the UUID that
 * newInstance puts in the arguments, and currentPosition holds the index of the highlighted,
 * playing row, saved across recreation. Tapping a row makes this playlist the active one and plays
 * that song; a long press arms a delete mode that the menu's add/delete item then applies to both
 * the list and the song slots kept in default SharedPreferences. While the player runs, playCycle
 * re-posts itself every second on handler to move the seek bar, and onDestroy removes the pending
 * tick.
 */
package com.vallarel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.List;
import java.util.UUID;

public class PlaylistSongListFragment extends Fragment{
    /**
     * Bundle key shared by newInstance, which writes the UUID, and onCreate, which reads it.
     */
    private static final String ARG_PLAYLIST_ID = "playlist_id";
    private RecyclerView mPlaylistSongRecyclerView;
    private SongAdapter mAdapter;
    Song currentSong;
    private Playlist mPlaylist;
    private TextView mSongName;
    /**
     * Read once when this class is initialized, so it holds whatever MediaPlayer object
     * SongListFragment.mp referred to at that moment.
     */
    static MediaPlayer mp = SongListFragment.mp;
    private TextView mSongTime;
    private TextView mSongTimeDuration;
    SeekBar seekBar;
    Runnable runnable;
    List<Song> mSongs;
    private Button mPlayButton;
    private Button mNextButton;
    private Button mBackButton;
    Handler handler = new Handler();
    private TextView songTitle;
    List<Song> mActiveSongs = null;
    List<Playlist> mPlaylists = null;
    int selectedPosition = -1;
    int songPosition = -1;
    Playlist activePlaylist;
    Playlist currentPlaylist;
    /**
     * Armed by a long press on a row; decides whether the menu item removes the song at
     * currentPosition or opens the song picker.
     */
    boolean delete = false;
    MenuItem addDelete;
    AdView mAdview;
    private Button mPlaylistNameButton;
    /**
     * Index of the current row in mSongs, or -1 when no row is current; the highlight helpers
     * ignore -1.
     */
    int currentPosition = -1;
    private PlaylistLab mPlaylistLab;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Used by onResume; a row tap replaces it with the shared PlaylistLab.get instance.
        mPlaylistLab = new PlaylistLab(getActivity());
        MobileAds.initialize(this.getContext(), "ca-app-pub-0000000000000000~0000000000");

        // Requires creation through newInstance; without arguments, getArguments() returns null.
        UUID playlistId = (UUID) getArguments().getSerializable(ARG_PLAYLIST_ID);
        mPlaylist = PlaylistLab.get(getActivity()).getPlaylist(playlistId);

        PlaylistLab lab = PlaylistLab.get(getActivity());
        mPlaylists = lab.getAllPlaylists();
        activePlaylist = lab.getActivePlaylist(mPlaylists);

        // A row is marked only when the shown playlist is the active one, so currentPosition stays
        // -1 for any other playlist.
        if (activePlaylist != null && activePlaylist.getId().equals(mPlaylist.getId())) {
            currentPosition = getCurrentSongPosition();
        }

        // A saved position overrides the one just looked up.
        if(savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("current_position");
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the progress tick of this screen
        handler.removeCallbacks(runnable);
    }

    /**
     * Pass the result to a fragment transaction; onCreate reads the UUID back under
     * ARG_PLAYLIST_ID.
     */
    public static PlaylistSongListFragment newInstance(UUID playlistId) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_PLAYLIST_ID, playlistId);
        PlaylistSongListFragment fragment = new PlaylistSongListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        SongLab lab = SongLab.get(getActivity());

        // The active playlist is read again on every resume rather than kept from onCreate.
        currentPlaylist = mPlaylistLab.getActivePlaylist(mPlaylistLab.getAllPlaylists());

        if (currentPlaylist != null) {
            // The old row is cleared before the index is recomputed and the new row is lit; both
            // helpers return early for -1 or an out-of-range index.
            unClickViewPosition(currentPosition);
            currentPosition = lab.getCurrentSongPosition(mPlaylist.getPlaylistSongs());
            onClickViewPosition(currentPosition);
        }

        updateUI();
        // The name is set again because the name button opens a rename screen for this playlist.
        mPlaylistNameButton.setText(mPlaylist.getPlaylist());
        // mSongTime always shows the track length; the other label shows the playback position.
        setTimeView(mp.getDuration());
        setSongName();
        setPlayButton();
        // Restarts the progress tick, which onDestroy removes.
        playCycle();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null) {
            // Same saved value that onCreate already restored.
            currentPosition = savedInstanceState.getInt("current_position");
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("current_position", currentPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlistsong_list, container, false);



        mPlaylistSongRecyclerView = (RecyclerView) view.findViewById(R.id.playlistsong_recycler_view);

        mPlaylistSongRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPlaylistSongRecyclerView.setBackgroundColor(Color.WHITE);
        // Alpha 127 out of 255 leaves the white background about half transparent.
        mPlaylistSongRecyclerView.getBackground().setAlpha(127);
        updateUI();

        mAdview = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdview.loadAd(adRequest);

        mSongName = (TextView) view.findViewById(R.id.song_name);
        setSongName();
        // With some playlist active, opens that playlist only if it is not the one shown here;
        // with none active, opens the all-songs screen with the current title or the "No Current
        // Song" placeholder.
        mSongName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activePlaylist != null) {
                    if (!mPlaylist.getActivePlaylist()) {

                        Intent intent = PlaylistSongListActivity
                                .newIntent(getActivity(), currentPlaylist.getId());
                        startActivity(intent);
                    }
                } else {
                    String title;
                    if (currentSong == null)
                        title  = "No Current Song";
                    else title = currentSong.getTitle();

                    Intent intent = SongListActivity
                            .newIntent(getActivity(), title);
                    startActivity(intent);
                }
            }
        });

        mPlaylistNameButton = (Button) view.findViewById(R.id.song_playlist);
        mPlaylistNameButton.setText(mPlaylist.getPlaylist());
        mPlaylistNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = NamePlaylistActivity
                        .newIntent(getActivity(), mPlaylist.getId());
                startActivity(intent);
            }
        });

        // Placeholder until setTimeView or a tick fills it in.
        mSongTime = (TextView) view.findViewById(R.id.time_view);
        mSongTime.setText("00:00");

        mSongTimeDuration = (TextView)view.findViewById(R.id.time_duration);
        mSongTimeDuration.setText("00:00");

        mPlayButton = (Button)view.findViewById(R.id.play);

        // The shared player may already be playing when this screen opens, so the label follows
        // its state.
        setPlayButton();

        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After a pause, the next tick sees the player stopped and posts nothing, which
                // ends the chain.
                if(mp.isPlaying()) {

                    mPlayButton.setText("Play");
                    mp.pause();
                } else {

                    mp.start();
                    mPlayButton.setText("Pause");
                    playCycle();
                }
            }
        });

        mNextButton = (Button)view.findViewById(R.id.next);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();
            }
        });

        mBackButton = (Button)view.findViewById(R.id.back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playBack();
            }
        });

        seekBar = (SeekBar)view.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // playCycle's setProgress also fires this listener with fromUser false; only drags
                // seek the player, in milliseconds.
                if (fromUser) {
                    mp.seekTo(progress);
                    setTimeDuration(progress);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {

            }
        });
        // MediaPlayer keeps one listener of each kind, so these replace any set earlier on the
        // shared player and route its events to this fragment.
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                playCycle();
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of a track the playlist advances, wrapping from the last song to the
                // first.
                playNext();
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_playlistsongs, menu);
        // Kept so the long-press handler and the delete branch can swap its icon between add and
        // delete.
        addDelete = menu.findItem(R.id.menu_item_new_playlist);
    }

    private void setPlayButton() {

        // The label names the action the next tap takes.
        if(mp.isPlaying()) {
            mPlayButton.setText("Pause");
        } else mPlayButton.setText("Play");
    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case returns the superclass result after handling the item.
        switch (item.getItemId()) {

            case R.id.menu_item_equalizer_playlist:
                Intent intentEqualizer = new Intent(getContext(), EqualizerActivity.class);
                startActivity(intentEqualizer);
                return super.onOptionsItemSelected(item);
            case R.id.menu_item_visuaizer:
                Intent intent = new Intent(getContext(), VisualizerActivity.class);
                startActivity(intent);
                return super.onOptionsItemSelected(item);
            case R.id.menu_item_new_playlist:
                // currentPosition here is the row chosen by the long press that armed delete mode.
                if (delete) {

                    Song songToBeRemoved = mPlaylist.getPlaylistSongs().get(currentPosition);
                    // remove(Object) drops the first element equal to that song.
                    mSongs.remove(songToBeRemoved);
                    mPlaylist.setPlaylistSongs(mSongs);

                    delete = false;
                    int playlistIndex = mPlaylist.getIndex();
                    mAdapter.notifyDataSetChanged();

                    SharedPreferences mPrefs = PreferenceManager
                            .getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor mEditor = mPrefs.edit();

                    int i;
                    // Each playlist's songs are stored as int ids under "playlist<index>song<n>"
                    // keys beside a "playlist<index>song_count" key; -1 is returned when a key is
                    // absent.
                    int oldSongCount = mPrefs.getInt("playlist" + playlistIndex + "song_count", -1);
                    mEditor.remove("playlist" + playlistIndex + "song_count");
                    mEditor.putInt("playlist" + playlistIndex + "song_count", oldSongCount);

                    // Shift the stored songs after the removed one down by one slot
                    for (i = currentPosition + 1; i < oldSongCount; i++) {

                        // For example, removing position 1 with a stored count of 4 runs i = 2 and
                        // 3, copying the id under song3 to song2 and the id under song4 to song3.
                        int songId = mPrefs.getInt("playlist" + playlistIndex + "song" + (i + 1), -1);

                        mEditor.remove("playlist" + playlistIndex + "song" + (i + 1));

                        mEditor.putInt("playlist" + playlistIndex + "song" + (i), songId);

                    }
                    // The count comes from the in-memory list after removal, not from the old
                    // stored count.
                    int songCount = mSongs.size();
                    mEditor.putInt("playlist" + playlistIndex + "song_count", songCount);
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background.
                    mEditor.apply();
                    // The deleted row's index is no longer valid; the current song's is looked up
                    currentPosition = getCurrentSongPosition();
                    addDelete.setIcon(getResources().getDrawable(R.drawable.ic_menu_add));
                } else {
                    // Outside delete mode, the item opens the picker for adding songs to this
                    // playlist.
                    Intent intentPickSong = PickSongActivity.newIntent(getActivity(), mPlaylist.getId());
                    startActivity(intentPickSong);
                }

                return super.onOptionsItemSelected(item);

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * The adapter is created once. After that, every row is refreshed, since songs may have been
     * added to the playlist meanwhile.
     */
    private void updateUI() {
        mSongs = mPlaylist.getPlaylistSongs();

        if(mAdapter == null) {
            mAdapter = new SongAdapter(mSongs);
            mPlaylistSongRecyclerView.setAdapter(mAdapter);
        } else {

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A tap plays the row's song; a long press toggles delete mode.
     */
    private class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView mTitleTextView;
        private Song mSong;

        public SongHolder(View itemView) {
            super(itemView);
            itemView.setLongClickable(true);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            mTitleTextView = (TextView) itemView.findViewById(R.id.list_item_playlistsong_title_text_view);
            // Also points the fragment's shared songTitle field at this row's title, which the
            // highlight helpers reassign on each use.
            songTitle = (TextView) itemView.findViewById(R.id.list_item_playlistsong_title_text_view);


        }

        public void bindSong(Song song) {

            mSong = song;
            mTitleTextView.setText(mSong.getTitle());



        }

        @Override
        public void onClick(View view) {
            mPlaylistLab = PlaylistLab.get(getActivity());
            List<Playlist> mPlaylists = mPlaylistLab.getAllPlaylists();
            Playlist activePlaylist = mPlaylistLab.findActivePlaylist(mPlaylists);

            // The previous active playlist and its songs are switched off first, so only this
            // playlist ends up active.
            if (activePlaylist != null) {

                activePlaylist.setActivePlaylist(false);
                List <Song> playlistSongs = activePlaylist.getPlaylistSongs();
                SongLab.get(getActivity()).setAllSongsInactive(playlistSongs);
            }

            // The earlier current song in this list loses its flag, and every bound row is drawn
            // unhighlighted.
            if (currentPosition > -1) {
                mSongs.get(currentPosition).setActiveSong(false);
                setAllUnClickView();
            }

            currentPosition = getAdapterPosition();

            Song song = mSongs.get(currentPosition);

            song.setActiveSong(true);

            // From here on, next, back and the row highlight work by index within this list.
            mPlaylist.setActivePlaylist(true);

            onClickViewPosition(currentPosition);
            playNewSong(song);

            // In delete mode the song still plays, but the screen stays here instead of opening
            // the visualizer.
            if(!delete){
                Intent intent = new Intent(getContext(), VisualizerActivity.class);
                startActivity(intent);
            }
        }


        @Override
        public boolean onLongClick(View view) {
            // The position is taken even when disarming; the branch below then replaces it with
            // the current song's index.
            currentPosition = getAdapterPosition();
            if (delete){

                addDelete.setIcon(getResources().getDrawable(R.drawable.ic_menu_add));
                delete = false;
                // Disarmed: the position goes back to the current song
                currentPosition = getCurrentSongPosition();
            } else {

                addDelete.setIcon(getResources().getDrawable(R.drawable.ic_menu_delete));
                delete = true;
            }

            // Consumed, so no click follows that would play the song
            return true;
        }
    }

    /**
     * Holds its own list reference, which hides the fragment's mSongs field inside this class.
     */
    private class SongAdapter extends RecyclerView.Adapter<SongHolder> {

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

            // The song keeps its row view so the position-based highlight helpers can reach the
            // view without the adapter.
            song.setView(holder.itemView);

            // A row is lit only if it is the current one and this playlist is active.
            if (currentPosition == position && mPlaylist != null && mPlaylist.getActivePlaylist()) {
                onClickView(holder.itemView);
            } else {
                unClickView(holder.itemView);
            }
            holder.bindSong(song);
        }

        @Override
        public int getItemCount() {
            return mSongs.size();
        }
    }

    /**
     * Lights the row of the song at the given index in blue with a bold white title; it does
     * nothing for an out-of-range index or a song whose row was never bound.
     */
    public void onClickViewPosition(int position) {
        if (position < 0 || position >= mSongs.size()) {
            return;
        }
        Song song = mSongs.get(position);
        View view = song.getView();

        if (view != null) {
            view.setBackgroundColor(Color.BLUE);
            songTitle = (TextView) view.findViewById(R.id.list_item_playlistsong_title_text_view);
            songTitle.setTypeface(null, Typeface.BOLD);
            songTitle.setTextColor(Color.WHITE);
        }
    }
    /**
     * Restores the plain row style (half-transparent white, normal black title); ignores an
     * out-of-range index and unbound songs.
     */
    public void unClickViewPosition(int position) {
        if (position < 0 || position >= mSongs.size()) {
            return;
        }

        Song song = mSongs.get(position);

        View view = song.getView();

        if(view != null) {
            view.setBackgroundColor(Color.WHITE);
            view.getBackground().setAlpha(127);
            songTitle = (TextView) view.findViewById(R.id.list_item_playlistsong_title_text_view);
            songTitle.setTypeface(null, Typeface.NORMAL);
            songTitle.setTextColor(Color.BLACK);
        }
    }

    public void unClickView(View view) {
        if(view != null) {
            view.setBackgroundColor(Color.WHITE);
            view.getBackground().setAlpha(127);
            songTitle = (TextView) view.findViewById(R.id.list_item_playlistsong_title_text_view);
            songTitle.setTypeface(null, Typeface.NORMAL);
            songTitle.setTextColor(Color.BLACK);
        }
    }

    public void onClickView(View view) {
        if(view != null) {
            view.setBackgroundColor(Color.BLUE);
            songTitle = (TextView) view.findViewById(R.id.list_item_playlistsong_title_text_view);
            songTitle.setTypeface(null, Typeface.BOLD);
            songTitle.setTextColor(Color.WHITE);
        }
    }

    /**
     * Only songs whose rows have been bound carry a view, so only those rows are reset.
     */
    public void setAllUnClickView() {
        for(Song song:mSongs) {
            if (song.getView() != null) {
                unClickView(song.getView());
            }
        }
    }

    public void playCycle() {
        // Only one tick chain runs at a time
        handler.removeCallbacks(runnable);
        // No tick is posted while the player is stopped, so the chain lasts only while it plays
        // and must be started again after play resumes.
        if (mp.isPlaying()) {
            // Maximum and progress are both in milliseconds, the unit seekTo receives from the
            // seek bar listener.
            seekBar.setMax(mp.getDuration());
            seekBar.setProgress(mp.getCurrentPosition());
            setTimeDuration(mp.getCurrentPosition());
            runnable = new Runnable() {
                @Override
                public void run() {
                    playCycle();
                }
            };
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Returns the index SongLab reports for this playlist's songs when this playlist is the active
     * one, and -1 otherwise.
     */
    private int getCurrentSongPosition() {
        int songPosition;
        PlaylistLab lab = PlaylistLab.get(getActivity());
        mPlaylists = lab.getAllPlaylists();
        Playlist activePlaylist = lab.getActivePlaylist(mPlaylists);


        if (activePlaylist != null && activePlaylist.getId().equals(mPlaylist.getId())) {

            SongLab songLab = SongLab.get(getActivity());
            songPosition = songLab.getCurrentSongPosition(mPlaylist.getPlaylistSongs());
        } else {
            songPosition = -1;
        }

        return songPosition;
    }
    /**
     * Inside the active playlist, steps back one row, wrapping from the first to the last;
     * otherwise PlaylistLab picks the previous song from the player and only the labels change.
     */
    public void playBack() {

        Song song;

        PlaylistLab lab = PlaylistLab.get(getActivity());
        mPlaylists = lab.getAllPlaylists();
        Playlist activePlaylist = lab.getActivePlaylist(mPlaylists);

        if (activePlaylist != null) {
            if (mPlaylist.getActivePlaylist()) {
                if (currentPosition > -1 && mSongs.size() > 0) {
                    song = mSongs.get(currentPosition);
                    song.setActiveSong(false);
                    unClickView(song.getView());
                    currentPosition--;

                    // For example, with 5 songs at index 0 the decrement gives -1, so the index
                    // becomes 4.
                    if(currentPosition == -1) {
                        currentPosition = mSongs.size() -1;
                    }


                    song = mSongs.get(currentPosition);
                    song.setActiveSong(true);

                    // Scrolls first so the target row is likely bound when its highlight is
                    // applied.
                    mPlaylistSongRecyclerView.smoothScrollToPosition(currentPosition);

                    onClickView(song.getView());

                    playNewSong(mSongs.get(currentPosition));
                    setSongName();

                }
            } else {

                if (mSongs.size() != 0) {

                    // This path covers another active playlist or none at all; the list only has
                    // to be non-empty.
                    song = lab.getPreviousSong(mp);
                    setSongName();
                    setTimeView((int) song.getDuration());
                }
            }
        } else {
            if (mSongs.size() != 0) {

                song = lab.getPreviousSong(mp);
                setSongName();
                setTimeView((int) song.getDuration());
            }
        }
    }

    /**
     * Inside the active playlist, advances one row, wrapping from the last to the first; otherwise
     * PlaylistLab picks the next song from the player.
     */
    private void playNext() {

        Song song;
        PlaylistLab lab = PlaylistLab.get(getActivity());
        mPlaylists = lab.getAllPlaylists();
        Playlist activePlaylist = lab.getActivePlaylist(mPlaylists);

        if (activePlaylist != null) {

            if(mPlaylist.getActivePlaylist()) {

                if (currentPosition > -1 && mSongs.size() > 0){
                    // An index equal to the size points past the end; the else branch steps back
                    // one and retries, so with 3 songs index 3 becomes 2 and the retry advances to
                    // 0.
                    if (mSongs.size() != currentPosition) {

                        song = mSongs.get(currentPosition);
                        song.setActiveSong(false);
                        unClickView(song.getView());
                        currentPosition++;
                        //Makes sure that if last song, back to beginning of playlist
                        if (currentPosition == mSongs.size())
                            currentPosition = 0;


                        song = mSongs.get(currentPosition);
                        song.setActiveSong(true);

                        mPlaylistSongRecyclerView.smoothScrollToPosition(currentPosition);

                        onClickView(song.getView());

                        Log.v("The Message","the your message will go here42");
                        playNewSong(mSongs.get(currentPosition));
                        setSongName();


                    } else {
                        currentPosition--;
                        playNext();
                    }

                }
            } else {

                if (mSongs.size() != 0) {

                    song = lab.getNextSong(mp);
                    setSongName();
                    setTimeView((int) song.getDuration());
                }
            }
        }  else {
            if (mSongs.size() != 0) {

                song = lab.getNextSong(mp);
                setSongName();
                setTimeView((int) song.getDuration());
            }
        }
    }


    /**
     * Hands the song to SongLab on the shared player, then refreshes the tick, the seek bar range
     * and the length label from the player.
     */
    private void playNewSong(Song song) {

        Log.v("The Message","the your message will go here22");
        SongLab lab = SongLab.get(getActivity());
        lab.playSong(mp, song);

        // playCycle posts a tick only if the player is already playing at this point.
        playCycle();
        seekBar.setMax(mp.getDuration());
        setTimeView(mp.getDuration());
    }

    /**
     * The label reads "No Current Song", "All Songs: <title>" when no playlist is active, or
     * "<playlist name>: <title>"; it also refreshes currentPlaylist and currentSong, which the
     * label's click handler reads.
     */
    private void setSongName() {
        PlaylistLab lab = PlaylistLab.get(getActivity());
        SongLab.get(getActivity());
        currentPlaylist = lab.getActivePlaylist(lab.getAllPlaylists());

        currentSong = lab.getCurrentSong();
        if (currentSong == null) {
            mSongName.setText("No Current Song");
        } else if (currentPlaylist == null) {
            mSongName.setText("All Songs: " + currentSong.getTitle());
        } else mSongName.setText(currentPlaylist.getPlaylist() + ": " + currentSong.getTitle());

    }

    /**
     * Minutes:seconds in any time zone, so 125000 ms shows "02:05" and 3725000 ms "62:05".
     */
    public void setTimeView (int millisecond) {
        mSongTime.setText(String.format("%02d:%02d", millisecond / 60000, millisecond / 1000 % 60));
    }


    /**
     * Same minutes:seconds format, used for the playback position by playCycle and by seek drags;
     * 59999 ms shows "00:59".
     */
    public void setTimeDuration (int millisecond) {
        mSongTimeDuration.setText(String.format("%02d:%02d", millisecond / 60000, millisecond / 1000 % 60));
    }


}
