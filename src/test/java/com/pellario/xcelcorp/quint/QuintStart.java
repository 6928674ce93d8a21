package com.pellario.xcelcorp.quint;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import api.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start command, not one of the tests: runs the app in its host here, Robolectric, against the API
// stand-in in stubs/, and prints what the first screen shows. Run it with: mvn -B test -Dtest=QuintStart
@RunWith(RobolectricTestRunner.class)
public class QuintStart {
    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start();
        ApiConfig.baseUrl = server.url();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        System.out.println("Quint shows " + shown.getClass().getSimpleName() + ", API stand-in at " + server.url());
        print(shown.getView());
        server.stop();
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else {
            System.out.println("  " + view.getClass().getSimpleName());
        }
    }
}
