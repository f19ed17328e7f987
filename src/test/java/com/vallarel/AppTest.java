package com.vallarel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.vallarel.stubs.StartApp;

import java.io.File;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the app's tests: the permissions granted, the three songs of stubs/music in the music
 * library (Autumn Road 4 s, City Rain 5 s, Morning Light 3 s, in title order) and the app's
 * statics back to a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    Application app;

    @Before
    public void freshStart() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(SongLab.class, "sSongLab", null);
        ReflectionHelpers.setStaticField(PlaylistLab.class, "sPlaylistLab", null);
        SongLab.mSongs = null;
        EqualizerFragment.eq = null;
        SongListFragment.mp.reset();
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        StartApp.grantPermissions(app);
        addSongs();
        // a phone in a half-hour time zone, where times shown as a clock would be off
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    void addSongs() throws Exception {
        StartApp.addSongs(app, new File("stubs/music"));
    }

    static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    static SongListActivity launch() {
        return open(SongListActivity.class, new Intent(RuntimeEnvironment.getApplication(), SongListActivity.class));
    }

    //Opens the screen that the activity started last, with the intent the app built
    static <T extends Activity> T openNext(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(expected, intent);
    }

    //Drags the seek bar to its middle as a finger would
    static void dragSeekBarToMiddle(Activity activity) {
        View bar = activity.findViewById(R.id.seekBar);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2, 5, 0));
        idle();
    }

    //Stores playlists as the app does: "Road Trip" (Morning Light, Autumn Road), "Calm" (City Rain), "Gym" (none)
    static void storePlaylists(SharedPreferences prefs) {
        prefs.edit().putInt("playlist_count", 3)
                .putString("playlist1", "Road Trip").putInt("playlist1song_count", 2)
                .putInt("playlist1song1", 2).putInt("playlist1song2", 0)
                .putString("playlist2", "Calm").putInt("playlist2song_count", 1).putInt("playlist2song1", 1)
                .putString("playlist3", "Gym").putInt("playlist3song_count", 0)
                .commit();
    }

    //The stored playlist at the position, opened from the launcher through the playlist list
    PlaylistSongListActivity openPlaylist(int position) {
        storePlaylists(PreferenceManager.getDefaultSharedPreferences(app));
        SongListActivity songs = launch();
        click(songs, R.id.song_playlist);
        PlaylistListActivity playlists = openNext(songs, PlaylistListActivity.class);
        tapRow(playlists, R.id.playlist_recycler_view, position);
        return openNext(playlists, PlaylistSongListActivity.class);
    }

    //Plays the library's first song (Autumn Road) as the all-songs list does, for the effect screens
    static void playFirstSong() {
        SongLab lab = SongLab.get(RuntimeEnvironment.getApplication());
        Song song = lab.getAllSongs().get(0);
        song.setActiveSong(true);
        lab.playSong(SongListFragment.mp, song);
    }

    static Fragment fragment(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    //Taps the row at the position of the list
    static void tapRow(Activity activity, int listId, int position) {
        row(activity, listId, position).performClick();
        idle();
    }

    //Holds a finger on the view past the long-press time, then lifts it
    static void longPress(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        play(ViewConfiguration.getLongPressTimeout() + 200);
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    //Titles of the rows that the list shows
    static String rows(Activity activity, int listId, int textId) {
        RecyclerView list = activity.findViewById(listId);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.append(i == 0 ? "" : ", ")
                    .append(((TextView) list.getChildAt(i).findViewById(textId)).getText());
        }
        return titles.toString();
    }
}
