// Stand-in for a device's equalizer engine, applied by robolectric.properties: Robolectric's own
// equalizer has no level range or band frequencies, so this one answers like a 5-band device.
package com.vallarel.stubs;

import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {

    //Band edges in milliHz; band i spans BAND_EDGES[i] + 1 to BAND_EDGES[i + 1]
    private static final int[] BAND_EDGES = {29999, 120000, 460000, 1800000, 7000000, 20000000};
    private static final short MIN_LEVEL = -1500;
    private static final short MAX_LEVEL = 1500;

    //Answers parameters that were never set; set ones are kept by ShadowAudioEffect
    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
        ByteBuffer k = key.duplicate().order(ByteOrder.nativeOrder());
        int param = k.getInt(0);
        if (param == Equalizer.PARAM_LEVEL_RANGE) {
            return Optional.of(shorts(MIN_LEVEL, MAX_LEVEL));
        } else if (param == Equalizer.PARAM_BAND_LEVEL && k.limit() >= 8) {
            return Optional.of(shorts((short) 0));
        } else if (param == Equalizer.PARAM_BAND_FREQ_RANGE && k.limit() >= 8) {
            int band = k.getInt(4);
            ByteBuffer value = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder());
            value.putInt(BAND_EDGES[band] + 1).putInt(BAND_EDGES[band + 1]).rewind();
            return Optional.of(value);
        }
        return super.getDefaultParameter(key);
    }

    static ByteBuffer shorts(short... values) {
        ByteBuffer value = ByteBuffer.allocate(2 * values.length).order(ByteOrder.nativeOrder());
        for (short v : values) {
            value.putShort(v);
        }
        value.rewind();
        return value;
    }
}
