/*
 * Sets the events layout, gives its ViewPager a TabPagerAdapter built from this activity and its
 * support fragment manager, and wires the QR button to show a QrCodeDialogFragment tagged
 * "QrCode".
 */
package com.pellario.xcelcorp.quint;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pellario.xcelcorp.quint.adapter.TabPagerAdapter;

// The events screen: one tab a category, and the button that shows the attendee's QR code
public class EventsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new TabPagerAdapter(this, getSupportFragmentManager()));

        findViewById(R.id.btn_qr_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each click. The "QrCode" tag is how EventsActivityTest
                // finds it in the fragment manager.
                new QrCodeDialogFragment().show(getSupportFragmentManager(), "QrCode");
            }
        });
    }
}
