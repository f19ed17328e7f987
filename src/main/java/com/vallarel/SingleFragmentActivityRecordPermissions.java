package com.vallarel;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * Checks if the user has provided the app with the permission to record audio.
 * If permission is not granted, application will terminate
 */
public abstract class SingleFragmentActivityRecordPermissions extends AppCompatActivity{

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to this
     * request; it must equal the case label there.
     */
    private static final int MY_PERMISSION_AUDIORECORD_REQUEST = 2;

    /**
     * Set after the first request so requestPermissions is issued only once per activity
     * instance.
     */
    boolean askedPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment waits for the answer when record access is missing
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED)) {
            //Requesting the record audio permission only once
            if (!askedPermission) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSION_AUDIORECORD_REQUEST);
                askedPermission = true;
            }
        }

        // The super call and setContentView must come before the fragment lookup, because
        // fragment_container comes from the activity_fragment layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        // When the activity is recreated, the fragment manager restores the earlier fragment. A
        // new one is added only when the container is empty, which keeps fragments from stacking.
        if (fragment == null && ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            fragment = createFragment();
            fm.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    /**
     * Supplies the fragment hosted in fragment_container. It is called only when the container
     * holds none.
     */
    protected abstract Fragment createFragment();

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // An empty result array (a cancelled request) counts as a refusal. finishAffinity
            // closes this activity and those below it in the task with the same affinity.
            case MY_PERMISSION_AUDIORECORD_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.RECORD_AUDIO)
                            == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "Record Permission granted!", Toast.LENGTH_SHORT).show();
                        // Created again, now with its fragment
                        recreate();
                    }
                } else {
                    // User refused to grant permission.
                    finishAffinity();
                }
            }
        }
    }
}
