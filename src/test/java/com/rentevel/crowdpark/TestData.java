package com.rentevel.crowdpark;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Saves rows to the running Parse server and waits for the app's background tasks.
 */
class TestData {

    /** A name no other test or run has used, so substring queries find only this test's rows. */
    static String unique(String name) {
        return name + " " + System.nanoTime();
    }

    static ParseObject save(String className, Object... keysAndValues) throws Exception {
        ParseObject object = new ParseObject(className);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        object.save();
        return object;
    }

    /** A school with one structure of the given floors. */
    static void saveSchool(String school, String structure, String... floors) throws Exception {
        save("School", "School", school);
        save("School_structures", "School", school, "Structure_name", structure, "Floors", floors.length);
        for (String floor : floors) {
            save("School_struc_floors", "School", school, "Structure", structure, "Floor", floor);
        }
    }

    /** Runs the main looper, where AsyncTask results arrive, until the condition holds. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The texts of a list's rows, as they are drawn. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        if (list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                TextView text = (TextView) list.getAdapter().getView(i, null, list)
                        .findViewById(android.R.id.text1);
                rows.add(text.getText().toString());
            }
        }
        return rows;
    }
}
