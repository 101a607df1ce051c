/*
 * Robolectric tests that drive HomeActivity against the Parse server that TestApplication connects
 * to. They save rows with TestData and idle the main looper until the lists show the results. The
 * schools tab walks one ListView from schools to structures to floors. Each floor row carries vote
 * buttons, a status badge and a star, and the favourites tab reads the starred floors back through
 * MyDBHandler. Most tests reach the floors through openFloors, and the offline tests point Parse
 * at a closed port just before the step that must fail.
 */
package com.rentevel.crowdpark;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.rentevel.crowdpark.TestData.backgroundOf;
import static com.rentevel.crowdpark.TestData.goOffline;
import static com.rentevel.crowdpark.TestData.idleUntil;
import static com.rentevel.crowdpark.TestData.rows;
import static com.rentevel.crowdpark.TestData.save;
import static com.rentevel.crowdpark.TestData.saveSchool;
import static com.rentevel.crowdpark.TestData.statuses;
import static com.rentevel.crowdpark.TestData.tap;
import static com.rentevel.crowdpark.TestData.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The clock suffix keeps rows that earlier runs left on the shared server out of this test's
     * queries.
     */
    String school = unique("East College"), other = unique("West College");
    HomeActivity home;
    ListView list;
    Button back;

    @Before
    public void start() throws Exception {
        // A single structure of five floors gives the structure row "Lot C - 5 floor(s)". The
        // second school has no structures and marks the school level when a test returns to it.
        saveSchool(school, "Lot C", "1", "2", "3", "4", "5");
        save("School", "School", other);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        list = (ListView) home.findViewById(R.id.listViewSchools);
        back = (Button) home.findViewById(R.id.buttonBackMainFragment);
        // The list fills only after its background query answers, so both names must be drawn
        // before any test taps a row.
        idleUntil(() -> rows(list).contains(school) && rows(list).contains(other));
    }

    void openFloors() throws Exception {
        tap(list, school);
        idleUntil(() -> rows(list).equals(Arrays.asList("Lot C - 5 floor(s)")));
        tap(list, "Lot C - 5 floor(s)");
        // Floor rows have no text1 view, so rows(list) would give nulls at this level; the adapter
        // type is what marks that the floor level has loaded.
        idleUntil(() -> list.getAdapter() instanceof FloorListViewAdapter);
    }

    /** A floor row as the list draws it, once its status badge has loaded. */
    static View row(ListView list, int position) throws Exception {
        // A null convert view makes the adapter inflate a fresh row, so each call gives a new view
        // bound to the current data.
        View row = list.getAdapter().getView(position, null, list);
        // Floor rows and favourite rows give their badge different ids; the helper waits on
        // whichever one the row holds.
        View badge = row.findViewById(R.id.buttonStatusListItem) != null
                ? row.findViewById(R.id.buttonStatusListItem) : row.findViewById(R.id.buttonStatusListItemFav);
        // The badge stays hidden until the row's status query answers, so its background is read
        // only after this wait.
        idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        return row;
    }

    static String text(View row, int id) {
        return ((Button) row.findViewById(id)).getText().toString();
    }

    @Test
    public void browseSchoolsStructuresAndFloorsInTheFirstTab() throws Exception {
        openFloors();

        // The floor numbers come back in the order they were saved.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), rows(list, R.id.textViewFloorListItem));
    }

    @Test
    public void backButtonShowsFromASchoolOnAndGoesUpALevel() throws Exception {
        // The back button is hidden at the school level, shows at the structure and floor levels,
        // and hides again on return to the schools.
        assertEquals(View.INVISIBLE, back.getVisibility());
        openFloors();
        assertEquals(View.VISIBLE, back.getVisibility());

        back.performClick();
        idleUntil(() -> rows(list).equals(Arrays.asList("Lot C - 5 floor(s)")));
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        idleUntil(() -> rows(list).contains(other));
        assertEquals(View.INVISIBLE, back.getVisibility());
    }

    @Test
    public void aVoteFromAFloorRowSavesOneReportThatLaterTapsUpdate() throws Exception {
        openFloors();
        // Position 1 is floor "2".
        View row = row(list, 1);

        // The selection shows on the buttons at once, before the save reaches the server.
        row.findViewById(R.id.buttonRedFloorListItem).performClick();
        assertEquals("Selected", text(row, R.id.buttonRedFloorListItem));
        assertEquals("", text(row, R.id.buttonYellowFloorListItem));
        idleUntil(() -> statuses(school, "2").equals(Arrays.asList(1)));

        // A second vote changes the saved report instead of adding another, so the floor still has
        // one report, now with status 2.
        row.findViewById(R.id.buttonYellowFloorListItem).performClick();
        assertEquals("", text(row, R.id.buttonRedFloorListItem));
        idleUntil(() -> statuses(school, "2").equals(Arrays.asList(2)));
        // A freshly drawn row of the same floor also shows the yellow selection, so the vote
        // outlives the clicked view.
        assertEquals("Selected", text(row(list, 1), R.id.buttonYellowFloorListItem));
    }

    @Test
    public void theBadgeShowsTheMeanOfRecentReports() throws Exception {
        // The per-floor means are 1.25, 1.33, 2.25 and 2.5, and floor 5 has no reports. The
        // expected badges put the red/yellow boundary between 1.25 and 1.33 and the yellow/green
        // one between 2.25 and 2.5, with no reports showing green.
        int[][] reports = {{1, 1, 1, 2}, {1, 1, 2}, {2, 2, 2, 3}, {2, 3}, {}};
        for (int floor = 1; floor <= reports.length; floor++) {
            for (int status : reports[floor - 1]) {
                save("School_status", "School", school, "Structure", "Lot C", "Floor", "" + floor, "Status", status);
            }
        }
        // Floor 15's report counts for no floor above, though "15" holds "1" and "5".
        save("School_status", "School", school, "Structure", "Lot C", "Floor", "15", "Status", 1);
        // If floor 15's status-1 report counted for floor 5, that floor's mean would be 1 and its
        // badge red instead of green.
        openFloors();

        int[] badges = {R.drawable.red_status, R.drawable.yellow_status, R.drawable.yellow_status,
                R.drawable.green_status, R.drawable.green_status};
        for (int position = 0; position < badges.length; position++) {
            assertEquals(badges[position], backgroundOf(row(list, position).findViewById(R.id.buttonStatusListItem)));
        }
    }

    @Test
    public void theStarAddsAndRemovesTheFloorFromFavourites() throws Exception {
        openFloors();
        View star = row(list, 2).findViewById(R.id.buttonAddToFavorites);
        // The star's effect is checked in the local favourites store through a separate handler.
        MyDBHandler db = new MyDBHandler(home, null, null, 1);
        // Row 2 is floor "3".
        Favorite floor = new Favorite(school, "Lot C", "3");
        assertEquals(R.drawable.star_empty, backgroundOf(star));

        star.performClick();
        assertTrue(db.isInFavorite(floor));
        assertEquals(R.drawable.star_outline_filled, backgroundOf(star));
        assertEquals(R.drawable.star_outline_filled,
                backgroundOf(row(list, 2).findViewById(R.id.buttonAddToFavorites)));

        star.performClick();
        assertFalse(db.isInFavorite(floor));
        assertEquals(R.drawable.star_empty, backgroundOf(star));
    }

    @Test
    public void theFavouritesTabListsStarredFloorsEachTimeItIsShown() throws Exception {
        // Floor 4 gets a red report and floor 14 a green one. Counting floor 14 would make the
        // mean 2 and the badge yellow, so the red badge expected below shows that only floor 4 is
        // read.
        save("School_status", "School", school, "Structure", "Lot C", "Floor", "4", "Status", 1);
        save("School_status", "School", school, "Structure", "Lot C", "Floor", "14", "Status", 3);
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPagerHome);
        ListView favorites = (ListView) home.findViewById(R.id.listViewFavorites);
        View noFavorites = home.findViewById(R.id.textViewNoFavs);
        pager.setCurrentItem(1);
        // With nothing starred, the favourites tab shows its empty notice once its load finishes.
        idleUntil(() -> noFavorites.getVisibility() == View.VISIBLE);

        pager.setCurrentItem(0);
        openFloors();
        // Row 3 is floor "4".
        row(list, 3).findViewById(R.id.buttonAddToFavorites).performClick();
        // Coming back to the tab must reload it, because the list gains the starred floor without
        // the activity being rebuilt.
        pager.setCurrentItem(1);
        idleUntil(() -> favorites.getAdapter().getCount() == 1);
        assertEquals(View.INVISIBLE, noFavorites.getVisibility());

        View row = row(favorites, 0);
        // The favourite row's school text view is expected to hold the structure name.
        assertEquals("Lot C", ((TextView) row.findViewById(R.id.textViewFloorListItemSchool)).getText().toString());
        assertEquals(R.drawable.red_status, backgroundOf(row.findViewById(R.id.buttonStatusListItemFav)));
        assertEquals(R.drawable.star_outline_filled, backgroundOf(row.findViewById(R.id.buttonAddToFavoritesFav)));
        row.findViewById(R.id.buttonGreenFloorListItemFav).performClick();
        assertEquals("Selected", text(row, R.id.buttonGreenFloorListItemFav));
        // The green vote saves a new status-3 report beside the one saved above, and the server
        // may return the two in either order.
        idleUntil(() -> statuses(school, "4").equals(Arrays.asList(1, 3)) || statuses(school, "4").equals(Arrays.asList(3, 1)));
    }

    @Test
    public void aFailedLoadShowsAnErrorAndNoRowsOfTheLevelBefore() throws Exception {
        tap(list, school);
        idleUntil(() -> rows(list).equals(Arrays.asList("Lot C - 5 floor(s)")));
        // With a 1 ms retry delay, every query from here on fails quickly.
        goOffline(1);

        // Each failed load adds one toast and leaves the list empty rather than showing the level
        // before. Each back reloads the level above, and that load fails as well.
        tap(list, "Lot C - 5 floor(s)");
        idleUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(0, list.getAdapter().getCount());
        back.performClick();
        idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(0, list.getAdapter().getCount());
        back.performClick();
        idleUntil(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(home.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void turningTheScreenWhileBothTabsLoadKeepsTheApp() throws Exception {
        // A 100 ms retry delay keeps both tabs' loads pending through the recreate.
        goOffline(100);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        View schools = controller.get().findViewById(R.id.listViewSchools);
        View favorites = controller.get().findViewById(R.id.listViewFavorites);
        ((ViewPager) controller.get().findViewById(R.id.viewPagerHome)).setCurrentItem(1);

        // Recreating destroys the first instance while its loads are still pending, and their
        // results must still be handled without an exception.
        controller.recreate();
        View newSchools = controller.get().findViewById(R.id.listViewSchools);
        // The first two views belong to the destroyed instance. The wait passes once they and the
        // new school list have all become visible.
        idleUntil(() -> schools.getVisibility() == View.VISIBLE && favorites.getVisibility() == View.VISIBLE
                && newSchools.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theHowToScreenOpensOnTheFirstStartOnly() {
        // The first HomeActivity, built in start, launched the how-to screen with isFirst set.
        Intent howTo = shadowOf(home).getNextStartedActivity();
        assertEquals(HowToActivity.class.getName(), howTo.getComponent().getClassName());
        assertTrue(howTo.getBooleanExtra("isFirst", false));
        // The how-to screen is run the way Android would start it. After that, a second
        // HomeActivity is expected to start no activity.
        Robolectric.buildActivity(HowToActivity.class, howTo).setup();

        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
