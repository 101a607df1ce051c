/*
 * Shows a three-level drill-down of parking data from a Parse server in one ListView: schools,
 * then the structures of a chosen school, then that structure's floors. Each level is loaded by
 * its own AsyncTask. The task queries on a worker thread and fills the shared objects list, then
 * on the UI thread swaps in a new adapter and a click listener that starts the next level's task.
 * The isShowingStructs and isShowingFloors flags record the current level, so the back button can
 * reload the level above or, at the top, go to the home screen. On first launch the fragment also
 * opens HowToActivity once, tracked in shared preferences.
 */
package com.rentevel.crowdpark;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment {


    /**
     * Empty public constructor, which the fragment framework needs when it recreates the fragment.
     */
    public MainFragment() {
    }

    /**
     * Shared by all three tasks and overwritten by each query, so item clicks index into whatever
     * level loaded last. A failed find leaves it empty.
     */
    List<ParseObject> objects;
    ProgressBar mProgressBar;
    ArrayAdapter<String> adapter;
    ArrayAdapter<String> schoolAdapter = null;
    ArrayAdapter<String> floorAdapter = null;
    ListView schools;
    Button addToFavorites, backButton;
    /**
     * Names picked along the drill-down; currentSchool is what the back button uses to reload the
     * structures level.
     */
    String currentSchool, currentFloor, currentStruc;
    /**
     * Level flags, settled in each task's onPostExecute: both false while schools show, only
     * isShowingStructs while structures show, both true while floors show.
     */
    Boolean isShowingStructs, isShowingFloors;
    /**
     * Null until firstRunPreferences runs, so firstRun and setRunned depend on that call coming
     * first.
     */
    SharedPreferences prefs = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mainView = inflater.inflate(R.layout.fragment_main, container, false);
        // Starts the ads SDK and requests a banner for this layout's ad view before the list
        // starts loading.
        MobileAds.initialize(mainView.getContext(), "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = mainView.findViewById(R.id.adViewMain);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);



        schools = mainView.findViewById(R.id.listViewSchools);
        mProgressBar = mainView.findViewById(R.id.progressBar);
        // The flags below are set on the UI thread right after this call, before the task's
        // onPostExecute can run there, so they are in place when the schools arrive.
        new GetSchools().execute();

        isShowingStructs = false;
        isShowingFloors = false;


        backButton = mainView.findViewById(R.id.buttonBackMainFragment);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Structures are showing: reload the schools list and hide the back button for the
                // top level.
                if(isShowingStructs && !isShowingFloors){
                    isShowingStructs = true;
                    new GetSchools().execute();
                    backButton.setVisibility(View.INVISIBLE);
                }

                else if(isShowingFloors && isShowingStructs){
                    isShowingStructs = true;
                    isShowingFloors = false;
                    new GetStructures().execute(currentSchool);
                    backButton.setVisibility(View.VISIBLE);
                }
                else {
                    // Schools are showing: launch the home-screen intent in a new task, leaving
                    // this activity in place behind it.
                    Intent a = new Intent(Intent.ACTION_MAIN);
                    a.addCategory(Intent.CATEGORY_HOME);
                    a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(a);
                }
            }
        });

        // Loads prefs first. firstRun reads a flag that defaults to true while the key has never
        // been written, so the first launch opens the guide with isFirst set; setRunned then
        // stores false, and the second launch reads false and skips it.
        firstRunPreferences();
        if(firstRun()){
            Intent intent = new Intent(getActivity(), HowToActivity.class);
            intent.putExtra("isFirst", true);
            startActivity(intent);
            setRunned();
        }

        return mainView;

    }

    public boolean firstRun(){
        return prefs.getBoolean("firstRun", true);
    }

    /**
     * Writes firstRun=false with commit, which finishes writing before returning.
     */
    public void setRunned(){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("firstRun", false);
        edit.commit();
    }

    public void firstRunPreferences(){
        // Private preferences file myAppPrefs; getContext() needs the fragment attached, which
        // holds while onCreateView runs.
        prefs = getContext().getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);

    }



    // Fetches data from the parse server
    private class GetSchools extends AsyncTask<Void, Void, Void> {

        /**
         * One display name per fetched row, in the same order as objects, so a list position
         * indexes both.
         */
        String[] schoolList;
        /**
         * Set only when find fails; onPostExecute then shows the load_failed toast.
         */
        ParseException error;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Show progress bar while loading data
            schools.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected Void doInBackground(Void... args) {



            try
            {

                ParseQuery<ParseObject> query = new ParseQuery<>(
                        "School");

                try {
                    // find() blocks on the network, which is why it runs here on the worker thread
                    // and not in onPreExecute.
                    objects = query.find();
                } catch (ParseException e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                    // No rows rather than the previous level's, and onPostExecute shows the error.
                    objects = new ArrayList<>();
                    error = e;
                }
                adapter = new ArrayAdapter<>(getActivity().getApplicationContext(),
                        android.R.layout.simple_list_item_1);
                schoolList = new String[objects.size()];
                int i = 0;
                for (ParseObject school : objects) {


                    // Reads the School column; a non-string value would make this cast throw, and
                    // the outer catch would take it.
                    schoolList[i] = (String) school.get("School");
                    ++i;

                }



            }
            catch (Exception e)
            {
                // Any other failure, such as getActivity() being null after detach, is only logged
                // here, so error stays null and no toast appears.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voids)
        {


            // The list's context stays when a turn of the screen has detached the fragment and
            // getActivity() is null.
            schools.setAdapter(new SchoolListViewAdapter(schools.getContext().getApplicationContext(), schoolList));
            if (error != null) {
                Toast.makeText(schools.getContext(), R.string.load_failed, Toast.LENGTH_LONG).show();
            }
            // A tap stores the school for the back button and loads its structures; position is
            // valid because schoolList mirrors objects.
            schools.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    currentSchool = objects.get(position).getString("School");
                    new GetStructures().execute(objects.get(position).getString("School"));
                    backButton.setVisibility(View.VISIBLE);

                }
            });
            // Marks the top level, so a later back press takes the home-screen branch.
            isShowingStructs = false;

            schools.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);



        }

    }
    // Fetches data from the parse server
    private class GetStructures extends AsyncTask<String, Void, String> {

        /**
         * Each entry reads "name - N floor(s)", e.g. Structure_name P1 with Floors 4 gives "P1 - 4
         * floor(s)".
         */
        String[] structuresList;
        ParseException error;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Show progress bar while loading data
            schools.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String... args) {



            try
            {

                ParseQuery<ParseObject> query = new ParseQuery<>(
                        "School_structures");
                // An exact match, so a school whose name contains this one keeps its structures.
                query.whereEqualTo("School", args[0]);

                try {
                    objects = query.find();
                } catch (ParseException e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                    // No rows rather than the previous level's, and onPostExecute shows the error.
                    objects = new ArrayList<>();
                    error = e;
                }
                adapter = new ArrayAdapter<>(getActivity().getApplicationContext(),
                        android.R.layout.simple_list_item_1);
                structuresList = new String[objects.size()];
                int i = 0;
                for (ParseObject structures : objects) {

                    String nameString;
                    String floorsString;

                    nameString = (String) structures.get("Structure_name");
                    // String.valueOf takes any type, so a numeric Floors value works, and a
                    // missing one shows as "null".
                    floorsString = String.valueOf(structures.get("Floors"));

                    structuresList[i] = nameString+" - "+floorsString+" floor(s)";
                    ++i;

                }



            }
            catch (Exception e)
            {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            // Returns the school name so onPostExecute can hand it to GetFloors together with the
            // chosen structure.
            return args[0];
        }

        @Override
        protected void onPostExecute(String result)
        {


            schools.setAdapter(new SchoolListViewAdapter(schools.getContext().getApplicationContext(), structuresList));
            if (error != null) {
                Toast.makeText(schools.getContext(), R.string.load_failed, Toast.LENGTH_LONG).show();
            }
            schools.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    currentStruc = objects.get(position).getString("Structure_name");
                    // Passes school then structure as args[0] and args[1], the order GetFloors
                    // reads them in.
                    new GetFloors().execute(result, objects.get(position).getString("Structure_name"));

                }
            });

            // Structures level reached; the back button then chooses to reload schools.
            isShowingStructs = true;
            isShowingFloors = false;

            schools.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);



        }

    }

    // Fetches data from the parse server
    private class GetFloors extends AsyncTask<String, Void, Void> {

        String[] floorList;
        ParseException error;
        /**
         * Copies of args[0] and args[1], also stored in CurrentConstants' static fields below.
         */
        String getSchool;
        String getStruc;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Show progress bar while loading data
            schools.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected Void doInBackground(String... args) {



            try
            {

                ParseQuery<ParseObject> query = new ParseQuery<>(
                        "School_struc_floors");
                // args must hold the school first and the structure second, as GetStructures
                // passes them.
                getSchool = args[0];
                getStruc = args[1];
                CurrentConstants.CURRENT_SCHOOL = getSchool;
                CurrentConstants.CURRENT_STRUCTURE = getStruc;
                // Both filters are exact matches, as with the structures query.
                query.whereEqualTo("School", getSchool);
                query.whereEqualTo("Structure", getStruc);

                try {
                    objects = query.find();
                } catch (ParseException e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                    // No rows rather than the previous level's, and onPostExecute shows the error.
                    objects = new ArrayList<>();
                    error = e;
                }
                // One floor name per row, in the order the query returned them.
                floorList = new String[objects.size()];
                int i = 0;
                for (ParseObject structures : objects) {


                    floorList[i] = (String) structures.get("Floor");
                    ++i;

                }
                Log.i("KKKKK", "adapter is"+ adapter.toString());



            }
            catch (Exception e)
            {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {


            schools.setAdapter(new FloorListViewAdapter(schools.getContext().getApplicationContext(), floorList));
            if (error != null) {
                Toast.makeText(schools.getContext(), R.string.load_failed, Toast.LENGTH_LONG).show();
            }
            // At the floors level a tap only shows a short toast; nothing further is loaded.
            schools.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Toast.makeText(getContext(), "Clicked", Toast.LENGTH_SHORT).show();

                }
            });

            // isShowingStructs is still true from the structures level, so both flags are now true
            // and back returns to structures.
            isShowingFloors = true;

            schools.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);



        }

    }

}
