/*
 * Shows a tabbed dialog with one page per product type that is enabled by the rules argument and
 * has live products in the given category. onCreate reads the rules, category id, per-type size
 * arrays and language from the arguments and sets the locale. onResume sizes the window, counts
 * products for each rule slot, builds pages through addFragments, then binds them to the pager and
 * tab strip. Each page is an Elements fragment whose selection listener is the hosting activity,
 * cast to SonicShowActivity.
 */
package com.sollerio.sonic.CustomizeFunction.Fragments;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollerio.sonic.BasicFunction.Widget.BaseFragment;
import com.sollerio.sonic.CustomizeFunction.SlidingTab.MyFragmentPagerAdapter;
import com.sollerio.sonic.CustomizeFunction.SlidingTab.MyViewPager;
import com.sollerio.sonic.CustomizeFunction.SlidingTab.SlidingTabLayout;
import com.sollerio.sonic.CustomizeFunction.SonicShowActivity;
import com.sollerio.sonic.Database.DBManager;
import com.sollerio.sonic.Database.Table_ProductDao;
import com.sollerio.sonic.R;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Locale;

public class OptElementPage extends DialogFragment {

    /**
     * Rebuilt on every onResume; the tab colorizer reads it by position, so tab order equals
     * insertion order.
     */
    private LinkedList<BaseFragment> fragments;

    /**
     * Computed in onResume before addFragments runs, and passed into every page.
     */
    private int width,height;
    private int indicatorColor,dividerColor;
    /**
     * Indexed by page type 0–6 in addFragments, so each array needs an entry for every page type
     * that gets built.
     */
    private int[] ruleWidth,ruleHeight;
    /**
     * One flag per rule slot; the loop indexes type_ids, which has seven entries, so an array
     * longer than seven would throw ArrayIndexOutOfBoundsException.
     */
    private boolean[] rules;
    /**
     * -1 when the argument is missing, and the count queries then filter on category -1.
     */
    private Long category_id;
    private MyViewPager pager;
    private String lang;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        rules = getArguments().getBooleanArray("rules");
        if (rules == null) {
            // With no rules argument all seven slots are enabled.
            rules = new boolean[7];
            Arrays.fill(rules, true);
        }
        category_id = getArguments().getLong("Category_id", -1);
        ruleWidth = getArguments().getIntArray("ruleWidth");
        ruleHeight = getArguments().getIntArray("ruleHeight");
        lang = getArguments().getString("lang");
        indicatorColor = ContextCompat.getColor(getContext(), R.color.blue_text);
        // A divider colour of 0 is passed to every page.
        dividerColor = 0;
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Log.e("lang",""+lang);
        // Same mapping as the category dialog: "tw" to Chinese, "jp" to Japanese, anything else to
        // English.
        switch (lang) {
            case "tw":
                configuration.locale = Locale.CHINESE;
                break;
            case "jp":
                configuration.locale = Locale.JAPANESE;
                break;
            default:
                configuration.locale = Locale.ENGLISH;
                break;
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_optelement, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.opt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving here sends no callback; results travel only through the pages' listener.
                OptElementPage.this.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Example: 1080x1920 gives width 864 and height 1536.
        width = (int) (displayMetrics.widthPixels * 0.8);
        height = (int) (displayMetrics.heightPixels * 0.8);
        getDialog().getWindow().setLayout(width, height);
        // A fresh list keeps a second resume from duplicating pages.
        fragments = new LinkedList<>();
        Table_ProductDao productDao = DBManager.getInstance(getContext()).getProductDao();
        // product type id checked for each rule slot
        int[] type_ids = {3, 5, 6, 4, 2, 7, 1};
        // Slot i counts only when its flag is true and the category has at least one live product
        // of type_ids[i].
        for (int i = 0; i < rules.length; i++) {
            Log.e("rules",""+rules[i]);
            if (rules[i] && productDao.queryBuilder()
                    .where(Table_ProductDao.Properties.Category_id.eq(category_id),
                            Table_ProductDao.Properties.Type_id.eq(type_ids[i]),
                            Table_ProductDao.Properties.IsAlive.eq(true))
                    .count() > 0L) {
                // Maps a rule slot to a page type: slot 0→0, 1→3, 2→4, 3→2, 4→1, 5→5, 6→6. For
                // example, slot 1 builds page type 3, titled Text_DownCabinet and sized by
                // ruleWidth[3]/ruleHeight[3].
                switch (i) {
                    case 0:
                        addFragments(i);
                        break;
                    case 1:
                        addFragments(3);
                        break;
                    case 2:
                        addFragments(4);
                        break;
                    case 3:
                        addFragments(2);
                        break;
                    case 4:
                        addFragments(1);
                        break;
                    case 5:
                        addFragments(5);
                        break;
                    case 6:
                        addFragments(6);
                        break;
                }
            }
        }

        // With no qualifying pages neither the pager nor the tabs are bound.
        if (fragments.size() > 0) {
            MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragments);
            // getView() is non-null here because onResume follows onViewCreated.
            pager = getView().findViewById(R.id.opt_page);
            pager.setAdapter(adapter);

            SlidingTabLayout tabLayout = getView().findViewById(R.id.opt_tab);
            tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int position) {
                    return fragments.get(position).getIndicatorColor();
                }

                @Override
                public int getDividerColor(int position) {
                    // The divider also uses the page's indicator colour, not dividerColor.
                    return fragments.get(position).getIndicatorColor();
                }
            });
            tabLayout.setBackgroundColor(Color.WHITE);
            tabLayout.setViewPager(pager, width);
        }
    }

    /**
     * Builds one Elements page for a type 0–6, choosing its title string and its
     * ruleWidth/ruleHeight entry; any other type adds nothing.
     */
    private void addFragments(int type) {
        Log.e("addFragments","addFragments");
        Elements fragment = null;
        switch (type) {
            case 0:
                fragment = Elements.newInstance(lang, getString(R.string.Text_TopCabinet), indicatorColor, dividerColor, width, height, ruleWidth[0], ruleHeight[0], category_id);
                break;
            case 1:
                fragment = Elements.newInstance(lang, getString(R.string.Text_Wardrobe), indicatorColor, dividerColor, width, height, ruleWidth[1], ruleHeight[1], category_id);
                break;
            case 2:
                fragment = Elements.newInstance(lang, getString(R.string.Text_Backplane), indicatorColor, dividerColor, width, height, ruleWidth[2], ruleHeight[2], category_id);
                break;
            case 3:
                fragment = Elements.newInstance(lang, getString(R.string.Text_DownCabinet), indicatorColor, dividerColor, width, height, ruleWidth[3], ruleHeight[3], category_id);
                break;
            case 4:
                fragment = Elements.newInstance(lang, getString(R.string.Text_MovableCabinet), indicatorColor, dividerColor, width, height, ruleWidth[4], ruleHeight[4], category_id);
                break;
            case 5:
                fragment = Elements.newInstance(lang, getString(R.string.Text_System), indicatorColor, dividerColor, width, height, ruleWidth[5], ruleHeight[5], category_id);
                break;
            case 6:
                fragment = Elements.newInstance(lang, getString(R.string.Text_Desktop), indicatorColor, dividerColor, width, height, ruleWidth[6], ruleHeight[6], category_id);
                break;
        }
        if (fragment != null) {
            // The host activity must be a SonicShowActivity, or this cast throws
            // ClassCastException.
            fragment.setOnElementSelectedListener((SonicShowActivity) getActivity());
            fragments.add(fragment);
        }
    }

}
