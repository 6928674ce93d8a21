/*
 * Checks EventAdapter's binding by binding four events in turn into one view holder. Any view
 * state one binding fails to reset would show in the next event's result. For each position it
 * compares the paid tag's visibility and the tick's drawable resource with the expected arrays.
 */
package com.pellario.xcelcorp.quint.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.pellario.xcelcorp.quint.R;
import com.pellario.xcelcorp.quint.model.Event;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventAdapterTest {
    private static Event event(String fee, String paymentStatus, boolean joined) {
        Event event = new Event();
        event.setFee(fee);
        event.setPaymentStatus(paymentStatus);
        event.setSelected(joined);
        return event;
    }

    @Test
    public void oneRecycledHolderShowsEachEventsPaidTagAndTick() {
        Context context = RuntimeEnvironment.getApplication();
        List<Event> events = Arrays.asList(event("150", "paid", true), event("0", "paid", false),
                event("150", "unpaid", true), event("0.00", "PAID", false));
        EventAdapter adapter = new EventAdapter(context, events, null);
        // One holder is created once, with a plain FrameLayout as its parent and view type 0, then
        // reused for every position, as a RecyclerView reuses a holder.
        EventAdapter.EventViewHolder holder = adapter.createEventViewHolder(new FrameLayout(context), 0);

        // The tag is VISIBLE only for ("150", "paid") and ("0.00", "PAID"). It is GONE for ("0",
        // "paid") and ("150", "unpaid").
        int[] tags = {View.VISIBLE, View.GONE, View.GONE, View.VISIBLE};
        // The tick follows the selected flag alone: accept for a joined event and grey_tick
        // otherwise, whatever the fee or payment status.
        int[] ticks = {R.drawable.accept, R.drawable.grey_tick, R.drawable.accept, R.drawable.grey_tick};
        for (int position = 0; position < events.size(); position++) {
            adapter.bindItem(holder, position);
            assertEquals("tag of event " + position, tags[position], holder.paidTag.getVisibility());
            assertEquals("tick of event " + position, ticks[position],
                    shadowOf(holder.selectedIcon.getDrawable()).getCreatedFromResId());
        }
    }
}
