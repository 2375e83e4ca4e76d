/*
 * Lets the user pick phone contacts and forwards the selection to ContactSendActivity. initViews
 * binds the toolbar, the list, the empty-state text and the banner. onCreate then shows the list,
 * hides the empty text and attaches a ContactPickerAdapter that gathers choices in
 * selectedContacts. The toolbar's confirm icon sends that collection as it stands under
 * contact_array and closes the picker. Analytics records the screen when it is created and each
 * confirm tap.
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

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sa.filemanager.fileexplorer.managefiles.R;

import app.ads.BannerAdActivity;
import app.analytics.AnalyticsTracker;
import app.picker.adapter.ContactPickerAdapter;

/**
 * Activity that allows a user to select a list of contacts from their phone
 */
public class ContactPickerActivity extends BannerAdActivity {

    /**
     * The recycler view on which contacts are displayed
     */
    private RecyclerView recyclerView;

    /**
     * The empty text view which shows no contacts found
     */
    public TextView emptyText;


    /**
     * Holds the contacts the user has ticked in its selectedContacts field, which the confirm
     * listener reads when the icon is tapped.
     */
    private ContactPickerAdapter adapter;

    /**
     * The Main Toolbar
     */
    private Toolbar toolbar;
    /**
     * The image button to confirm the choice of selection
     */
    public ImageButton chooseIcon;

    private android.os.Handler handler = new android.os.Handler();
    private AnalyticsTracker analytics;

    /**
     * The layout which holds banner ad
     */
    private LinearLayout bannerLayout;
    /**
     * A private method that sets up the toolbar, the views and the banner ad.
     */
    private void initViews() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(R.string.phone_contacts);
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen._5sdp));
        // The confirm icon is found inside the toolbar view, not the activity root, because it
        // belongs to the toolbar layout.
        chooseIcon = toolbar.findViewById(R.id.choose_icon);
        // The View which holds recyclerview
        recyclerView = findViewById(R.id.contacts_view);
        // Text which holds Not found message
        emptyText = findViewById(R.id.no_contacts_texts);
        // Linear Layout which holds banner ad
        bannerLayout = findViewById(R.id.layout_banner);

        super.loadBanner(this, bannerLayout);
    }

    /**
     * Following method runs when the activity is created
     *
     * @param savedInstanceState Instance states
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_picker);

        analytics = new AnalyticsTracker(this);
        // The tracker must exist before initViews and the listener below, and initViews must run
        // before the view fields are touched, because it is what assigns them.
        initViews();
        /** initiliaze the toolbar and UI **/
        emptyText.setVisibility(View.GONE);
        // The list starts visible and the empty text hidden; nothing in this file switches them
        // back.
        recyclerView.setVisibility(View.VISIBLE);
        // The adapter is built with this activity only, and the confirm handler reads its
        // selection later through selectedContacts.
        adapter = new ContactPickerAdapter(this);
        final LinearLayoutManager linear = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(linear);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        chooseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("Contacts Selected", "Confirm_Button_Tapped");
                Intent intent = new Intent(ContactPickerActivity.this, ContactSendActivity.class);
                // The selection goes out as an intent extra under contact_array. Nothing is
                // checked first, so confirming with no contacts ticked still opens the send
                // screen.
                intent.putExtra("contact_array", adapter.selectedContacts);
                startActivity(intent);
                // Finishing keeps the picker off the back stack once the send screen opens.
                finish();
            }
        });
        analytics.trackScreen(this, "Contacts Picker Screen");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InputMethodManager imm;
        try{
            // Hides the keyboard on teardown; with no focused view, getCurrentFocus() is null and
            // the NullPointerException is caught and only printed.
            imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                    .getWindowToken(), 0);
        }catch (NullPointerException nullPointerException){
            nullPointerException.printStackTrace();
        }
    }

    /**
     * Called on navigation item selection
     *
     * @param item selected menu item
     * @return always false
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns false even when home was handled, so the event is never reported as consumed.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The confirm icon is shown again on every resume.
        chooseIcon.setVisibility(View.VISIBLE);
    }

}
