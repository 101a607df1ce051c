/*
 * Shows the saved favorites as a list with a banner ad below it. A FillFavorites task reads the
 * favorites from MyDBHandler on a worker thread and then installs a new
 * FavoriteFloorListViewAdapter. The task runs when the view is created and again each time the
 * fragment becomes visible to the user. While it loads, the list is hidden and a spinner shows. A
 * "no favorites" text appears only when the result is empty.
 */
package com.rentevel.crowdpark;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class FavoritesFragment extends Fragment {

    ListView listView;
    ProgressBar mProgressbar;
    TextView noFavorites;

    public FavoritesFragment() {
        // Required empty public constructor
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reloads whenever the fragment becomes visible, so favorites added or removed on other
     * screens show up here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            new FillFavorites().execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mainView = inflater.inflate(R.layout.fragment_favorites, container, false);

        listView = mainView.findViewById(R.id.listViewFavorites);

        mProgressbar = mainView.findViewById(R.id.progressBarFavorites);
        noFavorites = mainView.findViewById(R.id.textViewNoFavs);

        // add ads
        MobileAds.initialize(mainView.getContext(), "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = mainView.findViewById(R.id.adViewFavorites);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // First load; later loads come from setUserVisibleHint.
        new FillFavorites().execute();

        return mainView;

    }

    /**
     * Field favoritesArray is written in doInBackground and read in onPostExecute, which AsyncTask
     * runs in that order.
     */
    public class FillFavorites extends AsyncTask<Void, Void, Void> {

        Favorite[] favoritesArray;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The empty-list text is hidden too, so a message left from an earlier empty load
            // clears if favorites now exist.
            listView.setVisibility(View.INVISIBLE);
            mProgressbar.setVisibility(View.VISIBLE);
            noFavorites.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The database read runs off the main thread. The context comes from the list, as
            // getActivity() is null once a turn of the screen has detached the fragment.
            MyDBHandler myDBHandler = new MyDBHandler(listView.getContext().getApplicationContext(), null, null, 1);
            favoritesArray = myDBHandler.favoritesList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A new adapter on each load, so its per-row markers start over at '0'.
            listView.setAdapter(new FavoriteFloorListViewAdapter(listView.getContext().getApplicationContext(), favoritesArray));
            mProgressbar.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);

            // The text shows only for an empty array; otherwise it stays hidden from onPreExecute.
            if(favoritesArray.length == 0){
                noFavorites.setVisibility(View.VISIBLE);
            }
        }
    }

}
