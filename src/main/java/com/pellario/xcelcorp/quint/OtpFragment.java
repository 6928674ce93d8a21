/*
 * Takes the one-time code typed into a PIN field and verifies it with the server, using the device
 * and mobile ids saved in the userdata preferences. submitOtp rejects an empty field, then
 * verifyOtp posts a verify-otp request. If XSCData has a non-empty USER_ID, the code stores
 * OTP_VERIFIED as true and passes the id to the host through OtpListener; an empty id shows a
 * retry toast instead. The listener is set in onAttach and cleared in onDetach, and both callbacks
 * check it for null so late responses do nothing.
 */
package com.pellario.xcelcorp.quint;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alimuzaffar.lib.pin.PinEntryEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    PinEntryEditText otpField;
    TextView otpLink;
    private OtpListener listener;
    private String mParam1;
    private String mParam2;

    public OtpFragment() {
    }

    interface OtpListener {
        void onOtpVerified(String id);
    }

    private void verifyOtp() {
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("userdata", Context.MODE_PRIVATE);
        // Both ids come from the same userdata preferences the other screens use; an entry that
        // isn't there is sent as an empty string.
        String deviceId = sharedPrefs.getString("Deviceid", "");
        String mobileId = sharedPrefs.getString("MobileId", "");

        String otp = otpField.getText().toString();

        final JSONObject subActionData = new JSONObject();
        try {
            subActionData.put("DEVICE_ID", deviceId);
            subActionData.put("MOBILE", mobileId);
            // The code is sent as an integer, so "4821" becomes 4821; the field must hold only
            // digits for parseInt to succeed.
            subActionData.put("OTP", Integer.parseInt(otp));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Serialised once so getParams can place it in subAction when Volley builds the request
        // body.
        final String sentValue = subActionData.toString();

        StringRequest request = new StringRequest(Request.Method.POST,
                ApiConfig.baseUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The answer came after the screen was closed
                        if (listener == null) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                          // A response without XSCData or USER_ID throws and is only logged, so
                          // nothing changes on screen.
                          String userId = jsonObject.getJSONObject("XSCData").getString("USER_ID");
                            // Handle invalid OTP case
                          if(userId.isEmpty()){
                              // An empty USER_ID counts as a wrong code: the user sees a toast,
                              // and no flag is saved and no callback runs.
                              Toast.makeText(getActivity(), "Please try again!!", Toast.LENGTH_SHORT).show();
                              return;
                          }

                            SharedPreferences sharedPrefs = getActivity().getSharedPreferences("userdata", Context.MODE_PRIVATE);
                            // save OTP_verified in local storage
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            // The flag is written before the host is notified, so it can already
                            // be read from the preferences when the host acts on the id.
                            editor.putBoolean("OTP_VERIFIED", true);
                            editor.apply();

                            // The host receives the user id exactly as the server sent it, as a
                            // string.
                            listener.onOtpVerified(userId);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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
                params.put("actionType", "verify-otp");
                params.put("subAction", sentValue);
                params.put("otherAction", "");
                params.put("appSession", "");

                return params;
            }

        };
        // Each verification builds its own new request queue.
        Volley.newRequestQueue(getActivity()).add(request);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_otp, container, false);

        otpLink = view.findViewById(R.id.txtotp);
        otpField = view.findViewById(R.id.otpPin);

        // The link view acts as the submit button for the code.
        otpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitOtp(null);
            }
        });
        return view;
    }

    // The hosting context has to implement OtpListener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OtpListener) {
            listener = (OtpListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OtpListener");
        }
    }

    public void submitOtp(Uri uri) {
        // Only an empty field is rejected here; a partly filled PIN is still sent to the server.
        if (otpField.getText().toString().equals("")) {
            Toast.makeText(getActivity(), "Please Enter OTP", Toast.LENGTH_SHORT).show();
            return;
        }

       verifyOtp();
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
        // Cleared so the response callbacks, which check for null, drop results that arrive after
        // detach.
        listener = null;
    }
}
