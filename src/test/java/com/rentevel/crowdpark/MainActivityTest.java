/*
 * Robolectric tests of MainActivity, whose single list walks from schools to a school's structures
 * to a structure's floors against the Parse server. Tapping a floor starts StructureStatusActivity
 * with the three names as extras. Back climbs one level at a time and leaves for the home screen
 * from the top. A failed load leaves an empty list and shows an error toast.
 */
package com.rentevel.crowdpark;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.rentevel.crowdpark.TestData.goOffline;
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
        // Two floors sit under one structure. Here the structure row shows only its name, with no
        // floor count.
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
        // Floor rows in this activity draw their number in text1.
        idleUntil(() -> rows(list).equals(Arrays.asList("1", "2")));
    }

    @Test
    public void browseSchoolsStructuresAndFloorsToTheStatusScreen() throws Exception {
        openFloors();
        tap(list, "2");

        // The floor screen gets the School, Structure and Floor extras, the same keys that
        // StructureStatusActivityTest.open supplies.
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
        // A third back, at the school level, leaves for the device home screen.
        activity.onBackPressed();

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void aNameThatHoldsAnotherListsOnlyItsOwnStructuresAndFloors() throws Exception {
        // These rows are decoys: a school named with this one as its prefix holds its own Lot A
        // with floor 9, and a structure "Lot AB" holds floor 7. Matching by containment would add
        // a second "Lot A" row and floors 7 and 9.
        saveSchool(school + " Annex", "Lot A", "9");
        save("School_structures", "School", school, "Structure_name", "Lot AB", "Floors", 1);
        save("School_struc_floors", "School", school, "Structure", "Lot AB", "Floor", "7");

        tap(list, school);
        idleUntil(() -> rows(list).contains("Lot AB"));
        // The rows are sorted because the order of the structure rows is not fixed.
        assertEquals(Arrays.asList("Lot A", "Lot AB"), rows(list).stream().sorted().toList());
        tap(list, "Lot A");
        idleUntil(() -> rows(list).contains("1"));
        assertEquals(Arrays.asList("1", "2"), rows(list).stream().sorted().toList());
    }

    @Test
    public void aFailedLoadShowsAnErrorAndNoRowsOfTheLevelBefore() throws Exception {
        tap(list, school);
        idleUntil(() -> rows(list).equals(Arrays.asList("Lot A")));
        // Only the queries from here on fail, since the structure list is already drawn.
        goOffline(1);

        // The floor load fails, then each back reloads the level above, which fails too. Every
        // failure adds one toast and leaves no rows.
        tap(list, "Lot A");
        idleUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(List.of(), rows(list));
        activity.onBackPressed();
        idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(List.of(), rows(list));
        activity.onBackPressed();
        idleUntil(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(List.of(), rows(list));
        assertEquals(activity.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
    }
}
