/*
 * Shows one parking floor, chosen by the School, Structure and Floor intent extras, and lets the
 * user report how full it is. The red, yellow and green buttons save a status of 1, 2 or 3 to the
 * School_status class on Parse and mark the tapped button as selected. On start, the getStatus
 * task averages up to 50 reports for the same floor from the last four hours. It then sets the
 * status button's background colour from that average.
 */
package com.rentevel.crowdpark;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StructureStatusActivity extends AppCompatActivity implements View.OnClickListener{

    Button redButton,yellowButton,greenButton,statusButton;
    TextView structureName;
    TextView structureFloor;
    ProgressBar mProg;
    /**
     * Label put on the tapped button; the other two buttons are blanked.
     */
    String selected = "Selected";
    /**
     * One ParseObject per activity instance, created in onCreate and filled again by every tap.
     */
    private ParseObject structureStatus;
    String schoolStructure;
    String schoolString;
    String floorString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Floor extra must be non-null, since the suffix logic below calls endsWith on it.
        Bundle extras = getIntent().getExtras();
        schoolStructure = extras.getString("Structure");
        schoolString = extras.getString("School");
        floorString = extras.getString("Floor");

        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_structure_status);

       MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

            AdView mAdView = (AdView) findViewById(R.id.adViewStatus);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        structureName = (TextView) findViewById(R.id.textViewStructureName);
        structureName.setText(schoolStructure);
        structureFloor = (TextView) findViewById(R.id.textViewStructureFloor);
        // The suffix comes from the last character, except that numbers ending in 11, 12 and 13
        // take "th". A non-digit ending gets just " Floor".
        if (floorString.endsWith("11") || floorString.endsWith("12") || floorString.endsWith("13")) {
            // For example "12" and "112" give "12th Floor" and "112th Floor", while "21" falls
            // through to "21st Floor".
            structureFloor.setText(floorString + "th Floor");
        } else if (floorString.endsWith("1")) {
            structureFloor.setText(floorString + "st Floor");
        } else if (floorString.endsWith("2")) {
            structureFloor.setText(floorString + "nd Floor");
        } else if (floorString.endsWith("3")) {
            structureFloor.setText(floorString + "rd Floor");
        } else if (floorString.endsWith("4") || floorString.endsWith("5") || floorString.endsWith("6") ||
                floorString.endsWith("7") || floorString.endsWith("8") || floorString.endsWith("9") || floorString.endsWith("0")) {
            structureFloor.setText(floorString + "th Floor");
        } else {
            structureFloor.setText(floorString + " Floor");
        }


        redButton = (Button) findViewById(R.id.buttonRed);
        redButton.setOnClickListener(this);
        yellowButton = (Button) findViewById(R.id.buttonYellow);
        yellowButton.setOnClickListener(this);
        greenButton = (Button) findViewById(R.id.buttonGreen);
        greenButton.setOnClickListener(this);
        statusButton = (Button) findViewById(R.id.buttonStatus);
        mProg = (ProgressBar) findViewById(R.id.progressBarFloorStatus);
        // The status read only queries Parse and never touches structureStatus, so it can start
        // before that object exists.
        new getStatus(schoolString, schoolStructure, floorString).execute();
        // Must exist before any tap; taps can arrive only after onCreate returns, so creating it
        // last is enough.
        structureStatus = new ParseObject("School_status");


    }

    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.buttonRed:
                // Status codes are 1 red, 2 yellow, 3 green; getStatus maps averages of these
                // codes back onto the same colours.
                saveStatusToParse(schoolString, 1, schoolStructure, floorString);
                greenButton.setText("");
                yellowButton.setText("");
                redButton.setText(selected);
                break;
            case R.id.buttonYellow:
                saveStatusToParse(schoolString,2, schoolStructure, floorString);
                greenButton.setText("");
                redButton.setText("");
                yellowButton.setText(selected);
                break;
            case R.id.buttonGreen:
                saveStatusToParse(schoolString,3, schoolStructure, floorString);
                redButton.setText("");
                yellowButton.setText("");
                greenButton.setText(selected);
                break;
        }
    }

    public void saveStatusToParse(String school, int status, String structure, String floor ){

        // Puts all four fields into the shared object; saveInBackground returns at once, and the
        // button labels change whether or not the save succeeds.
        structureStatus.put("School", school);
        structureStatus.put("Status", status);
        structureStatus.put("Structure", structure);
        structureStatus.put("Floor", floor);
        structureStatus.saveInBackground();
    }


    public class getStatus extends AsyncTask<Void,Void,Void> {
        String mySchool;
        String myStruc;
        String myFloor;
        List<ParseObject> objects;
        /**
         * Running sum of Status codes, divided into the average in onPostExecute.
         */
        double status = 0;

        public getStatus(String s, String st, String f){
            mySchool = s;
            myStruc = st;
            myFloor = f;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Window start is now minus four hours, e.g. at 14:30 only reports updated since 10:30
            // count.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.HOUR_OF_DAY,-4);
            Date minimumDate = cal.getTime();

            ParseQuery<ParseObject> query = new ParseQuery<>("School_status");
            // Exact matches, so the floor "1" does not also match "10" or "11".
            query.whereEqualTo("School",mySchool);
            query.whereEqualTo("Structure", myStruc);
            query.whereEqualTo("Floor", myFloor);
            // At most 50 reports enter the average.
            query.setLimit(50);
            query.whereGreaterThanOrEqualTo("updatedAt", minimumDate);

            try {
                objects = query.find();
                for (ParseObject s : objects) {
                    status += s.getInt("Status");

                }
            } catch (ParseException e) {
             // On failure objects stays null, which onPostExecute treats like having no reports.
             e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v){
            super.onPostExecute(v);
            statusButton.setVisibility(View.VISIBLE);
            // A failed query, or no reports, shows green.
            if(objects == null || objects.size() == 0) statusButton.setBackgroundResource(R.drawable.green_status);

            else {

                // E.g. reports 1, 2 and 3 sum to 6 and average 2, yellow; 1, 1 and 2 average about
                // 1.33, also yellow; 1, 1 and 1 give red.
                status = status / objects.size();
                // With codes 1 to 3, an average of 0 or below only comes from Status values of 0
                // or less.
                if (status <= 0) {
                    // Activity.getDrawable(int) needs API 21; earlier versions look the drawable
                    // up through Resources and use setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        statusButton.setBackground(getDrawable(R.drawable.green_status));
                    } else statusButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_status));
                } else if (status > 0 && status <= 1.25) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        statusButton.setBackground(getDrawable(R.drawable.red_status));
                    } else statusButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_status));
                } else if (status > 1.25 && status <= 2.25) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        statusButton.setBackground(getDrawable(R.drawable.yellow_status));
                    } else statusButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.yellow_status));
                } else if (status > 2.25 || status >= 3){
                    // Any average above 2.25, up to the top code of 3, shows green.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        statusButton.setBackground(getDrawable(R.drawable.green_status));
                    } else statusButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_status));
                }

            }

            // The spinner hides once the colour is set, whether or not the query succeeded.
            mProg.setVisibility(View.INVISIBLE);
        }
    }
}
