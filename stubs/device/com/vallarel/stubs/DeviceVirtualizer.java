// Stand-in for a device's virtualizer engine, applied by robolectric.properties: answers its
// strength parameters the way DeviceBassBoost does.
package com.vallarel.stubs;

import android.media.audiofx.Virtualizer;

import org.robolectric.annotation.Implements;

@Implements(Virtualizer.class)
public class DeviceVirtualizer extends DeviceBassBoost {
}
