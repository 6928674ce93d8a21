/*
 * Shows one event's dialog, which either says the event is already joined or offers a Join button
 * that posts a join-event request. newInstance packs the event id and joined flag into the
 * arguments, onCreate copies them into fields, and onCreateView chooses what the dialog shows from
 * the joined flag. A click on Join builds a JSON sub-action from the stored QR code and the event
 * id and posts it with Volley to ApiConfig.baseUrl. On status "0" it calls
 * ApiConfig.sendRefreshBroadcast and dismisses the dialog; a network failure shows a toast while
 * the fragment still has a context.
 */
package com.pellario.xcelcorp.quint;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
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

public class EventDialogFragment extends DialogFragment {
    /**
     * Keys shared by newInstance, which writes the arguments, and onCreate, which reads them.
     * Bundle.getInt and getBoolean fall back to 0 and false for a missing key, so a mismatch
     * quietly gives event 0, not joined.
     */
    private static final String ARG_EVENT_ID = "eventId";
    private static final String ARG_JOINED = "joined";

    TextView statusText;
    Button joinButton;
    private int eventId;
    private boolean joined;

    /**
     * Fragments are re-created through this public no-argument constructor. The event id and
     * joined flag therefore travel in the arguments Bundle set by newInstance, not in constructor
     * parameters.
     */
    public EventDialogFragment() {
    }

    public static EventDialogFragment newInstance(int eventId, boolean joined) {
        EventDialogFragment fragment = new EventDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_EVENT_ID, eventId);
        args.putBoolean(ARG_JOINED, joined);
        fragment.setArguments(args);
        return fragment;
    }

    private void joinEvent() {
        // Reads the "userdata" preferences, where MainActivity stores QR_CODE after a successful
        // send-otp. With no stored code the request carries an empty QR_CODE_VAL.
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("userdata", Context.MODE_PRIVATE);

        final JSONObject subActionData = new JSONObject();
        try {
            subActionData.put("QR_CODE_VAL", sharedPrefs.getString("QR_CODE", ""));
            subActionData.put("EVENT_ID", eventId);
        } catch (JSONException e) {
            // A failed put is only printed, and the request below is still sent with whatever
            // fields were added.
            e.printStackTrace();
        }

        // Serialised once into a final local so the anonymous getParams override can capture it
        // and return the same text each time it is asked.
        final String sentValue = subActionData.toString();

        StringRequest request = new StringRequest(Request.Method.POST,
                ApiConfig.baseUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only XSCStatus "0" counts as joined. Any other status leaves the
                            // dialog open and shows nothing. An answer that is not JSON, or lacks
                            // XSCStatus, throws JSONException, which is only printed.
                            if (jsonObject.getString("XSCStatus").equals("0")) {
                                // The dialog is closed rather than switched to its joined state. A
                                // later dialog for the same event shows "joined" only if its
                                // caller passes joined as true.
                                ApiConfig.sendRefreshBroadcast(getContext());
                                dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // getContext() is null once the fragment is detached, for example when the
                        // dialog was closed before the failure arrived, and Toast.makeText needs a
                        // context.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), ApiConfig.networkError, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
        {

            // Form fields sent with the request
            @Override
            protected Map<String, String> getParams() {
                // mod "Events" with actionType "join-event" selects the server action. subAction
                // carries the JSON text built above, and the remaining fields go out empty.
                Map<String, String> params = new HashMap<String, String>();
                params.put("app", "Quint");
                params.put("mod", "Events");
                params.put("subMod", "");
                params.put("actionType", "join-event");
                params.put("subAction", sentValue);
                params.put("otherAction", "");
                params.put("appSession", "");

                return params;
            }

        };
        Volley.newRequestQueue(getActivity()).add(request);
    }

    // A joined event only says so; an event not joined offers the Join button
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_dialog, container, false);
        statusText = view.findViewById(R.id.event_status);
        joinButton = view.findViewById(R.id.btn_join);

        // joined is fixed when the dialog is created. This branch hides Join for a joined event
        // and wires the click handler only otherwise, so a dialog opened as joined cannot send a
        // second join.
        if (joined) {
            statusText.setText("You have joined this event");
            joinButton.setVisibility(View.GONE);
        } else {
            joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    joinEvent();
                }
            });
        }
        return view;
    }

    // Reads the arguments set by newInstance
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built with the bare constructor instead of
        // newInstance. eventId and joined then keep 0 and false.
        if (getArguments() != null) {
            eventId = getArguments().getInt(ARG_EVENT_ID);
            joined = getArguments().getBoolean(ARG_JOINED);
        }
    }
}
