package com.rentevel.crowdpark;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.rentevel.crowdpark.TestData.idleUntil;
import static com.rentevel.crowdpark.TestData.rows;
import static com.rentevel.crowdpark.TestData.save;
import static com.rentevel.crowdpark.TestData.saveSchool;
import static com.rentevel.crowdpark.TestData.tap;
import static com.rentevel.crowdpark.TestData.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    String school = unique("North College"), other = unique("South College");
    MainActivity activity;
    ListView list;

    @Before
    public void start() throws Exception {
        saveSchool(school, "Lot A", "1", "2");
        save("School", "School", other);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.listViewSchools);
        idleUntil(() -> rows(list).contains(school) && rows(list).contains(other));
    }

    void openFloors() throws Exception {
        tap(list, school);
        idleUntil(() -> rows(list).equals(Arrays.asList("Lot A")));
        tap(list, "Lot A");
        idleUntil(() -> rows(list).equals(Arrays.asList("1", "2")));
    }

    @Test
    public void browseSchoolsStructuresAndFloorsToTheStatusScreen() throws Exception {
        openFloors();
        tap(list, "2");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StructureStatusActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(school, started.getStringExtra("School"));
        assertEquals("Lot A", started.getStringExtra("Structure"));
        assertEquals("2", started.getStringExtra("Floor"));
    }

    @Test
    public void backGoesFromFloorsToStructuresToSchoolsToTheHomeScreen() throws Exception {
        openFloors();

        activity.onBackPressed();
        idleUntil(() -> rows(list).equals(Arrays.asList("Lot A")));
        activity.onBackPressed();
        idleUntil(() -> rows(list).contains(other));
        activity.onBackPressed();

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
