// Stand-in for a device's media player, applied by robolectric.properties: like a device, a
// player that holds no song yet answers a duration of 0 and ignores start(), where Robolectric's
// own throws.
package com.vallarel.stubs;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected int getDuration() {
        return getMediaInfo() == null ? 0 : super.getDuration();
    }

    @Implementation
    @Override
    protected void start() {
        if (getMediaInfo() != null) {
            super.start();
        }
    }
}
