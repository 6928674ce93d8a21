/*
 * Asks for a name and hands it to the hosting context, with no network call. The link view and the
 * keyboard's Done action both call submitName. submitName trims the input, shows a toast when it
 * is empty, and otherwise calls NameListener.onNameSubmitted with the key "COLLEGENAME" and the
 * text. The listener is bound in onAttach, which throws for a host without the interface, and is
 * released in onDetach.
 */
package com.pellario.xcelcorp.quint;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class NameFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    EditText nameField;
    TextView nameLink;
    private NameListener listener;
    private String mParam1;
    private String mParam2;

    public interface NameListener {
        void onNameSubmitted(String key, String value);
    }

    public NameFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_name, container, false);

        nameField = view.findViewById(R.id.fullname);
        nameLink = view.findViewById(R.id.txtname);

        nameLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitName(null);
            }
        });

        // Done reuses the link's click handler through performClick, keeping a single submit path.
        // Returning false for other actions leaves them to the default handling.
        nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if(actionId==EditorInfo.IME_ACTION_DONE){
                    nameLink.performClick();
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    // The hosting context has to implement NameListener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof NameListener) {
            listener = (NameListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement NameListener");
        }
    }

    public void submitName(Uri uri) {
        String name = nameField.getText().toString().trim();
        if (!name.isEmpty()) {
            // Sends the fixed key "COLLEGENAME" with the trimmed text, so "  abc " becomes "abc".
            // Input made only of spaces trims to empty and gets the toast instead.
            listener.onNameSubmitted("COLLEGENAME",name);
        }else {
            Toast.makeText(getActivity(), "Please enter your good name", Toast.LENGTH_SHORT).show();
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
        // Released so the fragment stops holding its host once it is detached.
        listener = null;
    }

}
