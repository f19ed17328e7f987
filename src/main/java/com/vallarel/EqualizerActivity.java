/*
 * Hosts a new EqualizerFragment as the one fragment its record-permission base class shows.
 */
package com.vallarel;

import android.support.v4.app.Fragment;

/**
 * Displays an EqualizerFragment
 */
public class EqualizerActivity extends SingleFragmentActivityRecordPermissions {

    @Override
    protected Fragment createFragment() {
        return new EqualizerFragment();
    }
}
