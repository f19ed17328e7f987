/*
 * Drives the equalizer screen against the shared player after playFirstSong has started Autumn
 * Road. The tests check how slider progress maps onto band levels, how the bass boost and
 * virtualizer strengths and the enable box work, the case of a player without an audio session,
 * cleanup on destroy, frequency labels, and the player controls on this screen.
 */
package com.vallarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class EqualizerTest extends AppTest {

    /**
     * The static player the song list shares; state changed here carries across tests unless it is
     * restored.
     */
    static final MediaPlayer mp = SongListFragment.mp;

    /**
     * A song must be playing before the screen opens, so that the effects attach to a live
     * session.
     */
    EqualizerActivity openEqualizer() {
        playFirstSong();
        return open(EqualizerActivity.class, new Intent(app, EqualizerActivity.class));
    }

    @Test
    public void slidersSetTheBandsAndTheEffectsOfThePlayersSession() {
        EqualizerActivity activity = openEqualizer();
        EqualizerFragment fragment = (EqualizerFragment) fragment(activity);
        assertEquals("30Hz-120Hz", text(activity, R.id.slider_label_1));
        assertEquals("7kHz-20kHz", text(activity, R.id.slider_label_5));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slider_5).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.slider_6).getVisibility());

        ((SeekBar) activity.findViewById(R.id.slider_2)).setProgress(75);
        // Progress maps linearly from 0..100 onto -1500..1500: 75 gives -1500 + 75 × 3000 / 100 =
        // 750.
        assertEquals(750, EqualizerFragment.eq.getBandLevel((short) 1));
        ((SeekBar) activity.findViewById(R.id.bass_boost)).setProgress(600);
        assertEquals(600, fragment.bb.getRoundedStrength());
        ((SeekBar) activity.findViewById(R.id.virtualizer)).setProgress(300);
        assertEquals(300, fragment.vr.getRoundedStrength());

        click(activity, R.id.enabled);
        assertFalse(EqualizerFragment.eq.getEnabled());
        click(activity, R.id.enabled);
        assertTrue(EqualizerFragment.eq.getEnabled());

        // Flat resets each band to 0 and both strengths to 0, and the sliders follow: level 0 is
        // progress 50.
        click(activity, R.id.flat);
        assertEquals(0, EqualizerFragment.eq.getBandLevel((short) 1));
        assertEquals(50, ((SeekBar) activity.findViewById(R.id.slider_2)).getProgress());
        assertEquals(0, fragment.bb.getRoundedStrength());
        assertEquals(0, fragment.vr.getRoundedStrength());
    }

    @Test
    public void sliderProgressMapsOntoTheBandLevelRangeAndBack() {
        EqualizerActivity activity = openEqualizer();
        SeekBar slider = activity.findViewById(R.id.slider_1);
        slider.setProgress(0);
        // Progress 0 is the bottom of the range, -1500.
        assertEquals(-1500, EqualizerFragment.eq.getBandLevel((short) 0));
        slider.setProgress(100);
        assertEquals(1500, EqualizerFragment.eq.getBandLevel((short) 0));
        slider.setProgress(33);
        // Progress 33 gives -1500 + 33 × 30 = -510.
        assertEquals(-510, EqualizerFragment.eq.getBandLevel((short) 0));

        EqualizerFragment.eq.setBandLevel((short) 0, (short) -750);
        ((EqualizerFragment) fragment(activity)).updateSliders();
        assertEquals(25, slider.getProgress());

        // a device with more bands than the eight sliders
        ((EqualizerFragment) fragment(activity)).num_sliders = 10;
        // Flat has to run with a band count above the slider count; slider 1 still returns to the
        // middle.
        click(activity, R.id.flat);
        assertEquals(50, slider.getProgress());
    }

    @Test
    public void aPlayerWithoutSessionOpensTheScreenWithoutEffects() {
        int session = mp.getAudioSessionId();
        // Session 0 stands for a player without an audio session; the screen hides the sliders and
        // leaves the box unchecked.
        mp.setAudioSessionId(0);
        try {
            EqualizerActivity activity = openEqualizer();
            assertEquals(View.GONE, activity.findViewById(R.id.slider_1).getVisibility());
            assertFalse(((CheckBox) activity.findViewById(R.id.enabled)).isChecked());
            // Clicking the box with no equalizer attached must go through without an error.
            click(activity, R.id.enabled);
        } finally {
            // Restored in finally because the player is static and shared with the other tests.
            mp.setAudioSessionId(session);
        }
    }

    @Test
    public void leavingTheScreenStopsItsTickAndItsCallListener() {
        playFirstSong();
        ActivityController<EqualizerActivity> controller =
                Robolectric.buildActivity(EqualizerActivity.class, new Intent(app, EqualizerActivity.class)).setup();
        EqualizerFragment fragment = (EqualizerFragment) fragment(controller.get());
        // A full teardown, so the checks below see the state after onDestroy.
        controller.pause().stop().destroy();
        assertFalse(fragment.handler.hasCallbacks(fragment.runnable));
        // Uses SongListTest's shared call check on the destroyed screen.
        SongListTest.callLeavesThePlayer(controller.get(), true);
    }

    @Test
    public void milliHzToStringTruncatesToWholeUnits() {
        EqualizerFragment fragment = new EqualizerFragment();
        // Values are truncated by whole thousands: 999 mHz is below 1 Hz and gives an empty
        // string, 999999 gives 999Hz, and 3600000 gives 3kHz, not 4kHz.
        assertEquals("", fragment.milliHzToString(999));
        assertEquals("1Hz", fragment.milliHzToString(1000));
        assertEquals("999Hz", fragment.milliHzToString(999999));
        assertEquals("1kHz", fragment.milliHzToString(1000000));
        assertEquals("3kHz", fragment.milliHzToString(3600000));
    }

    @Test
    public void playerControlsAndSongLabelWorkHereToo() {
        EqualizerActivity activity = openEqualizer();
        // playFirstSong plays from no playlist, so the label carries the All Songs prefix.
        assertEquals("All Songs: Autumn Road", text(activity, R.id.song_name));
        assertEquals("Pause", text(activity, R.id.play));
        SongListTest.callPausesAndResumes(activity);

        // Back from the first song wraps to the last in title order, Morning Light, whose 3 s
        // length shows as 00:03.
        click(activity, R.id.back);
        assertEquals("All Songs: Morning Light", text(activity, R.id.song_name));
        assertEquals("00:03", text(activity, R.id.time_view));
        click(activity, R.id.next);
        assertEquals("All Songs: Autumn Road", text(activity, R.id.song_name));
        click(activity, R.id.play);
        assertFalse(mp.isPlaying());
        SongListTest.callLeavesThePlayer(activity, false);
        click(activity, R.id.play);
        // The middle of the 4 s Autumn Road is about 2000 ms, allowed to be off by 100 ms.
        dragSeekBarToMiddle(activity);
        assertEquals(2000, mp.getCurrentPosition(), 100);

        // The label closes this screen and sends the current title in an extra under a key shared
        // with other screens.
        click(activity, R.id.song_name);
        assertTrue(activity.isFinishing());
        assertEquals("Autumn Road", shadowOf(activity).getNextStartedActivity()
                .getStringExtra("com.example.alexsample.musicplayer.playlist_id"));
    }
}
