/*
 * Runs the main song-list screen of a music player: a RecyclerView of every song from SongLab,
 * plus play/pause, next, back, a seek bar and two time labels, all acting on one static
 * MediaPlayer. The field currentPosition indexes mSongs and links row taps, next/back and adapter
 * binding; when PlaylistLab reports an active playlist, next/back hand off to PlaylistLab and the
 * index is left alone. playCycle reposts itself once a second through the Handler while the player
 * is playing, keeping the seek bar and elapsed label current. onCreateView must run before
 * onResume, which uses the adapter, buttons and seek bar it creates, and a phone-state listener
 * pauses playback during calls and resumes it afterwards.
 */
package com.vallarel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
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

public class SongListFragment extends Fragment {


    private Button mPlaylistButton;
    private RecyclerView mSongRecyclerView;
    private SongAdapter mAdapter;
    private SongLab mSongLab;
    private Button mSongButton;
    private Button mPlayButton;
    private Button mNextButton;
    private Button mBackButton;
    TextView mSongName;
    private TextView mSongTime;
    private TextView mSongTimeDuration;
    private TextView songTitle;
    List<Song> mSongs;
    List<Playlist> mPlaylists;
    String songName;
    boolean next = false;
    boolean back = false;
    int count = 0;
    /**
     * Index into mSongs of the highlighted, playing song, or -1 when there is none; it survives
     * rotation through the saved-state key "current_position".
     */
    int currentPosition = -1;
    int lastPosition = -1;
    SeekBar seekBar;
    /**
     * Carries the one-second progress tick; runnable keeps the scheduled tick so playCycle and
     * onDestroy can remove it.
     */
    Handler handler = new Handler();
    Runnable runnable;
    Song currentSong;
    Playlist currentPlaylist;
    View lastView;
    Dialog dialog;
    Button mDialogCancel;
    TextView mPrivacyPolicy;
    MenuItem addDelete;

    private static final String SAVED_MEDIAPLAYER ="mediaplayer";
    private static final String ARG_SONG_ID = "song_id";
    /**
     * Static, so playback continues when this fragment is destroyed and re-created, and every
     * instance drives the same player.
     */
    static MediaPlayer mp = new MediaPlayer();
    AdView mAdview;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    /**
     * True only when a ringing or off-hook state paused audio that was playing, so the idle state
     * restarts playback only in that case.
     */
    private boolean isPauseInCall;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mSongLab = new SongLab(getActivity());
        mPlaylists = PlaylistLab.get(getActivity()).getAllPlaylists();
        Bundle args = getArguments();
        if(args != null)
        {

            // Title handed over by newInstance; setSongName uses it for the header label and to
            // find the row position when PlaylistLab has no current song.
            songName = args.getString(ARG_SONG_ID);
        }
        else
        {

            songName = null;
        }

        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");

        // Restores the highlighted row after a configuration change; onActivityCreated reads the
        // same key again.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("current_position");
        }


    }

    /**
     * Stores the song title in the arguments under ARG_SONG_ID; passing null leaves songName null,
     * so the header reads "No Current Song" unless PlaylistLab has a current song.
     */
    public static SongListFragment newInstance(String songName) {


        Bundle args = new Bundle();
        args.putString(ARG_SONG_ID,songName);
        SongListFragment fragment = new SongListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        PlaylistLab playlistLab = PlaylistLab.get(getActivity());
        // Refreshes currentPlaylist; with no active playlist the row index is taken from SongLab's
        // current song, so the highlight follows the song SongLab reports as current.
        currentPlaylist = playlistLab.getActivePlaylist(playlistLab.getAllPlaylists());
        if(currentPlaylist == null) {
            currentPosition = mSongLab.getCurrentSongPosition(mSongLab.getAllSongs());
        }
        mAdapter.notifyDataSetChanged();
        setSongName();
        setPlayButton();
        // setTimeView writes the total length, e.g. 215000 ms shows "03:35"; the listeners are
        // then re-attached to the shared player and the progress tick restarted.
        setTimeView(mp.getDuration());
        onResumeListeners();
        playCycle();
    }

    @Override
    public void onPause()
    {
        super.onPause();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Written under the same key that onCreate and onActivityCreated read back.
        savedInstanceState.putInt("current_position", currentPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("current_position");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_song_list, container,false);
        mSongRecyclerView = (RecyclerView) view.findViewById(R.id.song_recycler_view);
        mSongRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSongRecyclerView.setBackgroundColor(Color.WHITE);
        // Alpha 127 of 255 leaves the white list background about half transparent; unClickView
        // uses the same value so idle rows match it.
        mSongRecyclerView.getBackground().setAlpha(127);
        // Needs mSongRecyclerView to be set already, since updateUI scrolls it and attaches the
        // adapter.
        updateUI();
        mAdview = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdview.loadAd(adRequest);
//      Song Name
        mSongName = (TextView) view.findViewById(R.id.song_name);
        setSongName();
        mSongName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The header opens the playlist's song list only while a playlist is active; in
                // all-songs mode a tap does nothing.
                if(currentPlaylist != null)
                {
                    Intent intent = PlaylistSongListActivity.newIntent(getActivity(), currentPlaylist.getId());
                    startActivity(intent);
                }
            }
        });

//      Make links in the header text clickable
        TextView musicPlayerText = (TextView) view.findViewById(R.id.textView);
        musicPlayerText.setMovementMethod(LinkMovementMethod.getInstance());

//      Open Privacy Policy Text in Dialog View
        mPrivacyPolicy = (TextView) view.findViewById(R.id.privacy_policy);
        mPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new Dialog and stores it in the field, so the cancel handler
                // dismisses the most recently opened one.
                dialog = new Dialog(getContext());
                dialog.setContentView(R.layout.privacy_policy);
                dialog.setTitle("Privacy Policy");
                dialog.show();

//              Actions if Cancel is Pressed
                mDialogCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                mDialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();

                    }
                });
            }
        });

//      Song Time
        mSongTime = (TextView) view.findViewById(R.id.time_view);
        mSongTime.setText("00:00");
//      Song Duration
        mSongTimeDuration = (TextView) view.findViewById(R.id.time_duration);
        mSongTimeDuration.setText("00:00");
//        Playlist Button
        mPlaylistButton = (Button) view.findViewById(R.id.song_playlist);
        mPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    Intent intent = new Intent(getContext(),PlaylistListActivity.class);
                    startActivity(intent);

            }
        });
//        Play Button
        mPlayButton = (Button) view.findViewById(R.id.play);
        // Called only after mPlayButton is found, because it writes the button text from the
        // player state.
        setPlayButton();
        mPlayButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pausing needs no explicit tick stop: playCycle reposts only while the player is
                // playing, so the chain ends on its next run; starting must call playCycle to
                // begin a new chain.
                if (mp.isPlaying())
                {
                    mPlayButton.setText("Play");
                    mp.pause();
                }
                else
                {
                    mp.start();
                    mPlayButton.setText("Pause");
                    playCycle();
                }
            }
        });
//      Next Button
        mNextButton = (Button) view.findViewById(R.id.next);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();
            }
        });
//      Back Button
        mBackButton = (Button) view.findViewById(R.id.back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playBack();
            }
        });
//      Seek Bar
        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        PlaylistLab playlistLab = PlaylistLab.get(getActivity());
        mPlaylists = playlistLab.getAllPlaylists();

        playlistLab.getActivePlaylist(mPlaylists);

        // Uses the duration of whatever the shared player holds now; playCycle resets the maximum
        // on every tick.
        seekBar.setMax(mp.getDuration());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only drags by the user seek; without this check each setProgress from playCycle
                // would call seekTo and stutter playback.
                if(fromUser)
                {
                    mp.seekTo(progress);
                    setTimeDuration(progress);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Advances to the next song when one ends; onResumeListeners installs the same handler
        // again on each resume.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playNext();
            }
        });


        telephonyManager =
                (TelephonyManager)getActivity().getSystemService(
                        Context.TELEPHONY_SERVICE);
        if(telephonyManager != null) {
            phoneStateListener = new PhoneStateListener(){
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    switch (state) {
                        // After a call ends, playback restarts only if the call paused it and the
                        // player is not already playing.
                        case TelephonyManager.CALL_STATE_IDLE:
                        {

                                if (mp != null) {


                                    if(isPauseInCall)
                                    {
                                        isPauseInCall = false;
                                        if(!mp.isPlaying())
                                        {
                                            mp.start();
                                        }
                                    }
                                }
                            break;
                        }
                        // Off-hook and ringing share one branch: any active or incoming call
                        // pauses playing audio.
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                        case TelephonyManager.CALL_STATE_RINGING:{
                            if (mp != null) {
                                if (mp.isPlaying()) {
                                    mp.pause();
                                    // Set only when the call paused the player
                                    isPauseInCall = true;
                                }
                            }
                            break;
                        }
                    }
                }
            };

            // Registers for call-state changes; onDestroy unregisters with LISTEN_NONE.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        }
            return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the progress tick and the call listener of this screen
        handler.removeCallbacks(runnable);
        if(telephonyManager != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Chooses the header text: PlaylistLab's current song wins, labelled with the playlist name or
     * "All Songs"; otherwise the argument title; otherwise a placeholder. For example, active
     * playlist "Road" with song "Intro" gives "Road: Intro".
     */
    private void setSongName()
    {

        PlaylistLab playlistLab = PlaylistLab.get(getActivity());
        currentPlaylist = playlistLab.getActivePlaylist(playlistLab.getAllPlaylists());
        currentSong = playlistLab.getCurrentSong();
        if(currentSong == null)
        {
            if(songName != null)
            {
                mSongName.setText("All Songs: " + songName);
                // Also sets the row index from the argument title, so the tapped title is
                // highlighted when no song is current.
                currentPosition = mSongLab.getSongPositionFromTitle(songName);
            }
            else
            {

                mSongName.setText("No Current Song");
            }
        }
        else
        {
            if(currentPlaylist == null) {
                mSongName.setText("All Songs: " + currentSong.getTitle());

            }
            else
            {
                mSongName.setText(currentPlaylist.getPlaylist() + ": " + currentSong.getTitle());
            }
        }
    }
//    ALL SONG RECYCLER VIEW
    private void updateUI()
    {
        mSongLab = SongLab.get(getActivity());
        mSongs = mSongLab.getAllSongs();



        // Scrolls the active row into view when there is one.
        if(currentPosition >-1) {
            mSongRecyclerView.smoothScrollToPosition(currentPosition);
        }
        // The first call creates the adapter over mSongs; later calls only rebind the active row
        // so its highlight is redrawn.
        if(mAdapter == null)
        {
            mAdapter = new SongAdapter(mSongs);
            mSongRecyclerView.setAdapter(mAdapter);

        }
        else
        {
            mAdapter.notifyItemChanged(currentPosition);
        }
    }
    private void setPlayButton()
    {

        if (mp.isPlaying())
        {
            mPlayButton.setText("Pause");
        }
        else
        {
            mPlayButton.setText("Play");
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        super.onCreateOptionsMenu(menu,menuInflater);
        menuInflater.inflate(R.menu.fragment_equalizer,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Both menu cases start their activity and still return the superclass result rather
            // than true.
            case R.id.menu_item_equalizer_playlist:
                Intent intent = new Intent(getContext(),EqualizerActivity.class);
                startActivity(intent);
                return super.onOptionsItemSelected(item);
                    case R.id.menu_item_visuaizer:
                Intent intent2 = new Intent(getContext(),VisualizerActivity.class);
                startActivity(intent2);
                return super.onOptionsItemSelected(item);

            default:
                return super.onOptionsItemSelected(item);
        }

    }


    public void playCycle()
    {
        // Only one tick chain runs at a time
        handler.removeCallbacks(runnable);
        // Reposts only while playing, so the chain stops by itself on pause or completion and must
        // be restarted after each start.
        if(mp.isPlaying())
        {

            // The maximum is reset on every tick because a new song may have been loaded since the
            // last one.
            seekBar.setMax(mp.getDuration());
            seekBar.setProgress(mp.getCurrentPosition());
            setTimeDuration(mp.getCurrentPosition());
            runnable = new Runnable()
            {
              @Override
              public void run()
              {
                  playCycle();
              }
            };
          handler.postDelayed(runnable,1000);
        }
    }
    public void playBack()
    {
        PlaylistLab playlistLab = PlaylistLab.get(getActivity());
        mPlaylists = playlistLab.getAllPlaylists();
        // A local variable shadows the field here; the field is brought up to date by setSongName
        // at the end.
        Playlist currentPlaylist = playlistLab.getActivePlaylist(mPlaylists);
        if(currentPlaylist == null) {
            // With no highlighted row (-1), back in all-songs mode does nothing.
            if (currentPosition > -1)
            {

                Song song = mSongs.get(currentPosition);
                song.setActiveSong(false);
                unClickView(song.getView());
                currentPosition--;
                // Wraps to the last song: with 10 songs, position 0 steps to -1 and becomes 9.
                if (currentPosition == -1) {
                    currentPosition = mSongs.size() - 1;

                }

                mSongs.get(currentPosition).setActiveSong(true);
                mSongRecyclerView.smoothScrollToPosition(currentPosition);
                onClickView(mSongs.get(currentPosition).getView());
                playNewSong(mSongs.get(currentPosition));
                setSongName();
            }
        }
        else
        {
            // In playlist mode PlaylistLab picks the previous song using the shared player, and
            // only the time label and header are refreshed here; currentPosition is not changed.
            Song song = playlistLab.getPreviousSong(mp);
            setTimeView((int)song.getDuration());
            setSongName();
        }
    }

    private void playNext()
    {

        PlaylistLab playlistLab = PlaylistLab.get(getActivity());
        mPlaylists = playlistLab.getAllPlaylists();
        Playlist currentPlaylist = playlistLab.getActivePlaylist(mPlaylists);
        if(currentPlaylist == null) {
            if(currentPosition > -1)
            {


                Song song = mSongs.get(currentPosition);
                song.setActiveSong(false);
                unClickView(song.getView());
                currentPosition++;

                // Wraps to the first song: with 10 songs, position 9 steps to 10 and becomes 0.
                // This path also runs from the completion listener, so the list loops.
                if (currentPosition == mSongs.size()) {
                    currentPosition = 0;

                }
                Song song2 = mSongs.get(currentPosition);
                song2.setActiveSong(true);
                mSongRecyclerView.smoothScrollToPosition(currentPosition);
                onClickView(song2.getView());
                playNewSong(mSongs.get(currentPosition));
                setSongName();

            }
        }
        else
        {
            // In playlist mode PlaylistLab picks the next song using the shared player; the
            // duration is cast to int for the time label.
            Song song = playlistLab.getNextSong(mp);
            setTimeView((int)song.getDuration());
            setSongName();
        }
    }

    public void playNewSong(Song song)
    {
        // SongLab loads the song into the shared player; if it is not yet playing, playCycle does
        // nothing and the onPrepared listener from onResumeListeners starts the tick instead.
        mSongLab.playSong(mp,song);
        playCycle();

        setTimeView(mp.getDuration());
        setSongName();
    }

    public void setTimeView(int time)
    {
        // Shows the total length in mSongTime: minutes are time / 60000 and seconds time / 1000 %
        // 60, so 215000 gives "03:35"; minutes do not wrap, so 3725000 gives "62:05".
        mSongTime.setText(String.format("%02d:%02d", time / 60000, time / 1000 % 60));
    }
    public void setTimeDuration(int time)
    {
        // Same format for the elapsed position in mSongTimeDuration, fed by playCycle and by
        // seek-bar drags.
        mSongTimeDuration.setText(String.format("%02d:%02d", time / 60000, time / 1000 % 60));

    }
    public void unClickView(View view)
    {
        // A Song's view is set only once its row has been bound, so unbound songs are skipped.
        if(view !=null) {
            view.setBackgroundColor(Color.WHITE);
            view.getBackground().setAlpha(127);
            songTitle = (TextView) view.findViewById(R.id.list_item_song_title_text_view);
            songTitle.setTypeface(null, Typeface.NORMAL);
            songTitle.setTextColor(Color.BLACK);
        }
    }
    public void onClickView(View view)
    {
        if (view != null)
        {
            // Active row style: blue background with a bold white title; unClickView reverses each
            // of these.
            view.setBackgroundColor(Color.BLUE);
            songTitle = (TextView) view.findViewById(R.id.list_item_song_title_text_view);
            songTitle.setTypeface(null, Typeface.BOLD);
            songTitle.setTextColor(Color.WHITE);

        }
    }

    public void onResumeListeners()
    {
        // Setting these replaces any previous listeners on the static player, so after a resume
        // the callbacks reach this instance.
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                playCycle();
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playNext();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if(fromUser)
                {
                    mp.seekTo(progress);
                    setTimeDuration(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public void setAllUnClickView()
    {
        // Resets the style of every row that has been bound, leaving none highlighted.
        for(Song song : mSongs)
        {
            if(song.getView() != null)
                unClickView(song.getView());
        }
    }

    /**
     * Holds one song row; a tap plays that song from the all-songs list and opens the visualizer.
     */
    private class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private Song mSong;
        private TextView mTitleTextView;


        public SongHolder(View itemView)
        {
            super(itemView);
            itemView.setOnClickListener(this);
            mTitleTextView = (TextView) itemView.findViewById(R.id.list_item_song_title_text_view);

        }

        public void bindSong(Song song)
        {
            mSong = song;
            mTitleTextView.setText(mSong.getTitle());
            // When either flag is set, the row at currentPosition is highlighted and both flags
            // are cleared.
            if(next || back)
            {
                onClickView(mSongs.get(currentPosition).getView());
                next = false;
                back = false;
            }

        }

        @Override
        public void onClick(View v)
        {

            PlaylistLab playlistLab = PlaylistLab.get(getActivity());
            // Tapping a row leaves playlist mode: with every playlist inactive, next and back step
            // through mSongs.
            playlistLab.setAllPlaylistInactive();
            // Unstyles and deactivates the previous song before the tapped one becomes current,
            // remembering its index in lastPosition.
            if(currentPosition > -1)
            {

                Song song = mSongs.get(currentPosition);
                unClickView(song.getView());
                song.setActiveSong(false);
                lastPosition = currentPosition;

            }
            // Takes the holder's current adapter position as the new index into mSongs.
            currentPosition = getAdapterPosition();
            Song song = mSongs.get(currentPosition);
            song.setActiveSong(true);
            lastView = v;
            onClickView(v);
            playNewSong(song);
            count++;

            // The visualizer opens after playback has started, so the song is already playing when
            // it appears.
            Intent intent = new Intent(getContext(),VisualizerActivity.class);
            startActivity(intent);

        }

    }

    /**
     * Keeps its own reference to the list passed in, which at creation is the same list as the
     * fragment's mSongs.
     */
    private class SongAdapter extends RecyclerView.Adapter<SongHolder>
    {
        private List<Song> mSongs;

        public SongAdapter(List<Song> songs)
        {
            mSongs = songs;
        }

        @Override
        public SongHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.list_item_song,viewGroup,false);

            return new SongHolder(view);
        }

        @Override
        public void onBindViewHolder(SongHolder songHolder, int position)
        {
            Song song = mSongs.get(position);
            // Stores the bound row view in the Song so next, back and taps can restyle that row
            // without going through the adapter.
            song.setView(songHolder.itemView);

            // Highlights only in all-songs mode; the else branch resets style because holders are
            // recycled and may still carry an earlier row's highlight.
            if(currentPosition == position && currentPlaylist == null)
            {
                onClickView(songHolder.itemView);
            }
            else
            {
                unClickView(songHolder.itemView);
            }
            songHolder.bindSong(song);
        }

        @Override
        public int getItemCount()
        {
            return mSongs.size();
        }
    }


}
