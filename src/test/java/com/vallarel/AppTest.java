package com.vallarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.vallarel.stubs.StartApp;

import java.io.File;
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
    @SuppressWarnings("unchecked")
    static <T extends Activity> T openNext(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(expected, intent);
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

    static android.view.View row(Activity activity, int listId, int position) {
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
