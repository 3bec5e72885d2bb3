/*
 * Shows a word's meaning across several dictionary pages in a tabbed pager that the user can
 * resize. onCreate builds the page list from the "listWebview" preference, always with the
 * "Concise" page first, and wires the tab strip to the pager. A drag handle resizes the pager and
 * records the size in ScreenUtils, so the next creation restores it. The blocked host list also
 * starts loading here.
 */
package com.prilanor.translate.screen.TranslateWord;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilanor.translate.screen.ScreenUtils;
import com.translate.onscreen.transphotos.R;

import java.util.ArrayList;
import java.util.List;

public class WordTranslateScrollActivity extends AppCompatActivity {

    List<Fragment> fragments;
    ViewPager viewPager;
    TabLayout tabLayout;
    ImageMeanFragment imageFragment;
    OxfordMeanFragment oxfordFragment;
    CambrideMeanFragment cambridgeFragment;
    LingeaMeanFragment lingeaFragment;
    GooMeanFragment gooFragment;
    BabLaMeanFragment babLaFragment;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the language stored under "multiLanguage" before the
        // activity reads any resources.
        super.attachBaseContext(ScreenUtils.setAppLanguage(newBase, ScreenUtils.getPreferences(newBase).getString("multiLanguage")));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_translate_scroll);
        setTitle(getResources().getString(R.string.word_translate));
        tabLayout = findViewById(R.id.activity_nghia_tl_sector);
        viewPager = findViewById(R.id.activity_nghia_vp_mean);

        AdBlocker.preloadBlockedHosts(this);
        View rootView = getWindow().getDecorView().getRootView();
        ScreenUtils.attachKeyboardHider(rootView, this);
        // Only a warning: the pages are still built when the source language contains "Auto".
        if (ScreenUtils.lookupSourceLanguage.contains("Auto")) {
            Toast.makeText(this, "Don't support Auto", Toast.LENGTH_SHORT).show();
        }
        // The drag handler stores the pager size, which is restored here. Zero means there has
        // been no drag yet, and the layout size is kept.
        if (ScreenUtils.pagerHeight != 0 && ScreenUtils.pagerWidth != 0) {
            viewPager.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.pagerWidth, ScreenUtils.pagerHeight));
        }
        fragments = new ArrayList<>();
        lingeaFragment = new LingeaMeanFragment();
        oxfordFragment = new OxfordMeanFragment();
        imageFragment = new ImageMeanFragment();
        cambridgeFragment = new CambrideMeanFragment();
        gooFragment = new GooMeanFragment();
        babLaFragment = new BabLaMeanFragment();

        String listWebString = ScreenUtils.getPreferences(WordTranslateScrollActivity.this).getString("listWebview");
        // An empty or nearly empty saved list falls back to all five sources in a fixed order.
        if (listWebString.length() < 3) {
            listWebString = "Bab.la, Cambridge, Lingea, Oxford, Image";
        }

        // The "Concise" prefix gives position 0 its title, and the gooFragment added first fills
        // that slot, since no branch below matches it. With the default list the titles are
        // Concise, Bab.la, Cambridge, Lingea, Oxford, Image, and the pages are goo, babLa,
        // cambridge, lingea, oxford, image.
        String listWeb = "Concise, " + listWebString;
        String[] arrWeb = listWeb.split(", ");
        fragments.add(gooFragment);
        // Titles are taken from arrWeb by position, so they line up with the pages only while
        // every entry matches one of the five names.
        for (int i = 0; i < arrWeb.length; i++) {
            if (arrWeb[i].contains("Bab.la")) {
                fragments.add(babLaFragment);
                continue;
            } else if (arrWeb[i].contains("Cambridge")) {
                fragments.add(cambridgeFragment);
                continue;
            } else if (arrWeb[i].contains("Lingea")) {
                fragments.add(lingeaFragment);
                continue;
            } else if (arrWeb[i].contains("Oxford")) {
                fragments.add(oxfordFragment);
                continue;
            } else if (arrWeb[i].contains("Image")) {
                fragments.add(imageFragment);
            }
        }
        final TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, arrWeb);
        // A limit equal to the page count keeps every page alive once it is created, so switching
        // tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(tabPagerAdapter);
        // Opens on the Concise page without a scroll animation.
        viewPager.setCurrentItem(0, false);
        tabLayout.setupWithViewPager(viewPager);

        ImageView imgScroll = findViewById(R.id.img_scroll);
        imgScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.e("abc", "x:" + motionEvent.getRawX() + " y:" + motionEvent.getRawY());
                // Resize the pager so its bottom follows the drag handle, and remember the size
                float heightNow = ScreenUtils.dpToPixels(70.0F, WordTranslateScrollActivity.this);
                int width = viewPager.getWidth();
                // The new height is the touch's screen y minus 70dp: with rawY 900 and 70dp being
                // 140 pixels, the height is 760.
                viewPager.setLayoutParams(new LinearLayout.LayoutParams(width, (int) motionEvent.getRawY() - (int) heightNow));
                ScreenUtils.pagerHeight = (int) motionEvent.getRawY() - (int) heightNow;
                ScreenUtils.pagerWidth = viewPager.getWidth();
                return true;
            }
        });
        TextView tvClose = findViewById(R.id.tv_close_dialog_word);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
