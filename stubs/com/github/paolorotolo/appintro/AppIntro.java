/*
 * Stand-in for AppIntro 4 with SliderPage (com.github.paolorotolo.appintro), which no registry here
 * serves with SliderPage: a plain intro activity with slides, skip and done. Only the members this
 * app calls, written from its callers.
 */
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Slides in a pager with a bar below: Skip (when shown), and Next on each slide but the last,
 * where it is Done. Subclasses add the slides in onCreate and hear Skip, Done and slide changes.
 */
public abstract class AppIntro extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private Button skip;
    private Button next;
    private View separator;
    private FragmentPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        separator = new View(this);
        separator.setBackgroundColor(0x33000000);
        root.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        LinearLayout bar = new LinearLayout(this);
        skip = new Button(this);
        // Skip shows the platform's cancel text and Next or Done is plain text, with no page dots;
        // the library has its own skip and done labels, an arrow for next and a page indicator.
        skip.setText(android.R.string.cancel);
        next = new Button(this);
        bar.addView(skip, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(next, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(bar);
        setContentView(root);
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        };
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            private int current;

            @Override
            public void onPageSelected(int position) {
                onSlideChanged(slides.get(current), slides.get(position));
                current = position;
                updateNext();
            }
        });
        skip.setOnClickListener(v -> onSkipPressed(currentSlide()));
        next.setOnClickListener(v -> {
            if (pager.getCurrentItem() < slides.size() - 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            } else {
                onDonePressed(currentSlide());
            }
        });
        updateNext();
    }

    private Fragment currentSlide() {
        return slides.isEmpty() ? null : slides.get(pager.getCurrentItem());
    }

    private void updateNext() {
        boolean last = pager.getCurrentItem() >= slides.size() - 1;
        next.setText(last ? "Done" : "Next");
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        adapter.notifyDataSetChanged();
        updateNext();
    }

    public void setFadeAnimation() {
        pager.setPageTransformer(false, (page, position) -> page.setAlpha(1f - Math.min(1f, Math.abs(position))));
    }

    public void showSkipButton(boolean show) {
        skip.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setSkipText(CharSequence text) {
        skip.setText(text);
    }

    public void setProgressButtonEnabled(boolean enabled) {
        next.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    public void showSeparator(boolean show) {
        separator.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }
}
