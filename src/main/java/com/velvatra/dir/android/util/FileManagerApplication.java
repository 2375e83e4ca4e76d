/*
 * Application singleton that creates the shared clipboard and an interstitial ad manager in
 * onCreate, and keeps the image list the viewer pages through. The static helpers reach these
 * through static fields, so they depend on onCreate having run.
 */
package com.velvatra.dir.android.util;

import android.app.Application;

import app.ads.InterstitialAdManager;
import app.filemanager.core.data.model.FileItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the clipboard, the images the viewer pages through, and the
 * interstitial ad shown when a category or the file transfer opens.
 */
public class FileManagerApplication extends Application {

    public static boolean homeScreenShown;

    private static FileManagerApplication instance;
    private static InterstitialAdManager interstitialAdManager;

    private Clipboard clipboard;
    private List<FileItem2> imageList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        clipboard = new Clipboard();
        interstitialAdManager = new InterstitialAdManager();
        interstitialAdManager.loadInterstitial(this);
    }

    public static FileManagerApplication getInstance() {
        return instance;
    }

    public Clipboard getClipboard() {
        return clipboard;
    }

    public void setItems(List<FileItem2> items) {
        // Stores the caller's list reference as it is, so later changes to that list show up here.
        imageList = items;
    }

    public List<FileItem2> getImageList() {
        return imageList;
    }

    public static void onCategoryOpened() {
        showInterstitial();
    }

    public static void onFileTransferOpened() {
        showInterstitial();
    }

    /**
     * Shows the loaded interstitial, else loads the next one.
     */
    private static void showInterstitial() {
        // A call that finds no ad ready shows nothing and only requests the next one.
        if (interstitialAdManager.getInterstitialAd().isLoaded()) {
            interstitialAdManager.getInterstitialAd().show();
        } else {
            interstitialAdManager.reloadAd(instance);
        }
    }
}
