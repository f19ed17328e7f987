/*
 * Opens VisualizerActivity on top of a player that SongListFragment has already loaded. It checks
 * that the screen starts playback, enables a Visualizer on it, draws captured waveforms in
 * VisualizerView and releases the Visualizer when the activity pauses. The player controls, song
 * label and menu are checked too, and they must behave the same as on the song list.
 * BusyVisualizer replaces the visualizer shadow in one test, so that every construction fails and
 * the screen must manage without one. linePixels measures drawing by rendering the view to a
 * bitmap.
 */
package com.vallarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;

import com.vallarel.stubs.DeviceVisualizer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

public class VisualizerTest extends AppTest {

    /**
     * The same static player the song list uses, so a song chosen there is still loaded when this
     * screen opens.
     */
    static final MediaPlayer mp = SongListFragment.mp;

    //Counts the pixels drawn in the waveform's colour
    static int linePixels(VisualizerView view) {
        // Sized to the view's laid-out size; createBitmap throws if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Only exact matches count, so anti-aliased edge pixels in other shades are left
                // out.
                count += bitmap.getPixel(x, y) == Color.rgb(0, 128, 255) ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void startsThePlayerAndDrawsTheCapturedWaveformThenReleasesOnLeaving() {
        playFirstSong();
        // Pausing first lets the check after setup show that this screen restarts playback.
        mp.pause();
        ActivityController<VisualizerActivity> controller =
                Robolectric.buildActivity(VisualizerActivity.class, new Intent(app, VisualizerActivity.class)).setup();
        // Runs the tasks posted to the main looper during setup.
        idle();
        VisualizerActivity activity = controller.get();
        assertTrue(mp.isPlaying());
        Visualizer visualizer = ReflectionHelpers.getField(fragment(activity), "mVisualizer");
        assertTrue(visualizer.getEnabled());
        // 1024 is the top of the capture-size range that DeviceVisualizer reports.
        assertEquals(1024, visualizer.getCaptureSize());

        VisualizerView view = activity.findViewById(R.id.myvisualizerview);
        // Before any capture the view draws nothing in the waveform colour.
        assertEquals(0, linePixels(view));
        ShadowVisualizer shadow = Shadow.extract(visualizer);
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                for (int i = 0; i < waveform.length; i++) {
                    // Alternating samples of 20 and -120 give a wave that swings hard on every
                    // step, so the line cannot collapse to nothing.
                    waveform[i] = (byte) (i % 2 == 0 ? 20 : -120);
                }
                return Visualizer.SUCCESS;
            }
        });
        // Delivers one waveform from the source above to the fragment's capture listener.
        shadow.triggerDataCapture();
        assertTrue(linePixels(view) > 100);
        // each segment runs along its degree's radius, its end at the second sample's distance
        float[] points = ReflectionHelpers.getField(view, "mPoints");
        double radius = 120 * (double) ReflectionHelpers.getField(view, "outerRadiusMultiplier");
        // mPoints holds four floats per degree, a segment's start x, y and end x, y, so offsets 2
        // and 3 are the end point; its distance from the view's centre must match for all 360
        // degrees within 0.01.
        for (int i = 0; i < 360; i++) {
            assertEquals(radius, Math.hypot(points[i * 4 + 2] - view.getWidth() / 2,
                    points[i * 4 + 3] - view.getHeight() / 2), 0.01);
        }

        // Pausing ends this screen and releases the visualizer, which the next call proves by
        // throwing.
        controller.pause();
        assertTrue(activity.isFinishing());
        // a released visualizer refuses every call
        assertThrows(IllegalStateException.class, visualizer::getEnabled);
    }

    @Test
    public void playerControlsSongLabelAndMenuWork() {
        playFirstSong();
        VisualizerActivity activity = open(VisualizerActivity.class, new Intent(app, VisualizerActivity.class));
        // The first song in title order is Autumn Road.
        assertEquals("All Songs: Autumn Road", text(activity, R.id.song_name));
        SongListTest.callPausesAndResumes(activity);

        click(activity, R.id.next);
        assertEquals("All Songs: City Rain", text(activity, R.id.song_name));
        // Next moves to City Rain, and its 5000 ms length gives 00:05.
        assertEquals("00:05", text(activity, R.id.time_view));
        click(activity, R.id.back);
        click(activity, R.id.back);
        // Two steps back go to Autumn Road, then wrap to the last song, Morning Light.
        assertEquals("All Songs: Morning Light", text(activity, R.id.song_name));
        click(activity, R.id.play);
        assertFalse(mp.isPlaying());
        assertEquals("Play", text(activity, R.id.play));
        // A call leaves the user's pause in place on this screen as well.
        SongListTest.callLeavesThePlayer(activity, false);
        click(activity, R.id.play);
        dragSeekBarToMiddle(activity);
        // Morning Light runs 3000 ms, so the middle of the bar is 1500 ms, giving 1 whole second
        // on the label.
        assertEquals(1500, mp.getCurrentPosition(), 100);
        assertEquals("00:01", text(activity, R.id.time_duration));
        ((VisualizerFragment) fragment(activity)).setTimeView(3725000);
        // Formats time the same way as the song list does: 3725000 ms reads 62:05.
        assertEquals("62:05", text(activity, R.id.time_view));

        shadowOf(activity).clickMenuItem(R.id.menu_item_equalizer_playlist);
        // The equalizer menu item finishes this screen as it opens the equalizer.
        assertTrue(activity.isFinishing());
        openNext(activity, EqualizerActivity.class);

        activity = open(VisualizerActivity.class, new Intent(app, VisualizerActivity.class));
        click(activity, R.id.song_name);
        // A fresh screen still shows Morning Light, since the player is shared, and the label
        // passes that title as a string extra of the activity it starts.
        assertEquals("Morning Light", shadowOf(activity).getNextStartedActivity()
                .getStringExtra("com.example.alexsample.musicplayer.playlist_id"));
    }

    //A visualizer engine that can't be had, as when another app holds the session
    @Implements(Visualizer.class)
    public static class BusyVisualizer extends DeviceVisualizer {
        /**
         * Robolectric routes the Visualizer constructor through __constructor__, so every new
         * Visualizer for any session throws, while the capture-size range and rate still come from
         * DeviceVisualizer.
         */
        @Implementation
        protected void __constructor__(int audioSession) {
            throw new UnsupportedOperationException();
        }
    }

    @Test
    @Config(shadows = BusyVisualizer.class)
    public void withoutAVisualizerTheScreenStillPlaysAndCloses() {
        playFirstSong();
        ActivityController<VisualizerActivity> controller =
                Robolectric.buildActivity(VisualizerActivity.class, new Intent(app, VisualizerActivity.class)).setup();
        // Playback starts even though no visualizer could be created.
        assertTrue(mp.isPlaying());
        controller.pause().stop().destroy();
        // The full teardown completes without throwing, and the activity ends up finishing.
        assertTrue(controller.get().isFinishing());
    }
}
