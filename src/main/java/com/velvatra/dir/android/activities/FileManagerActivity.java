/*
 * Main file-browser screen. It hosts a FileListFragment for the current directory, a side drawer
 * with bookmarks, a banner ad and category shortcuts. onCreate picks the starting directory from
 * the launch intent or from external storage, and it reuses the fragment tagged "content_fragment"
 * after recreation. Later intents navigate that same fragment. Category clicks open their
 * activities after a short delay, and back presses at the top of the list alternate between a rate
 * dialog and an exit dialog through a stored flag.
 */
package com.velvatra.dir.android.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import app.files.FileItem;
import app.dialogs.StatusAlertDialog;
import app.prefs.TransferPrefs;

import com.velvatra.dir.android.activities.catagoryActivities.AppsActivity;
import com.velvatra.dir.android.activities.catagoryActivities.AudiosActivity;
import com.velvatra.dir.android.activities.catagoryActivities.DocumentsActivity;
import com.velvatra.dir.android.activities.catagoryActivities.ImagesActivity;
import com.velvatra.dir.android.activities.catagoryActivities.VideosActivity;
import com.velvatra.dir.android.fragment.FileListFragment;
import com.velvatra.dir.android.fragment.SideNavFragment;
import com.velvatra.dir.android.util.FileManagerApplication;
import com.velvatra.dir.android.util.FileUtils;
import com.meltaza.filesharing.activity.AboutUsActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sa.filemanager.fileexplorer.managefiles.R;

import java.io.File;

/**
 * activity showing a file manager list and handling some intents
 */
public class FileManagerActivity extends ThemeActivity implements SideNavFragment.NavigationListener, FileListFragment.CategoryClickListener {

    /**
     * file list fragment
     */
    private FileListFragment contentFragment;
    /**
     * navigation drawer
     */
    private DrawerLayout drawerLayout;
    /**
     * This field is static so other classes can reach the banner container; each onCreate assigns
     * it again.
     */
    public static LinearLayout bannerLayout;
    AdView adView;

    /**
     * Returns the view's drawing bounds expressed in its direct parent's coordinates; the category
     * activities receive this as the "img" extra.
     */
    private Rect getViewRect(View view) {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        ((ViewGroup) view.getParent()).offsetDescendantRectToMyCoords(view, rect);
        return rect;
    }

    /**
     *
     * Method adjusting the width of the sidebar.
     *
     * @param view
     *            the left panel containing bookmarks etc.
     */
    private void adjustWidth(View view) {
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // If the theme gives no action bar size, the height stays 0, and the cap below then makes
        // the width 0.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources()
                    .getDisplayMetrics());
        }
        ViewGroup.LayoutParams layout = view.getLayoutParams();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The width is the smaller screen side minus the action bar height, capped at five
        // action-bar heights. For example, a 1080x1920 screen with a 168 px bar gives min(1080 -
        // 168, 840) = 840.
        layout.width = Math.min(Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) - actionBarHeight,
                actionBarHeight * 5);
        // requestLayout applies the new width on the next layout pass.
        view.requestLayout();
    }

    /**
     * Returns the directory given in the intent data; a given file is opened
     * instead and the activity finishes.
     */
    private File resolveIntentFile() {
        // handling the file or directory passed in the intent
        File intentFile = FileUtils.getFile(getIntent().getData());
        if (intentFile == null) {
            return null;
        } else if (intentFile.isFile() && !getIntent().getBooleanExtra("org.openintents.extra.FROM_OI_FILEMANAGER", false)) {
            FileItem fileItem = new FileItem(intentFile, this);
            FileUtils.openFile(fileItem, this);
            finish();
            return null;
        }
        // Reached for directories and for files carrying that extra; onCreate treats the result as
        // the starting directory.
        return FileUtils.getFile(getIntent().getData());
    }

    /**
     * initialize UI components
     */
    private void initViews() {
        drawerLayout = findViewById(R.id.drawer);
        adjustWidth(findViewById(R.id.bookmarks));
    }

    /**
     * open search activity and give it the parameters
     */
    private void openSearch() {
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.setClass(this, SearchActivity.class);
        Uri.Builder builder = new Uri.Builder();
        // The fragment's current path goes into the intent data, so the search screen receives the
        // folder being shown.
        builder.path(contentFragment.getPath());
        intent.setData(builder.build());
        startActivity(intent);
    }

    @Override
    public void appsClick(final View view) {

        // Starts AppsActivity 200 ms after the click with no default transition. It passes the
        // tapped view's rect and a colour under "animation_color"; the other category clicks
        // follow the same pattern.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(FileManagerActivity.this, AppsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("animation_color", "#E65100");
                intent.putExtra("img", getViewRect(view));
                FileManagerActivity.this.startActivity(intent);
                // Notifies the application object each time a category screen is opened.
                FileManagerApplication.onCategoryOpened();
            }
        }, 200);
    }

    @Override
    public void onBookmarkSelected(String bookmark) {
        // Empty or null bookmarks are ignored and the drawer stays open.
        if (TextUtils.isEmpty(bookmark)) {
            return;
        }
        FileItem fileItem = new FileItem(new File(bookmark), this);
        contentFragment.navigateToItem(fileItem);
        // Any active selection mode is closed before the drawer closes.
        contentFragment.closeActionMode();
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Refreshes the bookmark list in the drawer fragment so a newly added bookmark appears.
     */
    @Override
    public void onBookmarkAdded() {
        ((SideNavFragment) getSupportFragmentManager().findFragmentById(R.id.bookmarks)).refresh();
    }

    @Override
    public void documentsClick(final View view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(FileManagerActivity.this, DocumentsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("animation_color", "#2196F3");
                intent.putExtra("img", getViewRect(view));
                FileManagerActivity.this.startActivity(intent);
                FileManagerApplication.onCategoryOpened();
            }
        }, 200);
    }

    @Override
    public void imagesClick(final View view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(FileManagerActivity.this, ImagesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("img", getViewRect(view));
                intent.putExtra("animation_color", "#C2185B");
                FileManagerActivity.this.startActivity(intent);
                FileManagerApplication.onCategoryOpened();
            }
        }, 200);

    }

    @Override
    public void openNavigationDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }


    @Override
    public void musicClick(final View view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(FileManagerActivity.this, AudiosActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("img", getViewRect(view));
                intent.putExtra("animation_color", "#43A047");
                FileManagerActivity.this.startActivity(intent);
                FileManagerApplication.onCategoryOpened();
            }
        }, 200);
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise the fragment handles it through
        // updatePathText, and a dialog appears only when that returns false.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (!contentFragment.updatePathText()) {
                // The "exit_dilog" flag alternates the dialogs. It reads false at first, so the
                // first such back press shows the rate dialog and sets the flag true. The next
                // shows the exit dialog and sets it false again.
                if (TransferPrefs.isExitDialogShown(FileManagerActivity.this)) {
                    TransferPrefs.putFlag(FileManagerActivity.this, "exit_dilog", false);
                    showExitDialog();
                } else {
                    TransferPrefs.putFlag(getApplicationContext(), "exit_dilog", true);
                    showRateDialog();
                }
            }
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filemanager);
        // FileUtils is initialized with this activity before resolveIntentFile and the fragment
        // use it.
        FileUtils.initialize(this);
        bannerLayout = findViewById(R.id.layout_banner);
        // get actionbar
        setupToolbar();
        // initialize UI components
        initViews();
        // Requests a banner ad with default parameters into the adView from the layout.
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        // initialize keys
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
        // handling the file or directory passed in the intent
        File homeDir = resolveIntentFile();
        // get existing or create new UI components
        contentFragment = (FileListFragment) getSupportFragmentManager().findFragmentByTag("content_fragment");

        // The fragment is null only on a fresh start; after recreation the fragment manager
        // restores it under this tag.
        if (contentFragment == null) {
            // create new UI components and place them in the UI
            contentFragment = new FileListFragment();
            Bundle arguments = new Bundle();
            String home;
            if (homeDir == null) {
                // A null homeDir falls back to external storage when it is mounted, otherwise to
                // the file system root.
                home = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment
                        .getExternalStorageDirectory().getAbsolutePath() : "/";
            } else {
                home = homeDir.toString();
            }
            // The starting directory is handed to the fragment under this argument key.
            arguments.putString("org.openintents.extra.DIR_PATH", home);
            contentFragment.setArguments(arguments);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment, contentFragment,
                    "content_fragment");
            // The commit is scheduled, so the fragment is attached after this method returns.
            transaction.commit();
        } else {
            // use existing UI components
            if (savedInstanceState == null && homeDir != null) {
                // Navigates only when there is no saved state and the intent named a directory.
                FileItem fileItem = new FileItem(new File(homeDir.toString()), this);
                contentFragment.navigateToItem(fileItem);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.options_filemanager, menu);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without data leave the current directory unchanged.
        if (intent.getData() != null) {
            // Builds a FileItem from whatever the data resolves to, file or directory, and the
            // fragment navigates to it.
            FileItem fileItem = new FileItem(FileUtils.getFile(intent.getData()), this);
            contentFragment.navigateToItem(fileItem);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button opens the drawer. The rate item opens the store page and ignores any
        // failure to start it.
        switch (item.getItemId()) {
            case android.R.id.home:
                openNavigationDrawer();
                return true;
            case R.id.menu_search:
                openSearch();
                return true;
            case R.id.menu_settings:
                startActivity(new Intent(FileManagerActivity.this, PreferenceActivity.class));
                return true;
            case R.id.menu_rate_us:
                try {
                    Intent callGooglePlay = new Intent(Intent.ACTION_VIEW);
                    String appPackageName = getApplicationContext().getPackageName();
                    // Builds the store details address for this app's own package name.
                    callGooglePlay.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    startActivity(callGooglePlay);
                } catch (Exception e) {
                }
                return true;
            case R.id.menu_about:
                startActivity(new Intent(FileManagerActivity.this, AboutUsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        // The up indicator becomes a menu icon, since home opens the drawer.
        getActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
        getActionBar().setDisplayShowTitleEnabled(true);
    }

    /**
     * Ends the activity and removes its task from the recent-apps list.
     */
    public void closeApp() {
        finishAndRemoveTask();
    }

    public void showExitDialog() {
        // Exit dialog: confirming finishes the task and removes it from recents, while cancelling
        // only dismisses the dialog.
        StatusAlertDialog pDialog = new StatusAlertDialog(FileManagerActivity.this, StatusAlertDialog.CUSTOM_IMAGE_TYPE);
        pDialog.setTitleText(getString(R.string.exit) + " " + getString(R.string.app_name));
        pDialog.setContentText(getString(R.string.string_exit));
        pDialog.setConfirmText(getString(R.string.exit));
        pDialog.setCancelText(getString(R.string.txt_cancel));
        pDialog.setConfirmBackgroundRes(R.drawable.button_confirm);
        pDialog.setCancelBackgroundRes(R.drawable.button_cancel);
        pDialog.setCustomImageRes(R.mipmap.ic_launcher);
        pDialog.setConfirmClickListener(new StatusAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(StatusAlertDialog sweetAlertDialog) {
                FileManagerActivity.this.finishAndRemoveTask();
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        pDialog.setCancelClickListener(new StatusAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(StatusAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        // Sets the static isDarkTheme flag to false before showing, whatever an earlier caller
        // left there.
        StatusAlertDialog.isDarkTheme = false;
        pDialog.show();
    }

    public void showRateDialog() {
        // Rate dialog: confirming opens the store page, while cancelling dismisses it and then
        // closes the task, so declining to rate also exits.
        StatusAlertDialog pDialog = new StatusAlertDialog(FileManagerActivity.this, StatusAlertDialog.CUSTOM_IMAGE_TYPE);
        pDialog.setTitleText(getString(R.string.rate) + " " + getString(R.string.app_name));
        pDialog.setContentText(getString(R.string.string_rate));
        pDialog.setConfirmText(getString(R.string.rate));
        pDialog.setCancelText(getString(R.string.txt_cancel));
        pDialog.setConfirmBackgroundRes(R.drawable.button_confirm);
        pDialog.setCancelBackgroundRes(R.drawable.button_cancel);
        pDialog.setCustomImageRes(R.drawable.ic_stars);
        pDialog.setConfirmClickListener(new StatusAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(StatusAlertDialog sweetAlertDialog) {
                FileManagerActivity.this.openRatePage();
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        pDialog.setCancelClickListener(new StatusAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(StatusAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                FileManagerActivity.this.finishAndRemoveTask();
            }
        });
        StatusAlertDialog.isDarkTheme = false;
        pDialog.show();
    }

    @Override
    public void videosClick(final View view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(FileManagerActivity.this, VideosActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("img", getViewRect(view));
                // Videos use the same colour value as images.
                intent.putExtra("animation_color", "#C2185B");
                FileManagerActivity.this.startActivity(intent);
                FileManagerApplication.onCategoryOpened();
            }
        }, 200);

    }

    /**
     * Unlike the menu action, a failure to start the store page here shows a short toast.
     */
    public void openRatePage() {
        try {
            String appPackageName = getPackageName();
            Intent callGooglePlay = new Intent(Intent.ACTION_VIEW);
            callGooglePlay.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            startActivity(callGooglePlay);
        } catch (Exception e) {
            Toast.makeText(FileManagerActivity.this, "No App is installed for this purpose", Toast.LENGTH_SHORT).show();
        }
    }

}
