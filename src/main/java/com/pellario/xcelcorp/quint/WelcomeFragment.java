/*
 * Shows an image whose tap reports a fixed value to the hosting context. onCollegeClicked calls
 * CollegeListener.onCollegeChosen with "NAME" when a listener is attached. The listener is bound
 * in onAttach, which throws for a host that doesn't implement the interface, and is released in
 * onDetach.
 */
package com.pellario.xcelcorp.quint;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class WelcomeFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    ImageView collegeImage;
    private CollegeListener listener;
    private String mParam1;
    private String mParam2;

    public WelcomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_welcome1, container, false);

        collegeImage = view.findViewById(R.id.imgcollege);

        // The image itself is the only tap target on this screen.
        collegeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCollegeClicked(null);
            }
        });
        return view;
    }

    // The hosting context has to implement CollegeListener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CollegeListener) {
            listener = (CollegeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement CollegeListener");
        }
    }

    public void onCollegeClicked(Uri uri) {
        // Guarded so a tap that arrives after detach does nothing instead of throwing.
        if (listener != null) {
            // The same constant is sent on every tap; nothing is read from the view.
            listener.onCollegeChosen("NAME");
        }
    }

    // Reads the fragment arguments
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released so the fragment holds no reference to its host after detach.
        listener = null;
    }

    public interface CollegeListener {
        void onCollegeChosen(String collegeId);
    }

}
