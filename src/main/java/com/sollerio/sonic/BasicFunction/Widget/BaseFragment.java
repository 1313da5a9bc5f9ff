package com.sollerio.sonic.BasicFunction.Widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * A tab page: its title names the tab, the indicator colour marks the tab when selected, and the
 * width and height are the size of the dialog that holds it. The values are kept across a
 * re-creation of the fragment.
 */
public class BaseFragment extends Fragment {

    private String title;
    private int indicatorColor, dividerColor;
    private int width, height;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("base_title");
            indicatorColor = savedInstanceState.getInt("base_indicatorColor");
            dividerColor = savedInstanceState.getInt("base_dividerColor");
            width = savedInstanceState.getInt("base_width");
            height = savedInstanceState.getInt("base_height");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("base_title", title);
        outState.putInt("base_indicatorColor", indicatorColor);
        outState.putInt("base_dividerColor", dividerColor);
        outState.putInt("base_width", width);
        outState.putInt("base_height", height);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
