/*
 * Lets the user pick audio files from a list and hands their paths on to FileSendActivity.
 * initViews binds the toolbar, the list, the empty-state text and the banner, then onCreate
 * attaches an AudioPickerAdapter to the list. The adapter keeps the chosen paths in selectedPaths,
 * and the toolbar's confirm icon reads them. With none chosen it shows a toast; otherwise it
 * starts the send screen with the paths and closes this picker. Analytics records the screen on
 * creation and each confirm tap.
 */
package com.meltaza.filesharing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sa.filemanager.fileexplorer.managefiles.R;

import app.ads.BannerAdActivity;
import app.analytics.AnalyticsTracker;
import app.picker.adapter.AudioPickerAdapter;

public class AudioPickerActivity extends BannerAdActivity {

    /**
     * The UI view which displays list of recycler view
     */
    private RecyclerView recyclerView;

    /**
     * View shown when there are no audios found
     */
    public TextView emptyText;

    /**
     * Instance of {@link AudioPickerAdapter}
     */
    private AudioPickerAdapter adapter;

    /**
     * The Main Toolbar
     */
    private Toolbar toolbar;
    /**
     * Imagebutton in the toolbar
     */
    private ImageButton chooseIcon;

    private android.os.Handler handler = new android.os.Handler();
    private AnalyticsTracker analytics;
    /**
     * Linear layout which displays banner ad
     */
    private LinearLayout bannerLayout;
    /**
     * A private method that sets up the toolbar, the views and the banner ad.
     */
    private void initViews() {

        // setSupportActionBar must come before the getSupportActionBar() calls below, which rely
        // on this toolbar being the action bar.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(R.string.choose_audios);
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen._5sdp));
        // The confirm icon lives inside the toolbar layout, so it is looked up on the toolbar
        // rather than on the activity root.
        chooseIcon = toolbar.findViewById(R.id.choose_icon);
        // The View which holds recycler view
        recyclerView = findViewById(R.id.audios_view);
        // The Not-Files-Found text;
        emptyText = findViewById(R.id.no_audios_texts);
        // The layout which holds Banner Ad
        bannerLayout = findViewById(R.id.layout_banner);
        // Banner loading is handed to BannerAdActivity, which is given the container it should
        // fill.
        super.loadBanner(this, bannerLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_picker);
        // The tracker is created before initViews and the click listener, since the listener and
        // trackScreen both use it.
        analytics = new AnalyticsTracker(this);
        // initiliaze the toolbar and UI
        initViews();
        // The adapter takes this activity and the value 30; choices made in it collect in its
        // selectedPaths list, which the confirm handler reads.
        adapter = new AudioPickerAdapter(AudioPickerActivity.this, 30);
        final LinearLayoutManager linear = new LinearLayoutManager(AudioPickerActivity.this);

        recyclerView.setLayoutManager(linear);
        // setHasFixedSize tells the list that its own size does not change with its content, so
        // item changes skip a full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        chooseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.logEvent("Audios Selected", "Confirm_Button_Tapped");

                // An empty selection keeps the user on this screen with a toast instead of opening
                // the send screen with nothing to send.
                if (adapter.selectedPaths.isEmpty()) {
                    Toast.makeText(AudioPickerActivity.this, "Please select an audio", Toast.LENGTH_SHORT).show();
                }

                else{
                    Intent intent = new Intent(AudioPickerActivity.this, FileSendActivity.class);
                    // The paths travel under the key files_path_array; whatever reads this intent
                    // must use that exact key.
                    intent.putStringArrayListExtra("files_path_array", adapter.selectedPaths);
                    startActivity(intent);
                    // Finishing removes the picker from the back stack, so going back from the
                    // send screen skips it.
                    finish();
                }

            }
        });
        analytics.trackScreen(this, "Audio Picker Screen");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InputMethodManager imm;
        try{
            // Hides the soft keyboard on teardown; when no view has focus, getCurrentFocus()
            // returns null and the resulting NullPointerException is caught and only printed.
            imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                    .getWindowToken(), 0);
        }catch (NullPointerException nullPointerException){
            nullPointerException.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        // Returning false after finishing still reports the event as not consumed here.
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The confirm icon is made visible on every resume, so it shows whenever the picker
        // returns to the foreground.
        chooseIcon.setVisibility(View.VISIBLE);

    }

}
