/*
 * Runs EventsActivity under Robolectric against the local ApiServer. Before each test it creates
 * an attendee directly on the server, stores its QR code and URL in "userdata" as sign-up would,
 * and sets up the activity. After each test it takes the activity through pause, stop and destroy.
 * The helpers switch the pager to a tab and wait for its fragment, find a row's view, and read a
 * row's tick resource or paid-tag visibility, with fallback values for a row that is not laid out
 * yet. The tests cover each tab listing its category in server order, joining an event, and
 * reloading when the QR dialog closes.
 */
package com.pellario.xcelcorp.quint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import api.ApiServer;

import com.android.volley.NetworkDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class EventsActivityTest extends WithStubServer {
    private ApiServer.Attendee attendee;
    private ActivityController<EventsActivity> controller;
    private EventsActivity activity;
    private FragmentManager fragments;

    @Before
    public void openEventsScreen() {
        // The attendee is made on the server without going through the app. commit() writes the
        // preferences synchronously, before the activity's first list request reads QR_CODE.
        attendee = server.sendOtp("Asha", "9000000001", "device-1");
        userdata().edit().putString("QR_CODE", attendee.qrCode).putString("QR_URL", server.qrUrl(attendee)).commit();
        controller = Robolectric.buildActivity(EventsActivity.class).setup();
        activity = controller.get();
        fragments = activity.getSupportFragmentManager();
    }

    // The tabs' refresh receivers outlive the test in LocalBroadcastManager unless the screen closes
    @After
    public void closeEventsScreen() {
        controller.pause().stop().destroy();
    }

    private RecyclerView tab(int position) throws InterruptedException {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
        // Pages are expected under the "android:switcher:<pager id>:<position>" tag that
        // FragmentPagerAdapter gives them. The page may not exist until the pager has settled,
        // hence the wait.
        String tag = "android:switcher:" + R.id.pager + ":" + position;
        waitFor("tab " + position, () -> fragments.findFragmentByTag(tag) != null);
        // The page fragment's root view is cast to RecyclerView, so each tab's layout root is
        // expected to be the list itself.
        return (RecyclerView) fragments.findFragmentByTag(tag).getView();
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // findViewHolderForAdapterPosition returns null for a row that is not bound yet; callers
        // turn that into a fallback value.
        return holder == null ? null : holder.itemView;
    }

    private static int tick(RecyclerView list, int position) {
        View row = row(list, position);
        // A missing row gives 0, which equals no drawable resource id, so a waitFor on a tick
        // keeps polling until the row is bound.
        return row == null ? 0 : shadowOf(((ImageView) row.findViewById(R.id.img_selected)).getDrawable()).getCreatedFromResId();
    }

    private static int paidTag(RecyclerView list, int position) {
        View row = row(list, position);
        // A missing row gives -1 rather than 0, because View.VISIBLE is 0 (GONE is 8). A 0
        // fallback would make an unbound row look as if its tag were shown.
        return row == null ? -1 : row.findViewById(R.id.paidTag).getVisibility();
    }

    private static long volleyThreads() {
        // Counts live Volley NetworkDispatcher threads. Every new RequestQueue starts its own
        // dispatchers, so a reload that built new queues would raise this count.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void eachTabListsItsCategory() throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.pager);
        int[] titles = {R.string.tab_text_1, R.string.tab_text_2, R.string.tab_text_3};
        for (int position = 0; position < 3; position++) {
            assertEquals(activity.getString(titles[position]), pager.getAdapter().getPageTitle(position));
            List<String> expected = new ArrayList<>();
            for (ApiServer.Event event : ApiServer.EVENTS) {
                // Expected names come from ApiServer.EVENTS in list order. For tab 0, "Technical",
                // that gives Code Sprint, Robo Race and Circuit Debug.
                if (event.category.equals(ApiServer.CATEGORIES[position])) expected.add(event.name);
            }
            RecyclerView list = tab(position);
            // Waits for both the item count and the last row's view, because the adapter can
            // report the right count before the rows are bound.
            waitFor("events of tab " + position, () -> list.getAdapter().getItemCount() == expected.size()
                    && row(list, expected.size() - 1) != null);
            for (int row = 0; row < expected.size(); row++) {
                assertEquals(expected.get(row), ((TextView) row(list, row).findViewById(R.id.tech_txt_id)).getText().toString());
            }
        }
    }

    @Test
    public void joiningAnEventTicksItAndItsDialogThenOffersNoJoin() throws InterruptedException {
        RecyclerView list = tab(0);
        // Row 1 of tab 0 is Robo Race, event id 2. Waiting for grey_tick also waits for the list
        // to load with the event not joined.
        waitFor("events", () -> tick(list, 1) == R.drawable.grey_tick);
        row(list, 1).performClick();
        // The row click is expected to show the event dialog under the tag "MyDialog".
        waitFor("event dialog", () -> fragments.findFragmentByTag("MyDialog") != null);
        fragments.findFragmentByTag("MyDialog").getView().findViewById(R.id.btn_join).performClick();

        waitFor("joined tick", () -> tick(list, 1) == R.drawable.accept);
        // attendee is the same object the server updates, so the join request's effect can be
        // checked directly. Row 1 is event id 2.
        assertTrue(attendee.joined.contains(2));
        // A successful join dismisses the dialog, so it must leave the fragment manager before the
        // row is clicked again.
        waitFor("dialog closed", () -> fragments.findFragmentByTag("MyDialog") == null);

        // The second dialog must be created with joined true from the reloaded list, which hides
        // Join and shows the joined text.
        row(list, 1).performClick();
        waitFor("event dialog", () -> fragments.findFragmentByTag("MyDialog") != null);
        View dialog = fragments.findFragmentByTag("MyDialog").getView();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_join).getVisibility());
        assertEquals("You have joined this event", ((TextView) dialog.findViewById(R.id.event_status)).getText().toString());
    }

    @Test
    public void qrDialogShowsTheCodeAndClosingItReloadsTheList() throws InterruptedException {
        RecyclerView list = tab(0);
        // Robo Race starts unpaid, so its paid tag must be GONE before the QR dialog opens.
        waitFor("events", () -> paidTag(list, 1) == View.GONE);
        activity.findViewById(R.id.btn_qr_code).performClick();
        waitFor("QR dialog", () -> fragments.findFragmentByTag("QrCode") != null);
        QrCodeDialogFragment qr = (QrCodeDialogFragment) fragments.findFragmentByTag("QrCode");
        assertEquals(attendee.qrCode, qr.qrText.getText().toString());
        // The QR image arrives asynchronously from QR_URL, so it is polled rather than asserted
        // right away.
        waitFor("QR image", () -> qr.qrImage.getDrawable() != null);

        // Server records change directly, without a request. The list can show them only after it
        // fetches again.
        attendee.joined.add(2);
        server.markPaid(attendee.qrCode, 2);
        // Taken before dismiss, so the thread count after the reload can be compared against it.
        long threads = volleyThreads();
        qr.dismiss();
        // Reaching VISIBLE proves that closing the QR dialog made the list fetch again and rebind
        // row 1.
        waitFor("paid tag after reload", () -> paidTag(list, 1) == View.VISIBLE);
        assertEquals("reloads reuse the tabs' request queues", threads, volleyThreads());
    }
}
