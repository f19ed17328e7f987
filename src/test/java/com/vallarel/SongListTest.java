/*
 * Drives SongListActivity and its SongListFragment as a user would, with taps, menu clicks, drags
 * and phone-call state changes, then checks labels, row colours, started activities and the
 * player. Every playback check reads the static MediaPlayer that SongListFragment holds, so it
 * sees the state the screen left behind. The library's songs sort as Autumn Road, City Rain and
 * Morning Light at rows 0 to 2. The two call helpers are static so VisualizerTest can run the same
 * phone-call checks against its screen.
 */
package com.vallarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SongListTest extends AppTest {

    /**
     * The player the screens drive; tests read its play state, duration and position directly.
     */
    static final android.media.MediaPlayer mp = SongListFragment.mp;

    /**
     * Casts the background to ColorDrawable, so the row must have a plain colour background or
     * this throws ClassCastException.
     */
    static int background(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void listsEverySongOfTheLibraryByTitle() {
        SongListActivity activity = launch();
        // Rows appear in title order, joined with a comma and space; before any tap the label
        // shows that nothing is current.
        assertEquals("Autumn Road, City Rain, Morning Light",
                rows(activity, R.id.song_recycler_view, R.id.list_item_song_title_text_view));
        assertEquals("No Current Song", text(activity, R.id.song_name));
    }

    @Test
    public void tappingASongPlaysAndHighlightsItAndOpensTheVisualizer() {
        // An active playlist is set up before launch so the test can show that choosing a song
        // from All Songs clears it.
        Playlist active = new Playlist();
        PlaylistLab.get(app).addPlaylist(active);
        active.setActivePlaylist(true);
        SongListActivity activity = launch();

        tapRow(activity, R.id.song_recycler_view, 1);
        assertTrue(mp.isPlaying());
        // City Rain's length as the player knows it; 5000 ms is why the total-time label reads
        // 00:05 below.
        assertEquals(5000, mp.getDuration());
        assertEquals("All Songs: City Rain", text(activity, R.id.song_name));
        assertEquals(Color.BLUE, background(row(activity, R.id.song_recycler_view, 1)));
        assertFalse(active.getActivePlaylist());
        openNext(activity, VisualizerActivity.class);
    }

    @Test
    public void playPauseSeekAndTimeLabels() {
        SongListActivity activity = launch();
        tapRow(activity, R.id.song_recycler_view, 1);
        assertEquals("00:05", text(activity, R.id.time_view));

        // one tick a second, the first a second after the song was prepared
        play(2050);
        // With the first tick at 1000 ms and one each second after, 2050 ms of play gives ticks at
        // 1000 and 2000, so the label reads 2 s and the bar sits near 2000 within 100 ms.
        assertEquals("00:02", text(activity, R.id.time_duration));
        assertEquals(2000, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress(), 100);

        click(activity, R.id.play);
        assertFalse(mp.isPlaying());
        // The button's label names the action it will perform next, so a paused player shows Play.
        assertEquals("Play", text(activity, R.id.play));
        click(activity, R.id.play);
        assertTrue(mp.isPlaying());
        assertEquals("Pause", text(activity, R.id.play));

        // a drag to the middle of the bar seeks there
        dragSeekBarToMiddle(activity);
        // The middle of a 5000 ms bar is 2500 ms, allowed 100 ms either way.
        assertEquals(2500, mp.getCurrentPosition(), 100);
        // 2500 ms gives 2 whole seconds, so the label reads 00:02 rather than rounding up.
        assertEquals("00:02", text(activity, R.id.time_duration));

        // minutes go on past an hour
        ((SongListFragment) fragment(activity)).setTimeView(3725000);
        // 3725000 ms is 3725 s, which is 62 minutes and 5 seconds.
        assertEquals("62:05", text(activity, R.id.time_view));
    }

    @Test
    public void nextAndBackWrapAroundAndCompletionPlaysTheNext() {
        SongListActivity activity = launch();
        // Starts on the last row, Morning Light, so next must wrap to row 0.
        tapRow(activity, R.id.song_recycler_view, 2);

        click(activity, R.id.next);
        assertEquals("All Songs: Autumn Road", text(activity, R.id.song_name));
        // Back from row 0 wraps to the last row, and back again steps to City Rain.
        click(activity, R.id.back);
        assertEquals("All Songs: Morning Light", text(activity, R.id.song_name));
        click(activity, R.id.back);
        assertEquals("All Songs: City Rain", text(activity, R.id.song_name));

        // 5500 ms runs past City Rain's 5000 ms end; completion moves to the next song, whose 3000
        // ms length confirms that Morning Light is loaded and already playing.
        play(5500);
        assertEquals("All Songs: Morning Light", text(activity, R.id.song_name));
        assertEquals(3000, mp.getDuration());
        assertTrue(mp.isPlaying());
    }

    @Test
    public void startedWithATitleMarksThatSongAndTheLabelOpensTheActivePlaylist() {
        // A title passed in the intent marks that song as current and highlights its row, just as
        // a tap would.
        SongListActivity activity = open(SongListActivity.class, SongListActivity.newIntent(app, "City Rain"));
        assertEquals("All Songs: City Rain", text(activity, R.id.song_name));
        assertEquals(Color.BLUE, background(row(activity, R.id.song_recycler_view, 1)));

        // A one-song active playlist makes the song label lead to the playlist's song list instead
        // of All Songs.
        Playlist playlist = new Playlist();
        playlist.setPlaylist("Road Trip");
        playlist.setPlaylistSongs(new java.util.ArrayList<>(Arrays.asList(SongLab.get(app).getAllSongs().get(0))));
        PlaylistLab.get(app).addPlaylist(playlist);
        playlist.setActivePlaylist(true);
        activity = launch();
        click(activity, R.id.song_name);
        openNext(activity, PlaylistSongListActivity.class);
    }

    @Test
    public void privacyPolicyDialogClosesOnCancelAndHeaderLinksAreClickable() {
        SongListActivity activity = launch();
        // LinkMovementMethod is what lets links inside the header text respond to taps.
        assertTrue(((TextView) activity.findViewById(R.id.textView)).getMovementMethod() instanceof LinkMovementMethod);

        click(activity, R.id.privacy_policy);
        // Reads the most recently shown dialog, which here is the one the privacy-policy button
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void menuAndButtonsOpenTheOtherScreensAndBackFinishes() {
        SongListActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.menu_item_equalizer_playlist);
        openNext(activity, EqualizerActivity.class);
        shadowOf(activity).clickMenuItem(R.id.menu_item_visuaizer);
        openNext(activity, VisualizerActivity.class);
        click(activity, R.id.song_playlist);
        openNext(activity, PlaylistListActivity.class);

        // Back on this screen finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    //Ringing pauses the player and the end of the call resumes it
    static void callPausesAndResumes(Activity activity) {
        assertTrue(mp.isPlaying());
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Setting the call state notifies the listeners registered with this TelephonyManager, so
        // the player reacts only if the screen still has one registered.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        assertFalse(mp.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(mp.isPlaying());
    }

    //A call rings and ends without changing whether the player plays
    static void callLeavesThePlayer(Activity activity, boolean playing) {
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        // Checked while the phone is ringing and again after the call ends; a player that had been
        // paused by the user, or one with no listener attached, keeps its state throughout.
        assertEquals(playing, mp.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(playing, mp.isPlaying());
    }

    @Test
    public void aPhoneCallPausesAndItsEndResumes() {
        SongListActivity activity = launch();
        tapRow(activity, R.id.song_recycler_view, 0);
        callPausesAndResumes(activity);

        // music the user paused stays paused after the call
        click(activity, R.id.play);
        // The user's pause must survive the call's end rather than being undone by it.
        callLeavesThePlayer(activity, false);
    }

    @Test
    public void leavingTheScreenStopsItsTickAndItsCallListener() {
        ActivityController<SongListActivity> controller = Robolectric.buildActivity(SongListActivity.class).setup();
        tapRow(controller.get(), R.id.song_recycler_view, 0);
        SongListFragment fragment = (SongListFragment) fragment(controller.get());
        // Runs the remaining lifecycle steps while the song keeps playing.
        controller.pause().stop().destroy();
        // No tick runnable is left posted on the fragment's handler once the screen is gone.
        assertFalse(fragment.handler.hasCallbacks(fragment.runnable));
        // The player is still playing, so if a listener remained, the ring would have paused it.
        callLeavesThePlayer(controller.get(), true);
    }
}
