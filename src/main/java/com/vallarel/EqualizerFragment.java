/*
 * Builds a playback screen that shapes the sound of a MediaPlayer shared with SongListFragment,
 * using an Equalizer, BassBoost and Virtualizer attached to its audio session, and adds
 * play/pause, next, back, a position bar and a song title. onCreateView finds the views, creates
 * the effects when the session id is nonzero, hides the controls that have no band or effect
 * behind them, and loads the effect state into the sliders through updateUI. Slider moves reach
 * onProgressChanged, which converts a percentage position into an equalizer level in millibels.
 * playCycle polls the playback position once a second through a Handler, and a PhoneStateListener
 * pauses and resumes the player around calls; onDestroy detaches both. Track changes go through
 * PlaylistLab, and the title and time texts are then refreshed.
 */
package com.vallarel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

public class EqualizerFragment extends Fragment implements SeekBar.OnSeekBarChangeListener,
                                                CompoundButton.OnCheckedChangeListener,
                                                View.OnClickListener{

    AdView mAdview;
    private InterstitialAd mInterstitialAd;
    TextView bass_boost_label = null;
    SeekBar bass_boost = null;
    SeekBar virtualizer = null;
    TextView virtualizer_label = null;
    CheckBox enabled = null;
    Button flat = null;
    protected int backgroundColor = Color.BLACK;

    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    private boolean isPauseInCall = false;

    BassBoost bb = null;
    Virtualizer vr = null;
    Handler handler = new Handler();



    private SongLab mSongLab;
    private Button mNextButton;
    private Button mBackButton;
    private Button mPlayButton;
    private TextView mSongTime;
    private TextView mSongTimeDuration;
    Runnable runnable;
    /**
     * Read once, when this class is initialized, so a later reassignment of SongListFragment.mp is
     * not seen here.
     */
    static MediaPlayer mp = SongListFragment.mp;
    SeekBar seekBar;

    private TextView mSongName;
    private Playlist currentPlaylist;
    private Song currentSong;

    /**
     * Static, so all instances share it; each onCreateView with a nonzero session replaces it with
     * a new Equalizer.
     */
    static Equalizer eq = null;

    /**
     * The 0 and 100 defaults hold until onCreateView overwrites them with the equalizer's band
     * level range in millibels.
     */
    int min_level = 0;
    int max_level = 100;
    static final int MAX_SLIDERS = 8;
    /**
     * One entry per slider view in the layout, so bands past MAX_SLIDERS get no control.
     */
    SeekBar sliders[] = new SeekBar[MAX_SLIDERS];
    TextView slider_labels[] = new TextView[MAX_SLIDERS];
    /**
     * Band count reported by the equalizer; it stays 0 when no equalizer is enabled, and then the
     * loop that hides unused rows hides all eight sliders.
     */
    int num_sliders = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the progress tick and the call listener of this screen
        handler.removeCallbacks(runnable);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is coloured from backgroundColor, which is black unless the field is
        // changed before the view is created.
        View v = inflater.inflate(R.layout.fragment_equalizer, container, false);
        v.setBackgroundColor(backgroundColor);

        mAdview = (AdView) v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdview.loadAd(adRequest);

        enabled = (CheckBox)v.findViewById(R.id.enabled);
        enabled.setTextColor(Color.BLUE);
        enabled.setOnCheckedChangeListener(this);

        flat = (Button)v.findViewById(R.id.flat);
        flat.setOnClickListener(this);

        bass_boost = (SeekBar)v.findViewById(R.id.bass_boost);
        bass_boost.setOnSeekBarChangeListener(this);
        bass_boost_label = (TextView)v.findViewById(R.id.bass_boost_label);
        bass_boost_label.setTextColor(Color.BLUE);

        virtualizer = (SeekBar)v.findViewById(R.id.virtualizer);
        virtualizer.setOnSeekBarChangeListener(this);
        virtualizer_label = (TextView)v.findViewById(R.id.virtualizer_label);
        virtualizer_label.setTextColor(Color.BLUE);


        sliders[0] = (SeekBar)v.findViewById(R.id.slider_1);
        slider_labels[0] = (TextView)v.findViewById(R.id.slider_label_1);
        slider_labels[0].setTextColor(Color.BLUE);

        sliders[1] = (SeekBar)v.findViewById(R.id.slider_2);
        slider_labels[1] = (TextView)v.findViewById(R.id.slider_label_2);
        slider_labels[1].setTextColor(Color.BLUE);

        sliders[2] = (SeekBar)v.findViewById(R.id.slider_3);
        slider_labels[2] = (TextView)v.findViewById(R.id.slider_label_3);
        slider_labels[2].setTextColor(Color.BLUE);

        sliders[3] = (SeekBar)v.findViewById(R.id.slider_4);
        slider_labels[3] = (TextView)v.findViewById(R.id.slider_label_4);
        slider_labels[3].setTextColor(Color.BLUE);

        sliders[4] = (SeekBar)v.findViewById(R.id.slider_5);
        slider_labels[4] = (TextView)v.findViewById(R.id.slider_label_5);
        slider_labels[4].setTextColor(Color.BLUE);

        sliders[5] = (SeekBar)v.findViewById(R.id.slider_6);
        slider_labels[5] = (TextView)v.findViewById(R.id.slider_label_6);
        slider_labels[5].setTextColor(Color.BLUE);

        sliders[6] = (SeekBar)v.findViewById(R.id.slider_7);
        slider_labels[6] = (TextView)v.findViewById(R.id.slider_label_7);
        slider_labels[6].setTextColor(Color.BLUE);

        sliders[7] = (SeekBar)v.findViewById(R.id.slider_8);
        slider_labels[7] = (TextView)v.findViewById(R.id.slider_label_8);
        slider_labels[7].setTextColor(Color.BLUE);

        // Session id 0 means the player has no session to attach to. Priority 1 is above the
        // normal level of 0 for control of a shared effect engine.
        if (mp.getAudioSessionId() != 0) { eq = new Equalizer(1, mp.getAudioSessionId()); }
        if (eq != null) {
            eq.setEnabled(true);
            // If enabling does not take effect, no bands are set up and num_sliders stays 0.
            if (eq.getEnabled()) {
                num_sliders = eq.getNumberOfBands();
                short bands[] = eq.getBandLevelRange();
                this.min_level = bands[0];
                // bands[0] is the lowest and bands[1] the highest settable level, both in
                // millibels.
                this.max_level = bands[1];

                int i = 0;
                while (i < num_sliders && i < MAX_SLIDERS) {
                    // The range comes back in milliHertz as {low, high}; {30000, 120000} is
                    // labelled "30Hz-120Hz".
                    int freqs[] = eq.getBandFreqRange((short)i);
                    sliders[i].setOnSeekBarChangeListener(this);
                    slider_labels[i].setText(formatBandLabel(freqs));
                    i++;
                }
            }
        }
        // Starts at the first band the equalizer lacks and hides the rest of the rows.
        for(int i = num_sliders; i < MAX_SLIDERS; i++) {
            sliders[i].setVisibility(View.GONE);
            slider_labels[i].setVisibility(View.GONE);
        }

        // Without a session bb and vr stay null, and the checks below hide their controls.
        if (mp.getAudioSessionId() != 0) {
            bb = new BassBoost(1, mp.getAudioSessionId());
            vr = new Virtualizer(1,mp.getAudioSessionId());
        }

        if (bb == null) {
            bass_boost.setVisibility(View.GONE);
            bass_boost_label.setVisibility(View.GONE);
        }
        if (vr == null) {
            virtualizer.setVisibility(View.GONE);
            virtualizer_label.setVisibility(View.GONE);
        }
        // Must come after the views are found and the effects are created, because it reads both.
        updateUI();

        mSongName = (TextView) v.findViewById(R.id.song_name);
        setSongName();
        // Tapping the title finishes this activity and opens the list the song came from: that
        // playlist's list by id, or the all-songs list, which gets the song title when there is a
        // current song.
        mSongName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                if (currentPlaylist == null) {
                    if (currentSong != null) {
                        Intent i = SongListActivity.newIntent(getActivity(), currentSong.getTitle());
                        startActivity(i);
                    } else {
                        Intent i = new Intent(getContext(), SongListActivity.class);
                        startActivity(i);
                    }
                } else {
                    Intent i = PlaylistSongListActivity.newIntent(getActivity(), currentPlaylist.getId());
                    startActivity(i);
                }
            }
        });

//Time View
       mSongTime = (TextView) v.findViewById(R.id.time_view);
        mSongTime.setText("00:00");
        mSongTimeDuration = (TextView) v.findViewById(R.id.time_duration);
        mSongTimeDuration.setText("00:00");

//Play Button View
        mPlayButton = (Button) v.findViewById(R.id.play);
        // The shared player may already be playing when the screen opens, so the label follows its
        // state. The label names the action a tap will take.
        setPlayButton();
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mp.isPlaying()) { 
                    mp.pause();
                    mPlayButton.setText("Play");
                } else {
                    mp.start();
                    mPlayButton.setText("Pause");
                    // Restarts the once-a-second tick, because playCycle stops rescheduling while
                    // the player is paused.
                    playCycle();
                }
            }
        });

//Next Button View
        mNextButton = (Button) v.findViewById(R.id.next);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playNext();
            }
        });

//Back Button View
        mBackButton = (Button) v.findViewById(R.id.back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playBack();
            }
        });

//Song Timer Set up
        setTimeView(mp.getDuration());
        seekBar = (SeekBar)v.findViewById(R.id.seekBar);
        // The bar's maximum is the duration in milliseconds, so progress and player position share
        // one scale.
        seekBar.setMax(mp.getDuration());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags seek the player; the setProgress calls in playCycle report
                // fromUser false and so do not seek back.
                if(b) {
                    mp.seekTo(i);
                    setTimeDuration(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Starts the tick at once if the player is already playing when the view is built.
        playCycle();
        // Replaces any completion listener already set on the shared player, so a finished track
        // moves to the next one from this screen.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playNext();
            }
        });

//PHONE CALL STATE START STOP
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager != null) {
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    switch (state) {
                        // Ringing and off-hook both pause playback. Idle resumes playback only
                        // after one of these states has paused it and set the flag.
                        case TelephonyManager.CALL_STATE_RINGING:
                        case TelephonyManager.CALL_STATE_OFFHOOK:
//when a call arrives, pause if the player is playing
                            if (mp != null) {
                                if(mp.isPlaying()) { mp.pause(); isPauseInCall = true; }
                            }
                            break;
                        case TelephonyManager.CALL_STATE_IDLE:
//When Call ends
                            if (mp != null) {
                                if (isPauseInCall) {
                                    isPauseInCall = false;
                                    // Starts the player only if it is not already playing, so a
                                    // resume that happened during the call does not restart it.
                                    if (!mp.isPlaying()) { mp.start(); }
                                }
                            }
                            break;
                    }
                }
            };
            // The listener stays registered until onDestroy removes it.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        return v;
    }

    /**
     * Serves the bass boost, virtualizer and band sliders, which share this listener; the position
     * bar has its own. Bass boost is turned off at progress 0 and otherwise takes the progress as
     * its strength, while the virtualizer is always enabled first.
     */
    public void onProgressChanged(SeekBar seek_bar, int progress, boolean from_user) {
        if (seek_bar == bass_boost) {
            bb.setEnabled(progress > 0);
            if (bb.getEnabled()) { bb.setStrength((short)progress); }

        } else if (seek_bar == virtualizer) {
            vr.setEnabled(true);
            if (vr.getEnabled()) { vr.setStrength((short)progress); }

        } else if (eq != null) {
            eq.setEnabled(true);
            if (eq.getEnabled()) {
                // Maps the percentage linearly onto the level range. For a range of -1500 to 1500
                // and progress 75: -1500 + (3000 * 75) / 100 = 750 millibels. Progress 50 gives 0,
                // the flat level.
                int new_val = min_level + (((max_level - min_level) * progress) / 100);
                // Finds which band slider fired; a seek bar that matches no band changes nothing.
                for(int i=0; i< num_sliders; i++) {
                    if (sliders[i] == seek_bar) {
                        eq.setBandLevel((short)i, (short)new_val);
                        return;
                    }
                }
            }
        }
    }

    public void onStartTrackingTouch(SeekBar seek_bar) {
    }

    public void onStopTrackingTouch(SeekBar seek_bar) {
    }

    public String formatBandLabel(int[] band) {
        // band[0] is the low and band[1] the high edge of the band in milliHertz.
        return milliHzToString(band[0]) + "-" + milliHzToString(band[1]);
    }

    public String milliHzToString(int milliHz) {
        // Values under 1000 give an empty string, so a band starting at 0 shows as "-60Hz".
        // Integer division truncates: 1500000 shows "1kHz".
        if (milliHz < 1000) return "";
        else if (milliHz < 1000000) return "" + (milliHz / 1000) + "Hz";
        else return "" + (milliHz / 1000000) + "kHz";
    }

    public void updateSliders() {
        for(int i=0; i<num_sliders && i<MAX_SLIDERS; i++) {
            short level = (eq != null) ? eq.getBandLevel((short)i) : 0;
            // Reverses the mapping in onProgressChanged when the range is centred on zero: level
            // 750 in a 3000 range gives 75000 / 3000 = 25, plus 50 is 75. With no equalizer the
            // level is 0, so every slider sits at 50.
            int pos = (level * 100) / (max_level - min_level);
            sliders[i].setProgress(pos + 50);
        }
    }

    public void updateBassBoost() {
        // A missing or disabled effect shows 0; otherwise the slider takes the effect's rounded
        // strength.
        if ((bb == null) || (!bb.getEnabled()))  bass_boost.setProgress(0);
        else bass_boost.setProgress(bb.getRoundedStrength());
    }

    public void updateVirtualizer() {
        if ((vr == null) || (!vr.getEnabled()))  virtualizer.setProgress(0);
        else virtualizer.setProgress(vr.getRoundedStrength());
    }

    @Override
    public void onCheckedChanged(CompoundButton first_view, boolean value) {
        // The checkbox switches only the equalizer; bass boost and virtualizer are left as they
        // are.
        if (first_view == enabled && eq != null) {
            eq.setEnabled(value);
        }
    }

    @Override
    public void onClick(View view) {
        if (view==flat) {
            setFlat();
        }
    }

    public void updateUI() {
        updateSliders();
        updateBassBoost();
        updateVirtualizer();
        // When the checked state changes, onCheckedChanged fires and writes the same state back to
        // the equalizer.
        enabled.setChecked(eq != null && eq.getEnabled());
    }
    /**
     * Sets every band to 0 millibels, the slider midpoint, and sets strength 0 on bass boost and
     * virtualizer only while they are enabled, then redraws all controls from the effects.
     */
    public void setFlat() {
        if (eq != null) {
            for(int i=0; i<num_sliders; i++) { eq.setBandLevel((short)i, (short)0); }
        }
        if (bb != null) {
            if (bb.getEnabled()) {
                bb.setEnabled(true);
                bb.setStrength((short)0);
            }
        }
        if (vr != null) {
            if (vr.getEnabled()) {
                vr.setEnabled(true);
                vr.setStrength((short)0);
            }
        }
        updateUI();
    }


    /**
     * Reads the active playlist and current song from PlaylistLab. The text is "No Current Song"
     * with no song, "All Songs: <title>" with no active playlist, and "<playlist>: <title>"
     * otherwise.
     */
    private void setSongName() {
        PlaylistLab playlistLab = PlaylistLab.get(getActivity());
        currentPlaylist = playlistLab.getActivePlaylist(playlistLab.getAllPlaylists());
        if (playlistLab != null) {
            currentSong = playlistLab.getCurrentSong();
        }
        if (currentSong == null) {
            mSongName.setText("No Current Song");
        } else if (currentPlaylist == null) {
            mSongName.setText("All Songs: " + currentSong.getTitle());
        } else {
            mSongName.setText(currentPlaylist.getPlaylist() + ": " + currentSong.getTitle());
        }
    }

    /**
     * Asks PlaylistLab for the next song, passing the player, and shows that song's duration cast
     * to int; with an empty library this step is skipped. The title is refreshed either way.
     */
    private void playNext() {
        PlaylistLab playlistLab = PlaylistLab.get(getActivity());
        SongLab songLab = SongLab.get(getActivity());
        List<Song> allSongs = songLab.getAllSongs();
        if (allSongs.size() != 0) {
            setTimeView((int) playlistLab.getNextSong(mp).getDuration());
        }
        setSongName();
    }

    /**
     * Mirrors playNext, asking PlaylistLab for the previous song instead.
     */
    public void playBack() {
        PlaylistLab playlistLab = PlaylistLab.get(getActivity());
        SongLab songLab = SongLab.get(getActivity());
        List<Song> allSongs = songLab.getAllSongs();

        if (allSongs.size() != 0) {
            setTimeView((int) playlistLab.getPreviousSong(mp).getDuration());
        }
        setSongName();
    }

    public void playCycle() {
        // Only one tick chain runs at a time
        handler.removeCallbacks(runnable);
        // While paused no new runnable is posted, so the chain ends until the play button or the
        // view setup calls playCycle again.
        if (mp.isPlaying()) {
            seekBar.setMax(mp.getDuration());
            seekBar.setProgress(mp.getCurrentPosition());
            setTimeDuration(mp.getCurrentPosition());
            runnable = new Runnable() {
                @Override
                public void run() {
                    playCycle();
                }
            };
            // Each run calls playCycle, which clears itself and posts the next tick 1000 ms later.
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Writes to mSongTime. The value is milliseconds formatted as minutes:seconds, whatever the
     * time zone: 3725000 ms shows "62:05".
     */
    public void setTimeView(int duration) {
        mSongTime.setText(String.format("%02d:%02d", duration / 60000, duration / 1000 % 60));
    }

    /**
     * Writes to mSongTimeDuration. Uses the same formatting as setTimeView.
     */
    public void setTimeDuration(int duration) {
        mSongTimeDuration.setText(String.format("%02d:%02d", duration / 60000, duration / 1000 % 60));
    }
    private void setPlayButton() {
        if (mp.isPlaying()) {
            mPlayButton.setText("Pause");
        } else {
            mPlayButton.setText("Play");
        }
    }

}
