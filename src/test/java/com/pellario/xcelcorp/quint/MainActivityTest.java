/*
 * Drives MainActivity through sign-up under Robolectric against the local ApiServer, as a user
 * would. signUp(n) sets a fixed ANDROID_ID and builds the activity. For each of n steps it fills a
 * field, sends the keyboard action or button click, and waits for the next fragment in the
 * container. Most tests check what one step leaves in "userdata" and in the server's attendee
 * record; the OTP is read from that record. Others cover a verified user skipping to the events
 * screen, refusal toasts for empty fields and a wrong OTP, the network-error toast after the
 * server stops, and answers that arrive while the activity is stopped or destroyed.
 */
package com.pellario.xcelcorp.quint;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import api.ApiServer;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends WithStubServer {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private Fragment shown() {
        // The fragment currently in R.id.container, the slot that MainActivity.show replaces.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void waitForScreen(Class<? extends Fragment> screen) throws InterruptedException {
        // Polls because the steps after the mobile number wait for a server answer before changing
        // screen.
        waitFor(screen.getSimpleName(), () -> screen.isInstance(shown()));
    }

    private void type(int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private ApiServer.Attendee attendee() {
        // Looks the attendee up by the QR_CODE stored after send-otp. Before that the stored value
        // is "", which matches no attendee, so this returns null.
        return server.attendee(userdata().getString("QR_CODE", ""));
    }

    // Lets late answers reach the main looper
    private static void settle() throws InterruptedException {
        // Unlike waitFor there is no condition and no assertion: it always runs 50 rounds of about
        // 10 ms idle plus 10 ms sleep, giving late answers about a second to arrive.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    // Starts the app and goes through the given number of sign-up screens as a user does
    private void signUp(int screens) throws InterruptedException {
        // A fixed ANDROID_ID lets the tests check that "a1b2c3" reaches both the DEVICE_ID request
        // field and the stored Deviceid.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        if (screens > 0) {
            activity.findViewById(R.id.imgcollege).performClick();
            waitForScreen(NameFragment.class);
        }
        // The name and mobile steps are submitted through the keyboard's done action. The OTP and
        // e-mail steps use their buttons.
        if (screens > 1) {
            type(R.id.fullname, "Asha Rao");
            ((EditText) activity.findViewById(R.id.fullname)).onEditorAction(EditorInfo.IME_ACTION_DONE);
            waitForScreen(MobileFragment.class);
        }
        if (screens > 2) {
            type(R.id.mobileno, "9000000001");
            ((EditText) activity.findViewById(R.id.mobileno)).onEditorAction(EditorInfo.IME_ACTION_DONE);
            waitForScreen(OtpFragment.class);
        }
        if (screens > 3) {
            // The OTP is taken from the server's record of the attendee, where ApiServer keeps the
            // one it last issued.
            type(R.id.otpPin, String.valueOf(attendee().otp));
            activity.findViewById(R.id.txtotp).performClick();
            waitForScreen(EmailFragment.class);
        }
        if (screens > 4) {
            type(R.id.email, "asha@example.org");
            activity.findViewById(R.id.txtemail).performClick();
            // isFinishing() turns true when MainActivity.openEvents has called finish().
            waitFor("events screen", () -> activity.isFinishing());
        }
    }

    @Test
    public void startShowsWelcomeOrTheEventsOfAVerifiedUser() throws InterruptedException {
        signUp(0);
        assertTrue(shown() instanceof WelcomeFragment);

        // Committed before a second activity is built, whose onCreate must read OTP_VERIFIED as
        // true.
        userdata().edit().putBoolean("OTP_VERIFIED", true).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedActivity is read from the second activity, the one that skipped sign-up.
        assertEquals(EventsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void welcomeOpensName() throws InterruptedException {
        // The wait for NameFragment inside signUp is the assertion here; it fails if that screen
        // never appears.
        signUp(1);
    }

    @Test
    public void nameOpensMobile() throws InterruptedException {
        signUp(2);
    }

    @Test
    public void mobileSendsTheOtpAndOpensOtp() throws InterruptedException {
        signUp(3);
        assertEquals("9000000001", userdata().getString("MobileId", ""));
        ApiServer.Attendee attendee = attendee();
        assertEquals("Asha Rao", attendee.name);
        assertEquals("a1b2c3", attendee.deviceId);
        assertEquals("a1b2c3", userdata().getString("Deviceid", ""));
        // QR_URL in the preferences must be the server's URL for this attendee's QR code.
        assertEquals(server.qrUrl(attendee), userdata().getString("QR_URL", ""));
    }

    @Test
    public void rightOtpOpensEmailWithTheUserId() throws InterruptedException {
        signUp(4);
        assertEquals(String.valueOf(attendee().userId), shown().getArguments().getString("param2"));
        // The OTP step must also store OTP_VERIFIED, the flag MainActivity.onCreate reads to skip
        // sign-up.
        assertTrue(userdata().getBoolean("OTP_VERIFIED", false));
    }

    @Test
    public void emailIsStoredAndOpensEvents() throws InterruptedException {
        signUp(5);
        assertEquals("asha@example.org", attendee().email);
        assertEquals(EventsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAWrongOtpAndNoServerAreRefused() throws InterruptedException, IOException {
        // Each signUp call builds a new activity. The preferences and server records carry over
        // within the test.
        signUp(1);
        activity.findViewById(R.id.txtname).performClick();
        assertEquals("Please enter your good name", ShadowToast.getTextOfLatestToast());
        signUp(2);
        activity.findViewById(R.id.txtmobile).performClick();
        assertEquals("Please enter your Mobile no", ShadowToast.getTextOfLatestToast());
        signUp(3);
        activity.findViewById(R.id.txtotp).performClick();
        assertEquals("Please Enter OTP", ShadowToast.getTextOfLatestToast());
        // Picks a code that cannot be the real one: 4321 when the OTP is 1234, otherwise 1234. The
        // server's OTPs run from 1000 to 9999.
        type(R.id.otpPin, attendee().otp == 1234 ? "4321" : "1234");
        activity.findViewById(R.id.txtotp).performClick();
        waitFor("wrong OTP", () -> "Please try again!!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown() instanceof OtpFragment);
        // With the server stopped, the same OTP click gets a Volley error, which must give the
        // ApiConfig.networkError toast.
        server.stop();
        activity.findViewById(R.id.txtotp).performClick();
        waitFor("server down", () -> ApiConfig.networkError.equals(ShadowToast.getTextOfLatestToast()));
        // Starts a new server on a new port with no attendees and points ApiConfig.baseUrl at it.
        // signUp(4) then repeats the whole flow, and the @After method later stops this new
        // server.
        startServer();
        signUp(4);
        activity.findViewById(R.id.txtemail).performClick();
        assertEquals("Please enter your e-mail", ShadowToast.getTextOfLatestToast());
    }

    // An answer that comes while the app is away opens the next screen on return; one that comes after the screen
    // is closed is dropped
    @Test
    public void answersAfterLeavingTheAppOrTheScreen() throws InterruptedException {
        signUp(2);
        type(R.id.mobileno, "9000000001");
        ((EditText) activity.findViewById(R.id.mobileno)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The send-otp answer arrives while the activity is stopped. The wait on QR_CODE shows
        // that the response callback ran anyway.
        controller.pause().stop();
        waitFor("OTP sent", () -> !userdata().getString("QR_CODE", "").isEmpty());
        // After the restart and resume, OtpFragment must be showing, because the step advanced
        // while the activity was stopped.
        controller.start().resume();
        waitForScreen(OtpFragment.class);

        type(R.id.otpPin, String.valueOf(attendee().otp));
        activity.findViewById(R.id.txtotp).performClick();
        // Destroyed right after the OTP click. settle() lets the verify answer arrive, and the
        // test passes only if handling it throws nothing.
        controller.pause().stop().destroy();
        settle();
        // Same mobile number, so the server reuses the attendee found by mobile and issues it a
        // new OTP.
        signUp(4);
        type(R.id.email, "asha@example.org");
        activity.findViewById(R.id.txtemail).performClick();
        controller.pause().stop().destroy();
        // The server stores the e-mail although the activity is already destroyed. The later
        // answer must then be dropped without an exception.
        waitFor("e-mail stored", () -> "asha@example.org".equals(attendee().email));
        settle();
    }
}
