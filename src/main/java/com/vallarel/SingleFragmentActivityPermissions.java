/*
 * Base for activities that host a single fragment and need read access to external storage.
 * onCreate asks for the permission when it is missing and adds the subclass's fragment from
 * createFragment only when the permission is granted and the container is empty. The permission
 * callback recreates the activity on a grant, so onCreate runs again and adds the fragment. On a
 * denial or a cancelled request, it finishes the task's activities.
 */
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

public abstract class SingleFragmentActivityPermissions extends AppCompatActivity {

    /**
     * Request code that the permission callback matches.
     */
    private static final int MY_PERMISSION_AUDIOFILE_REQUEST = 1;
    /**
     * Belongs to one instance, so a recreated activity starts again at false.
     */
    boolean askedPermission = false;

    /**
     * Called only when storage access is granted and the container holds no fragment.
     */
    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Asks once for storage access when it is missing; the fragment waits for the answer
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (!askedPermission) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSION_AUDIOFILE_REQUEST);
                askedPermission = true;
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        FragmentManager manager = getSupportFragmentManager();
        // After a configuration change the FragmentManager restores the earlier fragment, so none
        // is added twice.
        Fragment fragment = manager.findFragmentById(R.id.fragment_container);
        if (fragment == null && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            fragment = createFragment();
            manager.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_AUDIOFILE_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Checked again before recreating, since recreate() runs onCreate, which adds
                    // the fragment only when granted.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "Storage Permission granted!", Toast.LENGTH_SHORT).show();
                        // Created again, now with its fragment
                        recreate();
                    }

                } else {
                    // Closes this activity and those below it in the task that share its affinity.
                    finishAffinity();
                }
                return;
            }
        }
    }

}
