package com.rentevel.crowdpark;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/**
 * Tabbed home: the first tab browses schools with MainFragment, the second lists favourites with
 * FavoritesFragment. The pager adapter tells each fragment when its tab is shown.
 */
public class HomeActivity extends AppCompatActivity {

    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        viewPager = (ViewPager) findViewById(R.id.viewPagerHome);
        // getItem runs only for pages the fragment manager has not kept, so after a screen turn
        // the restored fragments are reused.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Every position but 0 gives favourites, so getCount must stay 2.
                return position == 0 ? new MainFragment() : new FavoritesFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_schools : R.string.tab_favorites);
            }
        });
    }
}
