/*
 * Hosts a new VisualizerFragment as the one fragment its record-permission base class shows.
 */
package com.vallarel;

import android.support.v4.app.Fragment;

/**
 * Displays a VisualizerFragment
 */
public class VisualizerActivity extends SingleFragmentActivityRecordPermissions {

    @Override
    protected Fragment createFragment() {
        return new VisualizerFragment();
    }
}
