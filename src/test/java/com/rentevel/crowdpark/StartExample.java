package com.rentevel.crowdpark;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.rentevel.crowdpark.TestData.idleUntil;
import static com.rentevel.crowdpark.TestData.rows;

/**
 * Not a test: the README's start command. Launches the home (or MainActivity, with
 * -Dexample.activity=MainActivity) the way Android does and prints the rows of its list.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Any other value, or none, launches HomeActivity.
        Class<? extends Activity> launcher = "MainActivity".equals(System.getProperty("example.activity"))
                ? MainActivity.class : HomeActivity.class;
        // setup runs create, start and resume, as a launch does.
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listViewSchools);
        // Gives up after ten seconds, so a server that never answers still ends, printing an empty
        // list.
        long end = System.currentTimeMillis() + 10000;
        idleUntil(() -> list.getAdapter() != null || System.currentTimeMillis() > end);
        List<String> rows = rows(list);
        System.out.println(launcher.getSimpleName() + " shows " + rows.size() + " school(s):");
        for (String row : rows) {
            System.out.println("  " + row);
        }
    }
}
