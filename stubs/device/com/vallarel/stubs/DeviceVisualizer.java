// Stand-in for a device's visualizer engine, applied by robolectric.properties: Robolectric's
// own has no capture size range or capture rate.
package com.vallarel.stubs;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class DeviceVisualizer extends ShadowVisualizer {

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    //In milliHz
    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
