package com.vallarel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.UUID;

/**
 * Displays the details of a single song and lets its title be edited
 */
public class SongFragment extends Fragment {

    //Stores the unique identifier for the song you want to be able to view.
    private static final String ARG_SONG_ID = "song_id";

    //Used to display the title of the song
    private EditText mTitleField;
    private Song mSong;

    //Creates a SongFragment for the song with the given ID
    public static SongFragment newInstance(UUID songId) {

        //Creating the bundle to store the current data
        Bundle args = new Bundle();
        // The ID is stored in the arguments so it survives fragment recreation. onCreate reads it
        // back under the same key.
        args.putSerializable(ARG_SONG_ID, songId);

        SongFragment fragment = new SongFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //Creating a SongFragment
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was built through newInstance.
        UUID songId = (UUID) getArguments().getSerializable(ARG_SONG_ID);
        // Holds the shared Song from SongLab's list, so title edits change that object directly.
        mSong = SongLab.get(getActivity()).getSong(songId);
    }

    //Inflates the fragment_song.xml containing the prototype for viewing the details of each song
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //Using the fragment_song layout design
        View v = inflater.inflate(R.layout.fragment_song, container, false);

        //Setting the title to the EditText field
        mTitleField = (EditText)v.findViewById(R.id.song_title);
        // The text is filled before the watcher is attached, so this initial value does not
        // trigger onTextChanged.
        mTitleField.setText(mSong.getTitle());

        //Listener used to observe if the name of the song has changed and update it
        mTitleField.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Every keystroke writes the whole text as the title, with no separate save step.
                // The list was sorted by title only when loaded, so renaming does not reorder it.
                mSong.setTitle(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        //Focus change listener, currently does nothing
        mTitleField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean isfocused) {
            }
        });

        return v;
    }

}
