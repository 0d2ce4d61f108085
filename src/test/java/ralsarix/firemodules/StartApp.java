/*
 * Prints the start screen as text, each TextView's text or its bracketed hint when empty, then,
 * after a login that closes the screen, every row of the list it opens.
 */
package ralsarix.firemodules;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The app's start (see README): MainActivity under Robolectric against the stand-in server. It prints
 * the screen, logs in with -Dusername, -Dpassword and -Dagency and prints what the app shows next. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Kept for its side effects alone: the proxy port it sets and its accept thread.
        new StubServer(StubServer.DATA);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity main = Robolectric.setupActivity(MainActivity.class);
        print(main.findViewById(android.R.id.content));
        AppTest.logIn(main, System.getProperty("username"), System.getProperty("password"), System.getProperty("agency"));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // A refused login leaves the login screen open, so nothing more is printed.
        if (main.isFinishing()) {
            // The list is built from the very intent the login screen started, so it gets whatever
            // that intent carried.
            ListView lw = Robolectric.buildActivity(list.class, shadowOf(main).getNextStartedActivity()).setup().get()
                    .findViewById(R.id.lw);
            for (int i = 0; i < lw.getAdapter().getCount(); i++) print(lw.getAdapter().getView(i, null, lw));
        }
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        // Walks depth first; the instanceof test in the condition also guards the cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
