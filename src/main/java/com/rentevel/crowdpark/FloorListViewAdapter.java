/*
 * Builds the rows of a floor list for the school and structure held in CurrentConstants. Each row
 * shows the floor name, a favorite star, three status buttons and a crowd status badge. The star
 * reads and toggles the favorite in MyDBHandler. The red, yellow and green buttons save a status
 * code of 1, 2 or 3 to the Parse class School_status and record the choice per position in
 * userInputs. A getStatus task per row then averages the codes saved for that floor in the last
 * two hours and colors the badge from that average.
 */
package com.rentevel.crowdpark;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Loads Floor list item into the list view
 * Current school and structure are loaded from {@link CurrentConstants}
 * Favorite floor is saved and loaded from MyDBHandler
 * Status of each item is calculated from the statuses of each item that were made in last two hours from Parse database
 */
public class FloorListViewAdapter extends BaseAdapter {

    /**
     * Indexed by list position; its length sets getCount and the size of userInputs.
     */
    String [] result; //Resources of this list view, this list saves floor names
    /**
     * One choice per floor position: '0' none yet, '1' red, '2' yellow, any other value green.
     * Rows are rebuilt on every getView, so this array, not the views, keeps what the user picked.
     */
    char [] userInputs;
    Context context;
    /**
     * Queried when a row is built and again on each star click.
     */
    MyDBHandler myDBHandler;

    /**
     * Static, so each new adapter replaces the inflater set by the one before it.
     */
    private static LayoutInflater inflater=null;

    public FloorListViewAdapter(Context activity,  String[] floorList) {
        result = floorList;
        context= activity;
        // Sized to match result so every position has a slot, all starting at '0', meaning nothing
        // selected.
        userInputs = new char [result.length]; //Holds user inputs
        Arrays.fill(userInputs, '0');
        myDBHandler = new MyDBHandler(this.context, null, null , 1);
        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return result.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the floor name.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Groups one row's views so the click listeners and the getStatus task can reach them; a new
     * one is made per getView and is not stored on the view.
     */
    public class Holder  {
        TextView tv;
        Button addToFavorites;
        ProgressBar progressBar;
        Button red, yellow, green;
        Button status;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Holder holder = new Holder();
        // convertView is not reused, so each call inflates a new row and every state shown has to
        // be restored below from userInputs and the database.
        View rowView = inflater.inflate(R.layout.floor_list_item, null);
        // One object per built row, shared by that row's three status listeners, so repeated
        // clicks in the row put their fields on this same object before each save.
        ParseObject structureStatus = new ParseObject("School_status");
        holder.tv = rowView.findViewById(R.id.textViewFloorListItem);
        holder.addToFavorites = rowView.findViewById(R.id.buttonAddToFavorites);
        holder.status = rowView.findViewById(R.id.buttonStatusListItem);
        holder.progressBar = rowView.findViewById(R.id.progressBarFloorListItem);
        holder.red = rowView.findViewById(R.id.buttonRedFloorListItem);
        holder.yellow = rowView.findViewById(R.id.buttonYellowFloorListItem);
        holder.green = rowView.findViewById(R.id.buttonGreenFloorListItem);

        holder.tv.setText(result[position]);

        //search database for favorites to set current button status of favorites
        final Favorite currentItem = new Favorite( CurrentConstants.CURRENT_SCHOOL, CurrentConstants.CURRENT_STRUCTURE, result[position]);
        // The favorite key is school, structure and floor together, so the same floor name under
        // another structure is a separate favorite.
        Boolean isInFav = myDBHandler.isInFavorite(currentItem);
        if(isInFav == true){
            // getDrawable with a theme argument exists from API 21 (Lollipop); older devices fall
            // back to the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.addToFavorites.setBackground(holder.addToFavorites.getContext().getResources().getDrawable(R.drawable.star_outline_filled,null));
            }
            else{
                holder.addToFavorites.setBackgroundDrawable(holder.addToFavorites.getContext().getResources().getDrawable(R.drawable.star_outline_filled));
            }
        }
        else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.addToFavorites.setBackground(holder.addToFavorites.getContext().getResources().getDrawable(R.drawable.star_empty, null));
            }
            else{
                holder.addToFavorites.setBackgroundDrawable(holder.addToFavorites.getContext().getResources().getDrawable(R.drawable.star_empty));
            }
        }

        holder.addToFavorites.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Re-reads the database at click time instead of using the value from row
                // creation, so the toggle follows the stored state even after earlier clicks on
                // this row.
                Boolean isInFav = myDBHandler.isInFavorite(currentItem);
                if(isInFav == true){
                    myDBHandler.deleteFavorite(currentItem);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        v.setBackground(v.getContext().getResources().getDrawable(R.drawable.star_empty,null));
                    }
                    else{
                        v.setBackgroundDrawable(v.getContext().getResources().getDrawable(R.drawable.star_empty));
                    }
                }
                else{
                    myDBHandler.addFavorite(currentItem);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        v.setBackground(v.getContext().getResources().getDrawable(R.drawable.star_outline_filled,null));
                    }
                    else{
                        v.setBackgroundDrawable(v.getContext().getResources().getDrawable(R.drawable.star_outline_filled));
                    }
                }
            }
        });


        //set user selected status for each item
        if (userInputs[position] == '0'){
        } else {
            // Restores an earlier selection when the row is rebuilt, for example after it scrolls
            // out and back into view.
            if(userInputs[position] == '1'){
                holder.red.setText("Selected");
            }else if(userInputs[position] == '2'){
                // getColor with a theme argument needs API 23 (Marshmallow).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.yellow.setTextColor(rowView.getResources().getColor(R.color.navigationBarColor,null));
                }
                else{
                    holder.yellow.setTextColor(rowView.getResources().getColor(R.color.navigationBarColor));
                }
                holder.yellow.setText("Selected");
            }else{
                holder.green.setText("Selected");
            }
        }

        //attach event listeners to status buttons
        holder.red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.red.setText("Selected");
                holder.green.setText("");
                holder.yellow.setText("");
                // The save runs in the background, so the mark in userInputs on the next line is
                // set whatever the upload's outcome.
                saveStatusToParse(structureStatus, CurrentConstants.CURRENT_SCHOOL,
                        1, CurrentConstants.CURRENT_STRUCTURE, result[position]);
                userInputs[position] = '1';
            }
        });

        holder.yellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.yellow.setText("Selected");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.yellow.setTextColor(v.getResources().getColor(R.color.navigationBarColor,null));
                }
                else{
                    holder.yellow.setTextColor(v.getResources().getColor(R.color.navigationBarColor));
                }
                holder.green.setText("");
                holder.red.setText("");
                saveStatusToParse(structureStatus, CurrentConstants.CURRENT_SCHOOL, 2,
                        CurrentConstants.CURRENT_STRUCTURE, result[position]);
                userInputs[position] = '2';
            }
        });

        holder.green.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.green.setText("Selected");
                holder.red.setText("");
                holder.yellow.setText("");
                saveStatusToParse(structureStatus, CurrentConstants.CURRENT_SCHOOL, 3,
                        CurrentConstants.CURRENT_STRUCTURE, result[position]);
                userInputs[position] = '3';
            }
        });
        // A new task for each built row, so every rebuild of a row queries Parse again for that
        // floor.
        new getStatus(holder, new Favorite( CurrentConstants.CURRENT_SCHOOL, CurrentConstants.CURRENT_STRUCTURE, result[position])).execute();
        return rowView;
    }

    /**
     * Fetches one floor's recent status records off the main thread, then colors the row's badge
     * on the main thread. status holds the running sum first, then the average.
     */
    class getStatus extends AsyncTask<Void,Void,Void> {
        List<ParseObject> ob;
        double status;
        Holder holder;
        Favorite favorite;
        public getStatus(Holder myHolder, Favorite fav){
            status = 0;
            this.holder = myHolder;
            this.favorite = fav;
        }

        protected void onPreExecute(){
            super.onPreExecute();
            holder.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Calendar calendar = Calendar.getInstance();
            // Moves back two hours from the device's current time; only records updated at or
            // after that moment count.
            calendar.add(Calendar.HOUR_OF_DAY, -2);
            Date twoHoursAgo = calendar.getTime();

            //set up parse query
            ParseQuery<ParseObject> query = new ParseQuery<>("School_status");
            // Exact matches, so floor "1" does not also take the records of floor "10".
            query.whereEqualTo("School", favorite.get_school());
            query.whereEqualTo("Structure", favorite.get_structure());
            query.whereEqualTo("Floor", favorite.get_floor());
            // At most 50 records enter the average.
            query.setLimit(50);
            query.whereGreaterThanOrEqualTo("updatedAt", twoHoursAgo);
            try {
                // If find throws, ob stays null and status stays 0, which onPostExecute handles
                // like having no records.
                ob = query.find();
                for(ParseObject item : ob){
                    status = status + item.getInt("Status");
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            holder.status.setVisibility(View.VISIBLE);
            // The size check keeps the division below from running on zero records.
            if(ob != null && ob.size() != 0) {
                // Averages the codes 1 red, 2 yellow, 3 green. For example, records 1, 2 and 3 sum
                // to 6, and 6 / 3 = 2, which falls in the yellow band. Records 1, 1 and 2 give 4 /
                // 3, about 1.33, also yellow. Records 1, 1 and 1 give 1, which is red.
                status = status / ob.size();
                holder.progressBar.setVisibility(View.INVISIBLE);

                // Set background color depending on the status of the structure
                if (status <= 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.status.setBackground(context.getDrawable(R.drawable.green_status));
                    } else {
                        holder.status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.green_status));
                    }
                } else if (status > 0 && status <= 1.25) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.status.setBackground(context.getDrawable(R.drawable.red_status));
                    } else {
                        holder.status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.red_status));
                    }
                } else if (status > 1.25 && status <= 2.25) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.status.setBackground(context.getDrawable(R.drawable.yellow_status));
                    } else {
                        holder.status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.yellow_status));
                    }
                } else if (status > 2.25 || status >= 3) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.status.setBackground(context.getDrawable(R.drawable.green_status));
                    } else {
                        holder.status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.green_status));
                    }
                }
            } else{
                // No records in the two-hour window, or a failed query, leaves the badge green.
                holder.progressBar.setVisibility(View.INVISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.status.setBackground(context.getDrawable(R.drawable.green_status));
                } else {
                    holder.status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.green_status));
                }
            }
        }
    }



    /**
     * Writes the school, status code, structure and floor onto the given object, then uploads it
     * without waiting. The result of the save is not checked here.
     */
    public void saveStatusToParse(ParseObject structureStatus, String school,
                                  int status, String structure, String floor){
        structureStatus.put("School", school);
        structureStatus.put("Status", status);
        structureStatus.put("Structure", structure);
        structureStatus.put("Floor", floor);
        //Upload the user's Status and other information to the database
        structureStatus.saveInBackground();
    }
}
