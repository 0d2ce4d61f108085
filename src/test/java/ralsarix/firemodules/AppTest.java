package ralsarix.firemodules;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 1-6 against the stand-in server; each server call is answered before the looper idles. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static StubServer server;
    private final Set<String> topics = FirebaseMessaging.getInstance().getTopics();
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0);

    @Before
    public void setUp() throws Exception {
        if (server == null) server = new StubServer(StubServer.DATA);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        topics.clear();
    }

    private void storeLogin(String password) {
        prefs.edit().putBoolean("loggedin", true).putString("anten", "station1")
                .putString("username", "anna").putString("password", password).commit();
    }

    private static void assertOpened(Activity from, Class<?> to) {
        assertTrue(from.isFinishing());
        assertEquals(to.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void loginChecksThePasswordThenOpensTheList() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((EditText) main.findViewById(R.id.username)).setText("anna");
        ((EditText) main.findViewById(R.id.dept)).setText("station1");
        ((EditText) main.findViewById(R.id.password)).setText("ember41");
        main.findViewById(R.id.button).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals("login error", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing() || prefs.getBoolean("loggedin", false));

        ((EditText) main.findViewById(R.id.password)).setText("ember42");
        main.findViewById(R.id.button).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertOpened(main, list.class);
        assertTrue(prefs.getBoolean("loggedin", false) && topics.contains("station1"));
        assertEquals("station1 anna ember42",
                prefs.getString("anten", "") + " " + prefs.getString("username", "") + " " + prefs.getString("password", ""));
    }

    @Test
    public void storedLoginOpensTheList() {
        storeLogin("ember42");
        assertOpened(Robolectric.setupActivity(MainActivity.class), list.class);
    }

    @Test
    public void listShowsTheAgencysIncidentsNewestFirst() {
        storeLogin("ember42");
        myFirebaseMessagingService.notifications.add("Fire at 12 Mill Road");
        list screen = Robolectric.setupActivity(list.class);
        assertFalse(screen.isFinishing());
        assertTrue(myFirebaseMessagingService.notifications.isEmpty() && topics.contains("station1"));
        ListView lw = screen.findViewById(R.id.lw);
        assertEquals(2, lw.getAdapter().getCount());
        View first = lw.getAdapter().getView(0, null, lw);
        assertEquals("Old Library, Park Lane", text(first, R.id.address));
        assertEquals("Automatic alarm, no smoke seen", text(first, R.id.comments));
        assertEquals("https://maps.example/?q=Park+Lane", text(first, R.id.maplink));
        assertEquals("3 Harbour Street", text(lw.getAdapter().getView(1, null, lw), R.id.address));
    }

    @Test
    public void listWithoutLoginReturnsToLogin() {
        assertOpened(Robolectric.setupActivity(list.class), MainActivity.class);
    }

    @Test
    public void tappingARowOpensItsMapLink() {
        storeLogin("ember42");
        list screen = Robolectric.setupActivity(list.class);
        ListView lw = screen.findViewById(R.id.lw);
        lw.getAdapter().getView(1, null, lw).findViewById(R.id.mep).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("https://maps.example/?q=3+Harbour+Street", map.getDataString());
    }

    @Test
    public void menuTogglesAndLogsOut() {
        storeLogin("ember42");
        list screen = Robolectric.setupActivity(list.class);
        View menu = screen.findViewById(R.id.menuw);
        screen.findViewById(R.id.imageView3).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        screen.findViewById(R.id.imageView3).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        screen.findViewById(R.id.imageView3).performClick();
        screen.findViewById(R.id.logoutw).performClick();
        assertOpened(screen, MainActivity.class);
        assertFalse(prefs.getBoolean("loggedin", true) || topics.contains("station1"));
        assertEquals("", prefs.getString("username", null) + prefs.getString("password", null));
    }

    @Test
    public void refusedSessionOnResumeReturnsToLogin() {
        storeLogin("changed");
        assertOpened(Robolectric.setupActivity(list.class), MainActivity.class);
        assertFalse(prefs.getBoolean("loggedin", true));
    }
}
