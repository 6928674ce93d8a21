/*
 * Asks for a mobile number and hands it to the hosting context, with no network call. Tapping the
 * link view or pressing Done on the keyboard calls submitMobile. submitMobile trims the input,
 * shows a toast when it is empty, and otherwise calls MobileListener.onMobileSubmitted with the
 * key "OTP" and the number. The listener is bound in onAttach, which throws for a host that
 * doesn't implement the interface, and is cleared in onDetach.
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

public class MobileFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    EditText mobileField;
    TextView mobileLink;
    private MobileListener listener;
    private String mParam1;
    private String mParam2;
    public MobileFragment() {
        // Required empty public constructor
    }

    public interface MobileListener {
        void onMobileSubmitted(String key, String value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mobile_number, container, false);

        mobileField = view.findViewById(R.id.mobileno);
        mobileLink = view.findViewById(R.id.txtmobile);

        // The link view serves as the submit button.
        mobileLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitMobile(null);
            }
        });

        // Done on the keyboard reuses the link's click handler through performClick, so both paths
        // validate the same way. Returning false leaves other editor actions to their default
        // handling.
        mobileField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if(actionId==EditorInfo.IME_ACTION_DONE){
                    mobileLink.performClick();
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    // The hosting context has to implement MobileListener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MobileListener) {
            listener = (MobileListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement MobileListener");
        }
    }

    public void submitMobile(Uri uri) {
        String mobile = mobileField.getText().toString().trim();
        if (!mobile.isEmpty()) {
            // Passes the fixed key "OTP" with the trimmed number; for example, " 98765 " arrives
            // as "98765".
            listener.onMobileSubmitted("OTP",mobile);
        }else {
            Toast.makeText(getActivity(), "Please enter your Mobile no", Toast.LENGTH_SHORT).show();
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
        // Cleared so the fragment no longer holds its host after detach.
        listener = null;
    }

}
