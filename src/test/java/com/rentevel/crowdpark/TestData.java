package com.rentevel.crowdpark;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseTestHelper;

import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Saves rows to the running Parse server and waits for the app's background tasks.
 */
class TestData {

    /** A name no other test or run has used, so queries find only this test's rows. */
    static String unique(String name) {
        return name + " " + System.nanoTime();
    }

    static ParseObject save(String className, Object... keysAndValues) throws Exception {
        ParseObject object = new ParseObject(className);
        // Arguments alternate key and value; an odd count throws on the last key's missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // save blocks until the server has stored the row, so the app's next query sees it.
        object.save();
        return object;
    }

    /** A school with one structure of the given floors. */
    static void saveSchool(String school, String structure, String... floors) throws Exception {
        save("School", "School", school);
        // Floors holds the count, which the home list shows as "n floor(s)".
        save("School_structures", "School", school, "Structure_name", structure, "Floors", floors.length);
        for (String floor : floors) {
            save("School_struc_floors", "School", school, "Structure", structure, "Floor", floor);
        }
    }

    /** Points Parse at a closed port, as with no network: each query fails once its retries end. */
    static void goOffline(long retryDelayMillis) throws Exception {
        int closedPort;
        // Port 0 lets the system pick a free port; closing the socket leaves nothing listening
        // there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Undoes the current set-up so the new server address takes effect.
        ParseTestHelper.destroy();
        Parse.initialize(new Parse.Configuration.Builder(RuntimeEnvironment.getApplication())
                .applicationId("crowdpark").server("http://127.0.0.1:" + closedPort + "/parse/").build());
        ParseTestHelper.setRetryDelay(retryDelayMillis);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper, where AsyncTask results arrive, until the condition holds. */
    static void idleUntil(Condition condition) throws Exception {
        // A condition still false after thirty seconds fails the test.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Background tasks run on other threads, so the loop sleeps to let them finish.
            Thread.sleep(20);
        }
    }

    /** The Status of each report saved for the floor. */
    static List<Integer> statuses(String school, String floor) throws Exception {
        List<Integer> statuses = new ArrayList<>();
        for (ParseObject report : ParseQuery.getQuery("School_status")
                .whereEqualTo("School", school).whereEqualTo("Floor", floor).find()) {
            statuses.add(report.getInt("Status"));
        }
        return statuses;
    }

    /** The drawable resource that a view shows as its background. */
    static int backgroundOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Taps the list's row that shows the text. */
    static void tap(ListView list, String row) {
        // The row must be shown: a text that is not there gives position -1.
        int position = rows(list).indexOf(row);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The texts of a list's rows, as they are drawn. */
    static List<String> rows(ListView list) {
        return rows(list, android.R.id.text1);
    }

    static List<String> rows(ListView list, int textId) {
        List<String> rows = new ArrayList<>();
        if (list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(textId);
                // Null where the list shows another level's rows.
                rows.add(text == null ? null : text.getText().toString());
            }
        }
        return rows;
    }
}
