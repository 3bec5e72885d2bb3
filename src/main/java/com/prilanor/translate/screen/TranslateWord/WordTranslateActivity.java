/*
 * Hosts the word-lookup screen: a ViewPager of dictionary fragments with tabs, ordered by a
 * comma-separated list saved in preferences. onCreate preloads the ad-block hosts before any
 * fragment loads a page, creates one instance of each of five fragments, and adds them in the
 * saved order. The action bar offers back navigation and a dialog for changing that order.
 */
package com.prilanor.translate.screen.TranslateWord;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.prilanor.translate.screen.ScreenUtils;
import com.prilanor.translate.screen.dialog.SortWebviewDialog;
import com.translate.onscreen.transphotos.R;

import java.util.ArrayList;
import java.util.List;

public class WordTranslateActivity extends AppCompatActivity {
    ViewPager viewPager;
    List<Fragment> fragments;
    LingeaMeanFragment lingeaFragment;
    OxfordMeanFragment oxfordFragment;
    ImageMeanFragment imageFragment;
    CambrideMeanFragment cambrideFragment;
    BabLaMeanFragment babLaFragment;
    TabLayout tabLayout;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The saved app language is applied here, before onCreate, so the resources loaded later
        // use it.
        String language = ScreenUtils.getPreferences(newBase).getString("multiLanguage");
        super.attachBaseContext(ScreenUtils.setAppLanguage(newBase, language));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_translate);
        setTitle(getResources().getString(R.string.word_translate));
        tabLayout = findViewById(R.id.activity_nghia_tl_sector);
        viewPager = findViewById(R.id.activity_nghia_vp_mean);

        // Called before any fragment is added, ahead of the fragments' calls to
        // AdBlocker.isBlockedUrl.
        AdBlocker.preloadBlockedHosts(this);

        ScreenUtils.attachKeyboardHider(getWindow().getDecorView().getRootView(), this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // An automatic source language only gets a short toast; the screen still builds.
        if(ScreenUtils.lookupSourceLanguage.contains("Auto")) {
            Toast.makeText(this, "Don't support Auto", Toast.LENGTH_SHORT).show();
        }

        fragments = new ArrayList<>();
        lingeaFragment = new LingeaMeanFragment();
        oxfordFragment = new OxfordMeanFragment();
        imageFragment = new ImageMeanFragment();
        cambrideFragment = new CambrideMeanFragment();
        babLaFragment = new BabLaMeanFragment();
        String webview = ScreenUtils.getPreferences(this).getString("listWebview");
        // A saved value shorter than three characters, including an empty one, falls back to the
        // default order of all five pages.
        if(webview.length() < 3) webview = "Bab.la, Cambridge, Lingea, Oxford, Image";

        // set order fragment according to string data
        String titles[]= webview.split(", ");
        // Each title is matched by substring and the first match wins. A title matching none adds
        // no fragment, while a repeated title adds the same instance again.
        for(int i = 0; i < titles.length; i++) {
            if(titles[i].contains("Bab.la")) {
                fragments.add(babLaFragment);
                continue;
            }
            if(titles[i].contains("Cambridge")) {
                fragments.add(cambrideFragment);
                continue;
            }
            if(titles[i].contains("Lingea")) {
                fragments.add(lingeaFragment);
                continue;
            }
            if(titles[i].contains("Oxford")) {
                fragments.add(oxfordFragment);
                continue;
            }
            if(titles[i].contains("Image")) {
                fragments.add(imageFragment);
                continue;
            }
        }
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        // The limit equals the page count, so every page stays created and none reloads when tabs
        // change.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(adapter);
        // Starts on the first page in the saved order without animating.
        viewPager.setCurrentItem(0, false);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sort_webview, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up button goes through onBackPressed, which finishes the activity.
        if (android.R.id.home == id) {
            onBackPressed();
        } else if (id == R.id.mn_sort_webview) {
            SortWebviewDialog dialog = new SortWebviewDialog(this);
            dialog.show();
        }
        return super.onOptionsItemSelected(item);
    }
}
