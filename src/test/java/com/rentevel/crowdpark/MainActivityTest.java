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
public class MainActivityTest {

    @Test
    public void startListsTheSchools() throws Exception {
        String first = unique("North College"), second = unique("South College");
        save("School", "School", first);
        save("School", "School", second);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listViewSchools);

        idleUntil(() -> rows(list).contains(first) && rows(list).contains(second));
    }
}
