package com.pellario.xcelcorp.quint;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a.m;
import com.a.a.o;
import com.a.a.t;
import com.alimuzaffar.lib.pin.PinEntryEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpFragment extends android.support.v4.app.i {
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
        String deviceId ;
        String mobileId;
        SharedPreferences sharedPrefs = n().getSharedPreferences("userdata", 0);
         deviceId = sharedPrefs.getString("Deviceid", "");
        mobileId  = sharedPrefs.getString("MobileId", "");

        String otp = otpField.getText().toString();

        final JSONObject subActionData = new JSONObject();
        try {
            subActionData.put("DEVICE_ID", deviceId);
            subActionData.put("MOBILE", mobileId);
            subActionData.put("OTP", Integer.parseInt(otp));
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
                          String userId = jsonObject.getJSONObject("XSCData").getString("USER_ID");
                            // Handle invalid OTP case
                          if(userId.isEmpty()){
                              Toast.makeText(n(), "Please try again!!", Toast.LENGTH_SHORT).show();
                              return;
                          }

                            SharedPreferences sharedPrefs = n().getSharedPreferences("userdata", 0);
                            // save OTP_verified in local storage
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putBoolean("OTP_VERIFIED", true);
                            editor.apply();

                            listener.onOtpVerified(userId);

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
                params.put("actionType", "verify-otp");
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
        View view = inflater.inflate(R.layout.fragment_otp, container, false);

        otpLink = view.findViewById(R.id.txtotp);
        otpField = view.findViewById(R.id.otpPin);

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
    public void a(Context context) {
        super.a(context);
        if (context instanceof OtpListener) {
            listener = (OtpListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void submitOtp(Uri uri) {
        if (otpField.getText().toString().equals("")) {
            Toast.makeText(n(), "Please Enter OTP", Toast.LENGTH_SHORT).show();
            return;
        }

       verifyOtp();
    }

    // Reads the fragment arguments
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
