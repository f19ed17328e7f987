/*
 * Runs the player screen for the MediaPlayer held in SongListFragment.mp. It shows the title, the
 * total length, the elapsed time, a seek bar, play/pause, next and back buttons, and a waveform
 * drawn by VisualizerView. onCreate attaches a Visualizer to the player's audio session and starts
 * playback. onCreateView wires the controls, starts the once-a-second playCycle tick that moves
 * the seek bar and the elapsed label, and registers a call-state listener that pauses and resumes
 * playback. Song changes go through PlaylistLab, then setSongName rereads the active playlist and
 * current song; onDestroy stops the tick and the call listener.
 */
package com.vallarel;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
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

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class VisualizerFragment extends Fragment {

    private SongLab mSongLab;
    /**
     * Both are refreshed by setSongName and read by the title click handler to pick which list
     * screen to open.
     */
    private Playlist currentPlaylist;
    private Song currentSong;
    private TextView mSongName;
    /**
     * Written by setTimeView with a song's total length in milliseconds.
     */
    private TextView mSongTime;
    /**
     * Written by setTimeDuration with the current playback position.
     */
    private TextView mSongTimeDuration;
    private Button mPlayButton;
    private Button mNextButton;
    private Button mBackButton;
    VisualizerView mVisualizerView;
    AdView mAdview;
    private InterstitialAd mInterstitialAd;
    SeekBar seekBar;
    private TelephonyManager telephonyManager;
    /**
     * A static initializer runs once when the class is loaded, so this holds whatever player
     * reference SongListFragment.mp had at that moment.
     */
    static MediaPlayer mp = SongListFragment.mp;
    private Visualizer mVisualizer;
    private PhoneStateListener phoneStateListener;
    Handler handler=new Handler();
    Runnable runnable;
    /**
     * True only when the call listener itself paused playback, so returning to idle does not
     * restart a song the user had paused.
     */
    private boolean isPauseInCall = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Runs before onCreateView, so this setup touches only the player and the activity, not
        // the views.
        initAudio();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the current song and the player state each time the screen comes back, since
        // playback can change while it is hidden.
        setSongName();
        setPlayButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visualizer, container, false);

        mVisualizerView = (VisualizerView) view.findViewById(R.id.myvisualizerview);

        // set music title textView
        mSongName = (TextView) view.findViewById(R.id.song_name);
        setSongName();
        mSongName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current activity is finished before the list screen starts. With no active
                // playlist it opens the all-songs list, using the current song's title when there
                // is one; otherwise it opens the playlist's song list by id.
                getActivity().finish();
                if (currentPlaylist==null){

                    if (currentSong != null) {
                        Intent i =
                                SongListActivity.newIntent(
                                        getActivity(), currentSong.getTitle());
                        startActivity(i);
                    } else {
                        Intent i = new Intent(getContext(), SongListActivity.class);
                        startActivity(i);
                    }
                } else {
                    Intent i = PlaylistSongListActivity.newIntent(
                            getActivity(), currentPlaylist.getId());
                    startActivity(i);
                }
            }
        });


        // set the timeView
        mSongTime = (TextView) view.findViewById(R.id.time_view);
        mSongTime.setText("00:00");

        //set the duration of a song
        mSongTimeDuration = (TextView)view.findViewById(R.id.time_duration);
        mSongTimeDuration.setText("00:00");


        // set the play/pause button
        mPlayButton = (Button) view.findViewById(R.id.play);
        setPlayButton();

        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label names the action the next press will perform. After a start,
                // playCycle has to be called again, because the tick chain stops on the first tick
                // that finds the player not playing.
                if (mp.isPlaying()) {
                    mp.pause();
                    mPlayButton.setText("Play");
                } else {
                    mp.start();
                    mPlayButton.setText("Pause");
                    playCycle();

                }
            }
        });

        // set next button
        mNextButton = (Button) view.findViewById(R.id.next);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();
            }
        });

        // set back button
        mBackButton = (Button) view.findViewById(R.id.back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playBack();
            }
        });


        // The label takes milliseconds: 215000 gives 215000/60000 = 3 minutes and 215000/1000 % 60
        // = 35 seconds, shown as "03:35".
        setTimeView(mp.getDuration());
        seekBar = (SeekBar)view.findViewById(R.id.seekBar);
        // The seek bar range is in milliseconds, so progress values pass straight to seekTo.
        seekBar.setMax(mp.getDuration());
        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // playCycle's setProgress also fires this callback with fromUser false;
                        // without this check every tick would seek the player to its own position.
                        if (fromUser) {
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

        // Starts the tick now that seekBar exists, because playCycle writes to it.
        playCycle();
        // This replaces the empty completion listener set in initAudio, since onCreate runs first;
        // a finished song now advances through playNext.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playNext();
            }
        });

        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // Create a new PhoneStateListener
        if (telephonyManager != null) {
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:

                            if (mp != null) {
                                // Resumes only what the listener paused, and only if the player is
                                // not already playing.
                                if (isPauseInCall) {

                                    isPauseInCall = false;

                                    if (!mp.isPlaying())
                                        mp.start();

                                }
                            }

                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                        // Ringing and an active call both pause playback. Both set the flag only
                        // when they paused it.
                        case TelephonyManager.CALL_STATE_RINGING:
                            if (mp != null) {
                                if (mp.isPlaying()) {
                                    mp.pause();
                                    isPauseInCall = true;
                                }
                            }

                            break;
                    }
                }
            };

            // Register the listener with the telephony manager
            // Listen for changes to the device call state.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        }



        return view;
    }


    /**
     * Keeps the label consistent with isPlaying after playback changes outside this button, for
     * example a call pause or a resume.
     */
    private void setPlayButton() {
        if (mp.isPlaying()) {
            mPlayButton.setText("Pause");
        } else {
            mPlayButton.setText("Play");
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_equalizer, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The equalizer item finishes this screen before opening EqualizerActivity. Every other
        // item returns true without calling super.
        if (item.getItemId() == R.id.menu_item_equalizer_playlist) {
            getActivity().finish();
            Intent i = new Intent(getContext(), EqualizerActivity.class);
            startActivity(i);
            return super.onOptionsItemSelected(item);
        } else {
            return true;
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // The activity is finished on every pause, so isFinishing is true on the next check and
        // the visualizer is released here.
        getActivity().finish();
        // Final cleanup for visualizer
        if (getActivity().isFinishing() && mVisualizer != null) {
            mVisualizer.release();
        }

    }

    @Override
    public void onDestroy() {
        // Final cleanup for visualizer
        if (getActivity().isFinishing() && mVisualizer != null) {
            mVisualizer.release();
        }
        // Stops the progress tick and the call listener of this screen
        handler.removeCallbacks(runnable);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }


    private void initAudio() {
        int audioSessionId = mp.getAudioSessionId();
        // Volume keys, the visualizer and the first start of playback all depend on a nonzero
        // audio session id.
        if (audioSessionId != 0) {
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

            setupVisualizerFxAndUI();

            // Make sure the visualizer is enabled only when you actually want to
            // receive data, and
            // when it makes sense to receive data. It is null when it could not be created.
            if (mVisualizer != null) {
                mVisualizer.setEnabled(true);
            }
            // An empty placeholder; onCreateView installs the listener that advances songs.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                }
            });
            // start media player for the first time
            mp.start();
        }


    }

    private void setupVisualizerFxAndUI() {

        int audioSessionId = mp.getAudioSessionId();
        if (audioSessionId != 0) {
            try {
                // initiate the Visualizer
                mVisualizer = new Visualizer(mp.getAudioSessionId());
                // Use the largest supported capture size
                mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                // Pass through Visualizer data to VisualizerView
                Visualizer.OnDataCaptureListener captureListener =
                        new Visualizer.OnDataCaptureListener() {
                            @Override
                            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                              int samplingRate) {
                                mVisualizerView.updateVisualizer(bytes);
                            }

                            @Override
                            public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
                                                         int samplingRate) {
                            }
                        };

                // The rate is in milliHertz, half the maximum. Waveform capture is on and FFT
                // capture is off, so only onWaveFormDataCapture receives data.
                mVisualizer.setDataCaptureListener(captureListener,
                        Visualizer.getMaxCaptureRate() / 2, true, false);
            } catch (Exception e) {
                Log.e("Visual Ex", "Visualizer not set up", e);
            }
        }
    }

    private void setSongName() {
        PlaylistLab playlistLab = PlaylistLab.get(getActivity());
        List<Playlist> playlists = playlistLab.getAllPlaylists();
        currentPlaylist = playlistLab.getActivePlaylist(playlists);
        currentSong = playlistLab.getCurrentSong();


        // Label formats: no current song gives "No Current Song", no active playlist gives "All
        // Songs: title", and otherwise it shows "playlist name: title".
        if (currentSong == null) {
            mSongName.setText("No Current Song");
        } else if (currentPlaylist == null) {
            mSongName.setText("All Songs: " + currentSong.getTitle());
        } else {
            mSongName.setText(currentPlaylist.getPlaylist() + ": " + currentSong.getTitle());
        }


    }


    private void playNext() {
        PlaylistLab playlistLab = PlaylistLab.get(getActivity());

        SongLab songLab = SongLab.get(getActivity());
        List<Song> songs = songLab.getAllSongs();
        // With an empty library there is nothing to move to, so only the title is refreshed.
        if (songs.size() == 0) {
            setSongName();
            return;
        }

        // PlaylistLab chooses the next song for the player. When it returns one, that song's
        // duration, cast to int milliseconds, updates the total-length label.
        Song nextSong = playlistLab.getNextSong(mp);
        if (nextSong != null)
            setTimeView((int)nextSong.getDuration());
        setSongName();


    }


    public void playBack() {
        PlaylistLab playlistLab = PlaylistLab.get(getActivity());
        SongLab songLab = SongLab.get(getActivity());
        List<Song> songs = songLab.getAllSongs();
        if (songs.size() == 0) {
            setSongName();
            return;
        }


        // Same flow as playNext, but it asks PlaylistLab for the previous song.
        Song previousSong = playlistLab.getPreviousSong(mp);
        if (previousSong != null)
            setTimeView((int)previousSong.getDuration());
        setSongName();

    }



    /**
     * Removing the pending callback first stops repeated calls, from the play button, a new song
     * or the tick itself, from stacking parallel chains. Each tick reposts itself after 1000 ms
     * only while playing, and it resets the bar's maximum because the duration changes with the
     * track.
     */
    public void playCycle()
    {
        // Only one tick chain runs at a time
        handler.removeCallbacks(runnable);
        if (mp.isPlaying()){
            seekBar.setMax(mp.getDuration());
            seekBar.setProgress(mp.getCurrentPosition());
            setTimeDuration(mp.getCurrentPosition());
            runnable = new Runnable() {
                @Override
                public void run() {
                    playCycle();
                }
            };
            handler.postDelayed(runnable,1000);
        }
    }


    /**
     * Playback goes through SongLab; the tick and the total-length label are then refreshed for
     * the new track.
     */
    public void playNewSong(Song mSong) {
        SongLab songLab = SongLab.get(getActivity());
        songLab.playSong(mp, mSong);
        playCycle();
        setTimeView(mp.getDuration());
    }


    public void setTimeView(int duration) {
        // Minutes are not wrapped and seconds use modulo 60. For example, 65000 ms shows as
        // "01:05" and 6000000 ms as "100:00".
        mSongTime.setText(String.format("%02d:%02d", duration / 60000, duration / 1000 % 60));
    }

    public void setTimeDuration(int duration) {
        mSongTimeDuration.setText(String.format("%02d:%02d", duration / 60000, duration / 1000 % 60));
    }
}
