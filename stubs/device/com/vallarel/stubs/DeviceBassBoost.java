// Stand-in for a device's bass-boost engine, applied by robolectric.properties: strength is
// supported and starts at 0; a strength that was set is kept by ShadowAudioEffect.
package com.vallarel.stubs;

import android.media.audiofx.BassBoost;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

@Implements(BassBoost.class)
public class DeviceBassBoost extends ShadowAudioEffect {

    //Parameter 0 is "strength supported" (int), 1 the strength (short), for both effects
    private static final int PARAM_STRENGTH_SUPPORTED = 0;
    private static final int PARAM_STRENGTH = 1;

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
        int param = key.duplicate().order(ByteOrder.nativeOrder()).getInt(0);
        if (param == PARAM_STRENGTH_SUPPORTED) {
            ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
            value.putInt(1).rewind();
            return Optional.of(value);
        } else if (param == PARAM_STRENGTH) {
            return Optional.of(DeviceEqualizer.shorts((short) 0));
        }
        return Optional.empty();
    }
}
