/*
 * Collects an e-mail address and posts it to the server as an update-email action for the user id
 * passed in as the second argument. Tapping the link view calls submitEmail, which rejects blank
 * input and otherwise calls updateEmail. updateEmail builds a JSON subAction, sends it as form
 * fields through Volley, and on a status of "0" reports back to the hosting context through
 * EmailListener. The listener is set in onAttach and cleared in onDetach, so callbacks that arrive
 * after detach reach no host.
 */
package com.pellario.xcelcorp.quint;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    EditText emailField;
    TextView emailLink;
    private EmailListener listener;
    private String mParam1;
    private String mParam2;
    private String userId;

    public interface EmailListener {
        void onEmailUpdated(String status);
    }

    public EmailFragment() {
    }

    /**
     * param2 becomes the user id that submitEmail sends, so it must be a decimal integer string:
     * updateEmail parses it with Integer.parseInt.
     */
    public static EmailFragment newInstance(String param1, String param2) {
        EmailFragment fragment = new EmailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private void updateEmail(String userId, String email) {

        final JSONObject subActionData = new JSONObject();
        try {
            subActionData.put("USER_ID", Integer.parseInt(userId));
            subActionData.put("EMAIL_P", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Kept as a final string because the anonymous request subclass reads it later, when
        // Volley asks for the form params.
        final String sentValue = subActionData.toString();

        StringRequest request = new StringRequest(Request.Method.POST,
                ApiConfig.baseUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("XSCStatus");
                            // Only status "0" is passed to the listener, and any other status is
                            // dropped with no message. A missing XSCStatus key throws and is only
                            // logged.
                            if (status.equals("0") && listener != null) {
                                listener.onEmailUpdated(status);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The toast appears only while a listener is attached; that is also when
                        // getActivity has a context to show it in.
                        if (listener != null) {
                            Toast.makeText(getActivity(), ApiConfig.networkError, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
        {

            // Form fields sent with the request
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app", "Quint");
                params.put("mod", "Attendee");
                params.put("submod", "");
                params.put("actionType", "update-email");
                params.put("subAction", sentValue);
                params.put("otherAction", "");
                params.put("appSession", "");

                return params;
            }

        };
        // Each call builds a new request queue from the activity, so every update runs on its own
        // queue.
        Volley.newRequestQueue(getActivity()).add(request);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_email, container, false);

        emailField = view.findViewById(R.id.email);
        emailLink = view.findViewById(R.id.txtemail);


        // The link view acts as the submit button for this screen.
        emailLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitEmail(null);
            }
        });


        return view;
    }

    // The hosting context has to implement EmailListener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context without the interface throws at once, instead of failing later
        // when a response needs the listener.
        if (context instanceof EmailListener) {
            listener = (EmailListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement EmailListener");
        }
    }

    public void submitEmail(Uri uri) {
        String email = emailField.getText().toString().trim();

        if (!email.isEmpty()) {
            // Copied from the second argument that onCreate read out of the bundle.
            userId = mParam2;
            updateEmail(userId, email);
        } else {
            Toast.makeText(getActivity(), "Please enter your e-mail", Toast.LENGTH_SHORT).show();
        }
    }

    // Reads the arguments set by newInstance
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
        // Cleared so responses that arrive after detach don't reach the old host; both request
        // callbacks check for null.
        listener = null;
    }
}
