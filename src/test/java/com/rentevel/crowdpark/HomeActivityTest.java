package com.rentevel.crowdpark;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.rentevel.crowdpark.TestData.idleUntil;
import static com.rentevel.crowdpark.TestData.rows;
import static com.rentevel.crowdpark.TestData.save;
import static com.rentevel.crowdpark.TestData.unique;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startListsTheSchoolsInTheFirstTab() throws Exception {
        String first = unique("East College"), second = unique("West College");
        save("School", "School", first);
        save("School", "School", second);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = (ListView) home.findViewById(R.id.listViewSchools);

        idleUntil(() -> rows(list).contains(first) && rows(list).contains(second));
    }
}
