/*
 * Lets the user rename one playlist, chosen by a UUID passed in the fragment arguments. onCreate
 * looks the playlist up in PlaylistLab, each text edit is written straight into that Playlist
 * object, and onPause stores the current name in the default SharedPreferences under a key built
 * from the playlist's position. The submit button only finishes the activity; finishing pauses the
 * fragment, and onPause then does the save.
 */
package com.vallarel;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.List;
import java.util.UUID;

public class NamePlaylistFragment extends Fragment {

    List<Playlist> mPlaylists;
    private static final String ARG_PLAYLIST_ID = "playlist_id";


    private EditText mTitleField;
    private Playlist mPlaylist;

    private PlaylistLab mPlaylistLab;
    private Button mSubmit;
    private AdView mAdview;

    /**
     * The id travels in the arguments Bundle, which the fragment keeps when it is recreated.
     */
    public static NamePlaylistFragment newInstance(UUID playlistId) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_PLAYLIST_ID, playlistId);
        NamePlaylistFragment fragment = new NamePlaylistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be built through newInstance, since the id is read only from its
        // arguments.
        UUID playlistId = (UUID) getArguments().getSerializable(ARG_PLAYLIST_ID);
        // Later code uses mPlaylist without a null check, so the id must name an existing
        // playlist.
        mPlaylist = PlaylistLab.get(getActivity()).getPlaylist(playlistId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The playlist list is reloaded here because save() builds its key from the playlist's slot.
        mPlaylistLab = PlaylistLab.get(getActivity());
        mPlaylists = mPlaylistLab.getAllPlaylists();

        // save must come after these assignments, because mPlaylistLab is first set here.
        save();
    }

    public void save() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = preferences.edit();
        // Key is "playlist" plus the playlist's 1-based slot: the third playlist is "playlist3".
        // apply() writes asynchronously.
        editor.putString("playlist" + (mPlaylistLab.getPlaylistPositon(mPlaylist) + 1), mPlaylist.getPlaylist());
        editor.apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_playlist, container, false);
        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");
        mAdview = (AdView) v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdview.loadAd(adRequest);
        mTitleField = (EditText) v.findViewById(R.id.playlist_title);
        // The text is set before the watcher is added, so filling in the current name does not
        // call setPlaylist.
        mTitleField.setText(mPlaylist.getPlaylist());
        mTitleField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Each keystroke replaces the name in memory; it is only persisted later, by save
                // during onPause.
                mPlaylist.setPlaylist(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mTitleField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

            }
        });

        mSubmit = (Button) v.findViewById(R.id.submit_button);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the activity pauses this fragment, which saves the edited name.
                getActivity().finish();
            }
        });

        return v;
    }
}
