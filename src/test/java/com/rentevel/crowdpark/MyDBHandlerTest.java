/*
 * Robolectric tests of the local favourites store that MyDBHandler keeps. Each test expects to
 * start with no favourites.
 */
package com.rentevel.crowdpark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyDBHandlerTest {

    MyDBHandler db = new MyDBHandler(RuntimeEnvironment.getApplication(), null, null, 1);

    /**
     * Each favourite is joined as school/structure/floor so that a whole list compares in one
     * assertion.
     */
    static List<String> names(Favorite[] favorites) {
        List<String> names = new ArrayList<>();
        for (Favorite favorite : favorites) {
            names.add(favorite.get_school() + "/" + favorite.get_structure() + "/" + favorite.get_floor());
        }
        return names;
    }

    @Test
    public void deleteRemovesEveryCopyOfTheFloorAndNoOther() {
        Favorite floor = new Favorite("A", "Lot", "1");
        db.addFavorite(floor);
        // A separate object with the same three names makes a duplicate row.
        db.addFavorite(new Favorite("A", "Lot", "1"));
        db.addFavorite(new Favorite("A", "Lot", "2"));
        assertTrue(db.isInFavorite(floor));

        db.deleteFavorite(floor);

        assertFalse(db.isInFavorite(floor));
        assertEquals(Arrays.asList("A/Lot/2"), names(db.favoritesList()));
    }

    @Test
    public void theListIsOrderedBySchoolStructureAndFloorAndLeavesOutIncompleteRows() {
        db.addFavorite(new Favorite("B", "Lot", "1"));
        db.addFavorite(new Favorite("A", "Tower", "1"));
        db.addFavorite(new Favorite("A", "Lot", "2"));
        // A favourite with a null structure must not appear in the list.
        db.addFavorite(new Favorite("A", null, "3"));
        db.addFavorite(new Favorite("A", "Lot", "1"));

        // Structure sorts before floor, so A/Lot/2 comes before A/Tower/1.
        assertEquals(Arrays.asList("A/Lot/1", "A/Lot/2", "A/Tower/1", "B/Lot/1"), names(db.favoritesList()));
    }
}
