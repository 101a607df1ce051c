/*
 * Robolectric tests of StructureStatusActivity, started as MainActivity starts it with School,
 * Structure and Floor extras. The screen titles the structure, shows the floor with an ordinal
 * suffix, and colours a status button from the mean of the floor's saved reports. A vote becomes
 * one saved report that later votes change. Reports go straight to the Parse server through
 * TestData, under the structure "Lot B" of a school name unique to the test.
 */
package com.rentevel.crowdpark;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.rentevel.crowdpark.TestData.backgroundOf;
import static com.rentevel.crowdpark.TestData.goOffline;
import static com.rentevel.crowdpark.TestData.idleUntil;
import static com.rentevel.crowdpark.TestData.save;
import static com.rentevel.crowdpark.TestData.statuses;
import static com.rentevel.crowdpark.TestData.unique;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StructureStatusActivityTest {

    String school = unique("Hill College");

    /** Starts the screen as MainActivity does. */
    StructureStatusActivity open(String structure, String floor) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StructureStatusActivity.class)
                .putExtra("Structure", structure).putExtra("School", school).putExtra("Floor", floor);
        return Robolectric.buildActivity(StructureStatusActivity.class, intent).setup().get();
    }

    /** The drawable that the status button shows once the query has answered. */
    static int statusOf(StructureStatusActivity activity) throws Exception {
        // The button stays hidden until the status query answers, so its background is read only
        // after it shows.
        idleUntil(() -> activity.statusButton.getVisibility() == View.VISIBLE);
        return backgroundOf(activity.statusButton);
    }

    static String text(StructureStatusActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void report(String floor, int... statuses) throws Exception {
        for (int status : statuses) {
            // Each status adds its own report, so repeated statuses weigh more in the mean.
            save("School_status", "School", school, "Structure", "Lot B", "Floor", floor, "Status", status);
        }
    }

    @Test
    public void showsTheStructureTheFloorAndItsStatus() throws Exception {
        // Two red reports give a mean of 1.
        report("2", 1, 1);

        StructureStatusActivity activity = open("Lot B", "2");

        assertEquals("Lot B", text(activity, R.id.textViewStructureName));
        assertEquals("2nd Floor", text(activity, R.id.textViewStructureFloor));
        assertEquals(R.drawable.red_status, statusOf(activity));
    }

    @Test
    public void votesSaveOneReportThatLaterTapsUpdate() throws Exception {
        StructureStatusActivity activity = open("Lot B", "7");
        Button red = (Button) activity.findViewById(R.id.buttonRed);
        Button yellow = (Button) activity.findViewById(R.id.buttonYellow);
        Button green = (Button) activity.findViewById(R.id.buttonGreen);

        // The selection shows on the buttons at once, and the save is awaited afterwards.
        red.performClick();
        assertEquals("Selected", red.getText().toString());
        assertEquals("", yellow.getText().toString());
        assertEquals("", green.getText().toString());
        idleUntil(() -> statuses(school, "7").equals(List.of(1)));

        // The later green vote rewrites the same report, which leaves status 3 alone rather than
        // both 1 and 3.
        green.performClick();
        assertEquals("", red.getText().toString());
        assertEquals("Selected", green.getText().toString());
        idleUntil(() -> statuses(school, "7").equals(List.of(3)));
    }

    @Test
    public void theMeanOfRecentReportsPicksTheBand() throws Exception {
        report("1", 1, 1, 1, 2);    // 1.25
        report("3", 1, 1, 2);       // 1.33
        report("4", 2, 2, 2, 3);    // 2.25
        report("5", 2, 3);          // 2.5
        // From these means, the red/yellow boundary lies between 1.25 and 1.33 and the
        // yellow/green one between 2.25 and 2.5.
        assertEquals(R.drawable.red_status, statusOf(open("Lot B", "1")));
        assertEquals(R.drawable.yellow_status, statusOf(open("Lot B", "3")));
        assertEquals(R.drawable.yellow_status, statusOf(open("Lot B", "4")));
        assertEquals(R.drawable.green_status, statusOf(open("Lot B", "5")));
    }

    @Test
    public void noReportsShowGreen() throws Exception {
        // A floor with no reports has no mean and shows green.
        assertEquals(R.drawable.green_status, statusOf(open("Lot B", "9")));
    }

    @Test
    public void reportsOfAFloorOrStructureWhoseNameHoldsThisOneAreNotCounted() throws Exception {
        // Both decoys report red, so counting either one would turn floor 6 of Lot B red.
        report("16", 1);
        save("School_status", "School", school, "Structure", "Lot BB", "Floor", "6", "Status", 1);
        assertEquals(R.drawable.green_status, statusOf(open("Lot B", "6")));
    }

    @Test
    public void aFailedQueryShowsGreen() throws Exception {
        report("1", 1);
        // The floor has a red report, yet once its query fails it is expected to show as if it had
        // none.
        goOffline(1);
        assertEquals(R.drawable.green_status, statusOf(open("Lot B", "1")));
    }

    @Test
    public void theFloorTakesItsSuffix() {
        // 11, 12 and 13 take "th" even though they end in 1, 2 and 3. A floor name that is not a
        // number, such as "B", gets no suffix.
        String[][] floors = {{"1", "1st"}, {"2", "2nd"}, {"3", "3rd"}, {"4", "4th"}, {"11", "11th"},
                {"12", "12th"}, {"13", "13th"}, {"21", "21st"}, {"B", "B"}};
        for (String[] floor : floors) {
            assertEquals(floor[1] + " Floor", text(open("Lot B", floor[0]), R.id.textViewStructureFloor));
        }
    }
}
