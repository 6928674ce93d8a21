/*
 * Shows a three-column grid of events for one category and reloads it from the server on resume
 * and whenever a refresh broadcast arrives. onCreateView reads the user's QR code from the
 * userdata preferences, builds the adapter over a shared events list and registers the receiver.
 * loadEvents posts a list-event request carrying that QR code and refills the same list from the
 * array under the category key. Tapping an item opens EventDialogFragment with the event id and
 * its joined flag, and onResume dismisses that dialog before reloading.
 */
package com.pellario.xcelcorp.quint;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pellario.xcelcorp.quint.adapter.EventAdapter;
import com.pellario.xcelcorp.quint.model.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RecyclerView recyclerView;
    private EventAdapter adapter;

    View rootView;

    /**
     * QR code sent with every list request; it is set in onCreateView, which runs before onResume
     * first calls loadEvents.
     */
    String qrCode;
    // request queue for the event list calls
    private RequestQueue requestQueue;
    /**
     * Backing list shared with the adapter: loadEvents clears and refills this same instance, so
     * replacing it after the adapter is built would leave the grid showing a stale list.
     */
    List<Event> events;
    /**
     * Name of the JSON array read from XSCData, taken from the first argument of newInstance.
     */
    private String category;
    private String mParam2;

    /**
     * Last dialog opened from the grid, kept so onResume can dismiss it.
     */
    EventDialogFragment dialog;

    /**
     * Reloads on every refresh-action broadcast, such as the one QrCodeDialogFragment sends when
     * it is dismissed.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadEvents();
        }
    };



    public EventsFragment() {
        // Required empty public constructor
    }

    /**
     * category selects which array under XSCData the grid shows.
     */
    public static EventsFragment newInstance(String category, String param2) {
        EventsFragment fragment = new EventsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, category);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_techinal_event, container, false);
        //initialize the event list

        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("userdata", Context.MODE_PRIVATE);
        // Falls back to a fixed code when no QR_CODE has been stored.
        qrCode =  sharedPrefs.getString("QR_CODE","480IL8");

        events = new ArrayList<>();
        recyclerView = rootView.findViewById(R.id.recyclerView);
        adapter = new EventAdapter(getActivity(), events, new EventAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int eventId, int position) {

                // position indexes the same list the adapter displays, so the joined flag belongs
                // to the tapped item.
                boolean joined = events.get(position).getSelected();

                FragmentManager fm = getFragmentManager();
                dialog = EventDialogFragment.newInstance(eventId,joined);
                dialog.show(fm, "MyDialog");

            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),3));
        recyclerView.setAdapter(adapter);
        // Registered here and removed in onDestroyView, so the receiver lives only as long as this
        // view does.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver,
                new IntentFilter(ApiConfig.refreshAction));

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    // Reads the arguments set by newInstance
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    public  void loadEvents(){
        // The queue is created on the first load and reused for every later reload.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        // Show event list

        String actionType = "list-event";
        String subMod = "";

        // The payload holds only QR_CODE_VAL and is serialised once so getParams can send it as
        // subAction.
        final JSONObject subActionData = new JSONObject();
        try {
            subActionData.put("QR_CODE_VAL",qrCode );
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
                            // getString throws when XSCMessage is absent, which abandons the
                            // update like any other parse error.
                            String actualResult = jsonObject.getString("XSCMessage");

                            JSONObject object = jsonObject.getJSONObject("XSCData");
                            // Reads the array named by category: with category X it reads
                            // XSCData[X]. A missing key throws before the list is touched.
                            JSONArray eventsArray = object.getJSONArray(category);
                            // Cleared only after the array has been found, so a response without
                            // this category keeps the previous items on screen.
                            events.clear();
                            for (int i = 0; i < eventsArray.length(); i++){
                                JSONObject event = eventsArray.getJSONObject(i);

                                Event myEvent = new Event();
                                myEvent.setTitle(event.getString("NAME"));
                                myEvent.setId(event.getInt("EVENT_ID"));
                                myEvent.setPaymentStatus(event.getString("PAYMENT_STATUS"));
                                myEvent.setSelected(event.getBoolean("IS_JOINED"));
                                // Every event gets the same fixed subtitle string; no response
                                // field feeds it.
                                myEvent.setSubtitle("https://via.placeholder.com/350x150");
                                myEvent.setFee(event.getString("COST"));
                                events.add(myEvent);

                            }
                            // One full refresh after the loop, since the whole list has been
                            // replaced.
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only printed, and the grid keeps its last contents.
                        System.out.println("error"+error.getMessage());

                    }
                })
        {

            // Form fields sent with the request
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("app", "Quint");
                params.put("mod", "Events");
                params.put("subMod", subMod);
                params.put("actionType", actionType);
                params.put("subAction", sentValue);
                params.put("otherAction", "");
                params.put("appSession", "");

                return params;
            }

        };
        requestQueue.add(request);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // Closes an open event dialog and reloads the list
    @Override
    public void onResume() {
        super.onResume();
        // Closes the last dialog opened from the grid, if any. The reference is never cleared, so
        // the same dialog is dismissed again on each later resume.
        if(dialog!=null){
            dialog.dismiss();
        }
       // Runs on every resume, including the first, which is what gives the grid its initial data.
       loadEvents();

    }

    // Stops listening for refresh broadcasts
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }
}
