/*
 * Drives sign-up as a chain of fragments swapped into R.id.container. Each fragment reports
 * through its listener callback here, which shows the next one: welcome, name, mobile, OTP, then
 * e-mail. The e-mail callback opens EventsActivity and finishes. The mobile step stores the number
 * and ANDROID_ID in the "userdata" preferences and posts send-otp with the name kept from the name
 * step; on success it stores QR_CODE and QR_URL and shows OtpFragment. When those preferences
 * already hold OTP_VERIFIED as true, onCreate skips every step and goes straight to the events
 * screen.
 */
package com.pellario.xcelcorp.quint;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// Starts the app: the sign-up screens one after another, or the events screen once the OTP is verified
public class MainActivity extends FragmentActivity implements WelcomeFragment.CollegeListener,
        NameFragment.NameListener, MobileFragment.MobileListener, OtpFragment.OtpListener,
        EmailFragment.EmailListener {
    /**
     * Set by onNameSubmitted and read by sendOtp. It lives only in this activity instance, so
     * after a re-creation between those steps it is null. org.json's put then leaves NAME out of
     * the request.
     */
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so a verified user never gets the sign-up layout. The
        // return keeps the finishing activity from adding WelcomeFragment.
        if (getSharedPreferences("userdata", MODE_PRIVATE).getBoolean("OTP_VERIFIED", false)) {
            openEvents();
            return;
        }
        setContentView(R.layout.activity_main);
        // savedInstanceState is null only on first creation. After a re-creation the fragment
        // manager restores the current step, and adding WelcomeFragment again would restart the
        // flow.
        if (savedInstanceState == null) {
            show(new WelcomeFragment());
        }
    }

    private void show(Fragment fragment) {
        // commitAllowingStateLoss lets a step advance even when a server answer arrives after the
        // activity saved its state, such as while it is stopped. A plain commit() would throw
        // IllegalStateException there.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    private void openEvents() {
        startActivity(new Intent(this, EventsActivity.class));
        // finish() removes this activity, so going back from the events screen does not return to
        // sign-up.
        finish();
    }

    @Override
    public void onCollegeChosen(String collegeId) {
        show(new NameFragment());
    }

    @Override
    public void onNameSubmitted(String key, String value) {
        // Only the value is kept, for sendOtp; the key is not used.
        name = value;
        show(new MobileFragment());
    }

    @Override
    public void onMobileSubmitted(String key, String value) {
        // ANDROID_ID serves as the device id. It is stored as "Deviceid" and sent as DEVICE_ID.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        SharedPreferences.Editor editor = getSharedPreferences("userdata", MODE_PRIVATE).edit();
        editor.putString("MobileId", value);
        editor.putString("Deviceid", deviceId);
        // Written before the request, so MobileId and Deviceid are stored even when send-otp
        // fails.
        editor.apply();
        sendOtp(value, deviceId);
    }

    @Override
    public void onOtpVerified(String id) {
        // EmailFragment gets an empty first argument and the verified user id as its second.
        // MainActivityTest reads that second one back as "param2".
        show(EmailFragment.newInstance("", id));
    }

    @Override
    public void onEmailUpdated(String status) {
        // The status string is not checked; any e-mail callback opens the events screen.
        openEvents();
    }

    private void sendOtp(String mobile, String deviceId) {
        final JSONObject subActionData = new JSONObject();
        try {
            subActionData.put("NAME", name);
            subActionData.put("MOBILE", mobile);
            subActionData.put("DEVICE_ID", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String sentValue = subActionData.toString();

        StringRequest request = new StringRequest(Request.Method.POST,
                ApiConfig.baseUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only status "0" advances. Another status leaves the mobile screen
                            // with no message, and a missing XSCData or QR field throws
                            // JSONException, which is only printed.
                            if (jsonObject.getString("XSCStatus").equals("0")) {
                                JSONObject data = jsonObject.getJSONObject("XSCData");
                                SharedPreferences.Editor editor = getSharedPreferences("userdata", MODE_PRIVATE).edit();
                                editor.putString("QR_CODE", data.getString("QR_CODE"));
                                editor.putString("QR_URL", data.getString("QR_URL"));
                                editor.apply();
                                // QR_CODE and QR_URL are applied before OtpFragment is shown.
                                // Later screens and EventDialogFragment read QR_CODE from the same
                                // preferences.
                                show(new OtpFragment());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley failure, including an unreachable server, gives the same
                        // ApiConfig.networkError toast and leaves the current screen in place.
                        Toast.makeText(MainActivity.this, ApiConfig.networkError, Toast.LENGTH_SHORT).show();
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
                params.put("actionType", "send-otp");
                params.put("subAction", sentValue);
                params.put("otherAction", "");
                params.put("appSession", "");

                return params;
            }

        };
        Volley.newRequestQueue(this).add(request);
    }
}
