package com.pellario.xcelcorp.quint;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a.m;
import com.a.a.o;
import com.a.a.t;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailFragment extends android.support.v4.app.i {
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

    public static EmailFragment newInstance(String param1, String param2) {
        EmailFragment fragment = new EmailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.g(args);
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

        final String sentValue = subActionData.toString();

        // 1 = POST
        com.a.a.a.l jsObjRequest = new com.a.a.a.l(1,
                ApiConfig.baseUrl,
                new o.b<String>() {

                    @Override
                    public void a(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("XSCStatus");
                            if (status.equals("0")) {
                                listener.onEmailUpdated(status);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },

                new o.a() {
                    @Override
                    public void a(t error) {

                    }
                })
        {

            // Form fields sent with the request
            @Override
            protected Map<String, String> l() {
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
        m.a(n()).a(jsObjRequest);

    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_email, container, false);

        emailField = view.findViewById(R.id.email);
        emailLink = view.findViewById(R.id.txtemail);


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
    public void a(Context context) {
        super.a(context);
        if (context instanceof EmailListener) {
            listener = (EmailListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void submitEmail(Uri uri) {
        String email = emailField.getText().toString().trim();

        if (!email.isEmpty()) {
            userId = mParam2;
            updateEmail(userId, email);
        } else {
            Toast.makeText(n(), "Please enter your e-mail", Toast.LENGTH_SHORT).show();
        }
    }

    // Reads the arguments set by newInstance
    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (j() != null) {
            mParam1 = j().getString(ARG_PARAM1);
            mParam2 = j().getString(ARG_PARAM2);
        }
    }

    @Override
    public void e() {
        super.e();
        listener = null;
    }
}
