/*
 * Stand-in for AppIntro 4 with SliderPage (com.github.paolorotolo.appintro), which no registry here
 * serves with SliderPage: a plain intro activity with slides, skip and done. Only the members this
 * app calls, written from its callers.
 */
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.model.SliderPage;

/** A slide: title, picture and description on its background colour. */
public class AppIntroFragment extends Fragment {
    private SliderPage page;

    public static AppIntroFragment newInstance(SliderPage page) {
        AppIntroFragment fragment = new AppIntroFragment();
        // page lives only in this field, not in the arguments as in the library, so a slide the
        // system recreates has a null page and shows an empty padded layout.
        fragment.page = page;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (32 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        if (page == null) {
            return layout;
        }
        layout.setBackgroundColor(page.getBgColor());
        TextView title = new TextView(inflater.getContext());
        title.setText(page.getTitle());
        title.setTextColor(page.getTitleColor());
        title.setTextSize(28);
        title.setGravity(Gravity.CENTER);
        layout.addView(title);
        ImageView image = new ImageView(inflater.getContext());
        image.setImageResource(page.getImageDrawable());
        image.setPadding(0, padding, 0, padding);
        layout.addView(image);
        TextView description = new TextView(inflater.getContext());
        description.setText(page.getDescription());
        description.setTextColor(page.getDescColor());
        description.setTextSize(16);
        description.setGravity(Gravity.CENTER);
        layout.addView(description);
        return layout;
    }
}
