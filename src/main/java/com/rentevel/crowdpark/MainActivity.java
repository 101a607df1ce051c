package com.rentevel.crowdpark;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Main Activity class which starts the app
 * First screen shows list of school names
 * Once a school is selected, the list view shows of list of structures
 * from the selected school
 * Then, once a structure is selected user can select from the list of
 * floor on the structure
 * User can also press the back button on the phone to go up one level
 */
public class MainActivity extends AppCompatActivity {

    /**
     * One ListView serves all three levels. Its adapter and click listener are replaced at each
     * level.
     */
    ListView schools;
    ProgressBar mProgressBar;
    /**
     * Shared by all three tasks. Item click handlers read it when the click happens, so it must
     * still hold the rows of the level on screen.
     */
    List<ParseObject> ob;
    /**
     * Built on a worker thread but only attached to the ListView in onPostExecute on the UI
     * thread.
     */
    ArrayAdapter<String> adapter;
    ArrayAdapter<String> schoolAdapter = null, floorAdapter = null;
    /**
     * Together these give the level on screen: both false means schools, structs only means
     * structures, and both true means floors.
     */
    Boolean isShowingStructs, isShowingFloors;
    String currentSchool, currentStruc, currentFloor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        schools = (ListView) findViewById(R.id.listViewSchools);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The flags are set after the task starts. This is harmless because onPostExecute runs
        // later on the UI thread.
        new GetSchools().execute();
        isShowingStructs = false;
        isShowingFloors = false;
    }

    /**
     * Goes back a level depending on what the user is seeing,
     * can go from floor names to structures to school names
     */
    @Override
    public void onBackPressed(){
        // From structures, back goes to the school list. GetSchools then clears isShowingStructs.
        if(isShowingStructs == true && isShowingFloors == false){
            isShowingStructs = true;
            new GetSchools().execute();
        } else if(isShowingFloors == true && isShowingStructs == true) {
            isShowingStructs = true;
            isShowingFloors = false;
            new GetStructures().execute(currentSchool);
        } else{
            // From the school list, back sends the user to the home screen instead of finishing
            // the activity.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    //AsyncTask to get floor names for the selected structure and school
    private class GetFloors extends AsyncTask <String, Void, Void> {
        String getSchool, getStruc;
        ParseException error;
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            schools.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            try{
                ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("School_struc_floors");
                // Expects the school at index 0 and the structure at index 1. GetStructures passes
                // them in that order.
                getSchool = params[0];
                getStruc = params[1];
                // Exact matches, so a school or structure name that contains another name does not
                // also return that one's floors.
                query.whereEqualTo("School", getSchool);
                query.whereEqualTo("Structure", getStruc);

                try {
                    ob = query.find();
                } catch (ParseException e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                    // No rows rather than the previous level's, and onPostExecute shows the error.
                    ob = new ArrayList<>();
                    error = e;
                }

                adapter = new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_list_item_1);
                // If the query failed, ob is empty and so is the list.
                for(ParseObject schoolItem : ob){
                    adapter.add((String) schoolItem.get("Floor"));
                }
                Log.i("KKKKK", "adapter is" + adapter.toString());

            }catch (Exception ex){
                Log.e("Error", ex.getMessage());
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            schools.setAdapter(adapter);
            if (error != null) {
                Toast.makeText(MainActivity.this, R.string.load_failed, Toast.LENGTH_LONG).show();
            }
            schools.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //When Floor item is clicked, the app goes to StructureStatusActivity
                    //for the selected floor
                    Intent i = new Intent(MainActivity.this, StructureStatusActivity.class);
                    // StructureStatusActivity reads the extras under the keys "Structure",
                    // "School" and "Floor".
                    i.putExtra("Structure",getStruc);
                    i.putExtra("School", getSchool);
                    // The position maps straight to ob, because the adapter was filled from ob in
                    // the same order.
                    i.putExtra("Floor",ob.get(position).getString("Floor"));
                    currentFloor = ob.get(position).getString("Floor");
                    startActivity(i);
                }
            });
            // isShowingStructs is already true from GetStructures, so both flags now mark the
            // floor level.
            isShowingFloors = true;
            schools.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    //AsyncTask to get names of structures for the selected school
    private class GetStructures extends AsyncTask <String, Void, String> {
        ParseException error;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            schools.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("School_structures");
                query.whereEqualTo("School", params[0]);

                try {
                    ob = query.find();
                } catch (ParseException e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                    // No rows rather than the previous level's, and onPostExecute shows the error.
                    ob = new ArrayList<>();
                    error = e;
                }

                adapter = new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_list_item_1);
                for(ParseObject schoolItem : ob){
                    adapter.add((String) schoolItem.get("Structure_name"));
                }
                Log.i("KKKKK", "adapter is" + adapter.toString());

            }catch (Exception ex){
                Log.e("Error", ex.getMessage());
                ex.printStackTrace();
            }
            // The school is handed to onPostExecute so the floor query started by a click knows
            // which school it belongs to.
            return params[0];
        }

        @Override
        protected void onPostExecute(final String result){
            schools.setAdapter(adapter);
            if (error != null) {
                Toast.makeText(MainActivity.this, R.string.load_failed, Toast.LENGTH_LONG).show();
            }
            schools.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // currentStruc is stored for later use, but onBackPressed only reloads using
                    // currentSchool.
                    currentStruc = ob.get(position).getString("Structure_name");
                    new GetFloors().execute(result, ob.get(position).getString("Structure_name"));
                }
            });
            isShowingStructs = true;
            isShowingFloors = false;
            schools.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);

        }
    }

    //AsyncTask to get names of schools
    private class GetSchools extends AsyncTask <Void, Void, Void> {
        ParseException error;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            schools.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("School");

                try {
                    ob = query.find();
                } catch (ParseException e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                    // No rows rather than the previous level's, and onPostExecute shows the error.
                    ob = new ArrayList<>();
                    error = e;
                }

                adapter = new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_list_item_1);
                for(ParseObject schoolItem : ob){
                    adapter.add((String) schoolItem.get("School"));
                }

            }catch (Exception ex){
                Log.e("Error", ex.getMessage());
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            schools.setAdapter(adapter);
            if (error != null) {
                Toast.makeText(MainActivity.this, R.string.load_failed, Toast.LENGTH_LONG).show();
            }

            schools.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Remembered so that pressing back from the floor level can reload this
                    // school's structures.
                    currentSchool = ob.get(position).getString("School");
                    new GetStructures().execute(ob.get(position).getString("School"));
                }
            });
            // isShowingFloors is left unchanged. Every path that reaches here already has it set
            // to false.
            isShowingStructs = false;
            schools.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

}
