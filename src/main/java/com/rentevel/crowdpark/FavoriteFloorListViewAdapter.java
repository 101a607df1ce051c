/*
 * Supplies list rows for an array of Favorite entries. Each row shows structure and floor, a star
 * that adds or removes the entry through MyDBHandler, and three buttons that send a status of 1, 2
 * or 3 to the Parse class "School_status". A status badge is coloured from the mean of the reports
 * for that school, structure and floor updated in the last two hours. getView builds each row,
 * wires its listeners and starts a getStatus task that fills the badge on the UI thread.
 * userInputs keeps the last button pressed per position across row rebuilds.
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

public class FavoriteFloorListViewAdapter extends BaseAdapter{
    Context context;
    Favorite[] favorites;
    /**
     * One marker per position: '0' nothing pressed, '1' red, '2' yellow, '3' green; getView treats
     * any other non-'0' value as green.
     */
    char[] userInputs;
    /**
     * Static, so every adapter instance shares it and each constructor overwrites it with one from
     * its own context.
     */
    private static LayoutInflater inflater = null;

    public FavoriteFloorListViewAdapter(Context myContext, Favorite[] myFavorites) {
        this.context = myContext;
        this.favorites = myFavorites;

        // Sized to match favorites so getView can index it by position; the array must be
        // non-null. Filling with '0' means no row starts with a marker.
        this.userInputs = new char[myFavorites.length];
        Arrays.fill(userInputs, '0');

        // One handler per adapter, used both for the star check at build time and inside every
        // row's click listener.
        myDBHandler = new MyDBHandler(context, null, null, 1);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class HolderFavorites {
        TextView tv;
        TextView tvTop;
        Button status;
        Button addToFavorites;
        Button green;
        Button red;
        Button yellow;
        ProgressBar progressBar;
    }

    public int getCount() {
        return favorites.length;
    }

    /**
     * Returns the boxed position itself, not the Favorite at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    MyDBHandler myDBHandler;

    /**
     * Inflates a new row on every call and never reuses convertView, so each row has its own
     * holder, listeners and ParseObject.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {


        View rowView;
        rowView = inflater.inflate(R.layout.floor_list_favorites_item, null);
        final HolderFavorites holder = new HolderFavorites();
        // Shared by the row's three colour buttons, so each later press on the same row rewrites
        // this object's four fields and saves it again rather than building a new object.
        final ParseObject structureStatus = new ParseObject("School_status");

        holder.tv = rowView.findViewById(R.id.textViewFloorListItemFav);
        holder.tvTop = rowView.findViewById(R.id.textViewFloorListItemSchool);
        holder.addToFavorites = rowView.findViewById(R.id.buttonAddToFavoritesFav);
        holder.status = rowView.findViewById(R.id.buttonStatusListItemFav);
        holder.progressBar = rowView.findViewById(R.id.progressBarFloorListItemFav);
        holder.red = rowView.findViewById(R.id.buttonRedFloorListItemFav);
        holder.yellow = rowView.findViewById(R.id.buttonYellowFloorListItemFav);
        holder.green = rowView.findViewById(R.id.buttonGreenFloorListItemFav);

        final String favSchool = favorites[position].get_school();
        final String favStructure = favorites[position].get_structure();
        final String favFloor = favorites[position].get_floor();

        holder.tvTop.setText(favStructure);
        holder.tv.setText(favFloor);

        // Restores the marker after the row is rebuilt, e.g. on scrolling back. For instance,
        // userInputs[position] == '2' labels yellow "Selected" and gives it the navigationBarColor
        // text.
        if (userInputs[position] != '0') {
            if (userInputs[position] == '1') {
                holder.red.setText("Selected");
            } else if (userInputs[position] == '2') {
                // Resources.getColor(int, Theme) exists only from API 23 (M), so older devices use
                // the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.yellow.setTextColor(rowView.getResources().getColor(R.color.navigationBarColor, null));
                } else {
                    holder.yellow.setTextColor(rowView.getResources().getColor(R.color.navigationBarColor));
                }
                holder.yellow.setText("Selected");
            } else {
                holder.green.setText("Selected");
            }
        }

        // A fresh copy with id 0 is what the star's lookups, adds and deletes all receive.
        final Favorite currentItem = new Favorite(favSchool, favStructure, favFloor);
        Boolean isInFav = myDBHandler.isInFavorite(currentItem);

        if (isInFav) {
            // getDrawable(int, Theme) exists only from API 21 (Lollipop), hence the two paths here
            // and in the listeners below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.addToFavorites.setBackground(holder.addToFavorites.getContext().getResources().getDrawable(R.drawable.star_outline_filled, null));
            } else {
                holder.addToFavorites.setBackgroundDrawable(holder.addToFavorites.getContext().getResources().getDrawable(R.drawable.star_outline_filled));

            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.addToFavorites.setBackground(holder.addToFavorites.getContext().getResources().getDrawable(R.drawable.star_empty, null));
            } else {
                holder.addToFavorites.setBackgroundDrawable(holder.addToFavorites.getContext().getResources().getDrawable(R.drawable.star_empty));
            }
        }

        holder.addToFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the database at click time instead of reusing isInFav, so repeated taps
                // keep toggling between add and delete.
                if (myDBHandler.isInFavorite(currentItem)) {
                    myDBHandler.deleteFavorite(currentItem);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        v.setBackground(v.getContext().getResources().getDrawable(R.drawable.star_empty, null));
                    } else {
                        v.setBackgroundDrawable(v.getContext().getResources().getDrawable(R.drawable.star_empty));
                    }

                } else {
                    myDBHandler.addFavorite(currentItem);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        v.setBackground(v.getContext().getResources().getDrawable(R.drawable.star_outline_filled, null));
                    } else {
                        v.setBackgroundDrawable(v.getContext().getResources().getDrawable(R.drawable.star_outline_filled));
                    }
                }
            }
        });

        holder.red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the pressed button keeps the "Selected" label; the other two are cleared so
                // one choice shows per row.
                holder.red.setText("Selected");
                holder.green.setText("");
                holder.yellow.setText("");
                // Red sends status 1, yellow 2 and green 3; getStatus later averages these
                // numbers.
                saveStatusToParse(structureStatus, favSchool, 1, favStructure, favFloor);
                // Set after the save call, which returns at once, so the marker survives a rebuild
                // of this row even before the save finishes.
                userInputs[position] = '1';
            }
        });

        holder.yellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.yellow.setText("Selected");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.yellow.setTextColor(v.getResources().getColor(R.color.navigationBarColor, null));
                } else {
                    holder.yellow.setTextColor(v.getResources().getColor(R.color.navigationBarColor));
                }
                holder.green.setText("");
                holder.red.setText("");
                saveStatusToParse(structureStatus, favSchool, 2, favStructure, favFloor);
                userInputs[position] = '2';
            }
        });

        holder.green.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.green.setText("Selected");
                holder.red.setText("");
                holder.yellow.setText("");
                saveStatusToParse(structureStatus, favSchool, 3, favStructure, favFloor);
                userInputs[position] = '3';
            }
        });

        // Each getView call starts its own query. The holder belongs only to this row, so the
        // result lands on the row it was started for.
        new getStatus(holder, favorites[position]).execute();

        return rowView;
    }

    /**
     * Writes the four fields onto the given object and returns before the background save
     * completes.
     */
    public void saveStatusToParse(ParseObject structureStatus, String school, int status, String structure, String floor) {
        // saving status to Parse
        structureStatus.put("School", school);
        structureStatus.put("Status", status);
        structureStatus.put("Structure", structure);
        structureStatus.put("Floor", floor);
        structureStatus.saveInBackground();
    }

    /**
     * onPreExecute shows the spinner on the UI thread. doInBackground runs the blocking Parse
     * query on a worker thread, and onPostExecute reads ob and status back on the UI thread to
     * pick the badge.
     */
    class getStatus extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null until find() succeeds.
         */
        List<ParseObject> ob;
        /**
         * Holds the sum of the Status values, then their mean after onPostExecute divides by the
         * count.
         */
        double status = 0;
        HolderFavorites holder;
        Favorite favorite;

        public getStatus(HolderFavorites holderFavorites, Favorite fav) {
            this.holder = holderFavorites;
            this.favorite = fav;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            holder.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The cutoff is two hours before now on the device clock; only records updated at or
            // after it count.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR_OF_DAY, -2);
            Date date = calendar.getTime();

            ParseQuery<ParseObject> query = new ParseQuery<>("School_status");
            // Exact matches, so "Lot A" does not also match "Lot AB".
            query.whereEqualTo("School", favorite.get_school());
            query.whereEqualTo("Structure", favorite.get_structure());
            query.whereEqualTo("Floor", favorite.get_floor());
            // At most 50 reports feed the mean.
            query.setLimit(50);
            query.whereGreaterThanOrEqualTo("updatedAt", date);
            try {
                ob = query.find();
                for (ParseObject schoolStatus: ob) {
                    // Example: three reports of 1, 3 and 3 give a sum of 7.
                    status += schoolStatus.getInt("Status");
                }
            } catch (ParseException e) {
                // On failure ob stays null and status stays 0, which onPostExecute shows as green.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The badge button is shown before its colour is chosen below.
            holder.status.setVisibility(View.VISIBLE);
            // ob stays null when the query failed
            if (ob == null || ob.size() == 0) {
                holder.progressBar.setVisibility(View.INVISIBLE);
                // No recent reports default to the green badge.
                holder.status.setBackgroundResource(R.drawable.green_status);
            }
            else {
                // The size is above zero here, so the division is defined, e.g. 7 / 3 ≈ 2.33.
                status /= ob.size();
                holder.progressBar.setVisibility(View.INVISIBLE);

                // A mean of 0 or below shows green.
                if ((status <= 0)) {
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
            }
        }
    }
}
