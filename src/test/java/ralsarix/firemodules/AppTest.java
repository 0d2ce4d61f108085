/*
 * Drives the login and list screens under Robolectric while the stub server answers from its data
 * files. Each test seeds shared preferences or the static notification list, starts an activity,
 * then checks which activity it started next, what it stored and which topics the stub messaging
 * singleton holds. The topic set is cleared before every test because its singleton is not reset
 * between them.
 */
package ralsarix.firemodules;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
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

/** The screens against the stand-in server; server calls end before the looper idles. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Kept static and built once, because each construction opens another listening socket and
     * points https.proxyPort at it.
     */
    private static StubServer server;
    private final Set<String> topics = FirebaseMessaging.getInstance().getTopics();
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0);

    @Before
    public void setUp() throws Exception {
        if (server == null) server = new StubServer(StubServer.DATA);
        // Runs each AsyncTask's background work on the calling thread, so only its result callback
        // waits for the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The messaging singleton keeps its topics across tests, so a subscription left by an
        // earlier test could pass a later contains check.
        topics.clear();
    }

    /**
     * commit writes synchronously, so the values are in place before the activity under test reads
     * them.
     */
    private void storeLogin(String password) {
        prefs.edit().putBoolean("loggedin", true).putString("anten", "station1")
                .putString("username", "anna").putString("password", password).commit();
    }

    private list openList(String password) {
        storeLogin(password);
        return Robolectric.setupActivity(list.class);
    }

    private static void assertOpened(Activity from, Class<?> to) {
        assertTrue(from.isFinishing());
        assertEquals(to.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds the row afresh from the adapter and joins its address, comments and map link with
     * "|".
     */
    private static String row(ListView lw, int position) {
        View row = lw.getAdapter().getView(position, null, lw);
        return ((TextView) row.findViewById(R.id.address)).getText() + "|" + ((TextView) row.findViewById(R.id.comments)).getText()
                + "|" + ((TextView) row.findViewById(R.id.maplink)).getText();
    }

    static void logIn(Activity main, String username, String password, String agency) {
        ((TextView) main.findViewById(R.id.username)).setText(username);
        ((TextView) main.findViewById(R.id.password)).setText(password);
        ((TextView) main.findViewById(R.id.dept)).setText(agency);
        main.findViewById(R.id.button).performClick();
        // Runs the result callback that the finished AsyncTask posted to the main looper.
        shadowOf(main.getMainLooper()).idle();
    }

    @Test
    public void loginChecksThePasswordThenOpensTheList() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        logIn(main, "anna", "ember41", "station1");
        // The stub server accepts only an exact agency, username and password match from
        // users.tsv; the test expects ember41 to be refused and ember42 accepted.
        assertEquals("login error", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing() || prefs.getBoolean("loggedin", false));

        logIn(main, "anna", "ember42", "station1");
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
        // A pending message seeded before the list opens; the check below expects opening the list
        // to empty the static list.
        myFirebaseMessagingService.notifications.add("Fire at 12 Mill Road");
        list screen = openList("ember42");
        assertFalse(screen.isFinishing());
        assertTrue(myFirebaseMessagingService.notifications.isEmpty() && topics.contains("station1"));
        ListView lw = screen.findViewById(R.id.lw);
        // Only the agency's rows come back, newest dbtime first, which puts the Park Lane alarm
        // ahead of Harbour Street.
        assertEquals(2, lw.getAdapter().getCount());
        assertEquals("Old Library, Park Lane|Automatic alarm, no smoke seen|geo:0,0?q=Park+Lane", row(lw, 0));
        assertEquals("3 Harbour Street|Person collapsed in shop|geo:0,0?q=3+Harbour+Street", row(lw, 1));
    }

    @Test
    public void listWithoutLoginReturnsToLogin() {
        assertOpened(Robolectric.setupActivity(list.class), MainActivity.class);
    }

    @Test
    public void tappingARowOpensItsMapLink() {
        list screen = openList("ember42");
        ListView lw = screen.findViewById(R.id.lw);
        lw.getAdapter().getView(1, null, lw).findViewById(R.id.mep).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:0,0?q=3+Harbour+Street", map.getDataString());
    }

    @Test
    public void menuTogglesAndLogsOut() {
        list screen = openList("ember42");
        View menu = screen.findViewById(R.id.menuw);
        screen.findViewById(R.id.imageView3).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        screen.findViewById(R.id.imageView3).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        screen.findViewById(R.id.imageView3).performClick();
        screen.findViewById(R.id.logoutw).performClick();
        assertOpened(screen, MainActivity.class);
        assertFalse(prefs.getBoolean("loggedin", true) || topics.contains("station1"));
        // Both stored values must be empty strings: a removed key would fall back to null and make
        // "nullnull".
        assertEquals("", prefs.getString("username", null) + prefs.getString("password", null));
    }

    @Test
    public void refusedSessionOnResumeReturnsToLogin() {
        // The stored password no longer matches, so the server refuses the session when the list
        // resumes and the screen returns to login.
        assertOpened(openList("changed"), MainActivity.class);
        assertFalse(prefs.getBoolean("loggedin", true));
    }
}
