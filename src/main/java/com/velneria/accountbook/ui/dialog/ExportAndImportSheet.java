/*
 * Bottom sheet with an Export tab and an Import tab held in a ViewPager. The toolbar and the tab
 * strip share the theme's primary color, and the toolbar's back icon dismisses the sheet. The tabs
 * follow the pager through an adapter built from two parallel lists, one of fragments and one of
 * titles.
 */
package com.velneria.accountbook.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.velneria.accountbook.util.ThemeUtils;
import com.velneria.accountbook.ui.fragment.ExportFragment;
import com.velneria.accountbook.ui.fragment.ImportFragment;
import com.velneria.chaojiwudi.R;

import java.util.ArrayList;
import java.util.List;

public class ExportAndImportSheet extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_export, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        ViewPager viewPager = view.findViewById(R.id.viewPager);

        int themeColor = ThemeUtils.getThemeColor(getContext(), R.attr.colorPrimary);
        toolbar.setBackgroundColor(themeColor);
        tabLayout.setBackgroundColor(themeColor);

        toolbar.setTitle(R.string.export_and_import);
        toolbar.setNavigationIcon(R.drawable.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExportAndImportSheet.this.dismiss();
            }
        });

        //viewpager
        List<Fragment> fragments = new ArrayList<>();
        // Titles pair with fragments by index, so both lists must be filled in the same order.
        List<String> titles = new ArrayList<>();
        fragments.add(new ExportFragment());
        fragments.add(new ImportFragment());
        titles.add(getString(R.string.export));
        titles.add(getString(R.string.import_));
        // The child fragment manager ties the page fragments to this sheet rather than to the host
        // activity.
        com.lihb.customviewpager.adapter.TabFragmentPagerAdapter adapter = new com.lihb.customviewpager.adapter.TabFragmentPagerAdapter(getChildFragmentManager(), fragments);
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps both pages alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        // Runs after setAdapter, since the tab strip builds its tabs from the pager's adapter.
        tabLayout.setupWithViewPager(viewPager);

        getDialog().getWindow().setWindowAnimations(R.style.ccb_keyboard_style);

        return view;
    }
}
