package com.rentevel.crowdpark;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Tells how to pick a school, structure and floor, vote and keep favourites.
 * MainFragment opens it on the first run; back leaves it.
 */
public class HowToActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the layout only; back returns to the screen that opened it.
        setContentView(R.layout.activity_how_to);
    }
}
