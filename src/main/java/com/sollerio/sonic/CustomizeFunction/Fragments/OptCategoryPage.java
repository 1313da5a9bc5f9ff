/*
 * Shows a dialog that lets the user pick one live category from the database, either as a row of
 * thumbnail cards or as a plain text list, and hands the pick to an optional listener before
 * dismissing. onCreate reads the "lang" argument and sets a matching locale; onViewCreated wires
 * the mode toggles and back button; onResume rebuilds both views from a single query each time the
 * dialog resumes. The same categoryList backs the cards (through view tags) and the list (through
 * positions), so both paths report the same row objects. Backing out reports null instead of a
 * row.
 */
package com.sollerio.sonic.CustomizeFunction.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollerio.sonic.Database.DBManager;
import com.sollerio.sonic.Database.Table_Category;
import com.sollerio.sonic.Database.Table_CategoryDao;
import com.sollerio.sonic.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class OptCategoryPage extends DialogFragment implements View.OnClickListener{

    /**
     * Callback for the result: receives the chosen row, or null when the user leaves through the
     * back button.
     */
    public interface OnCategorySelectListener {
        void OnCategorySelect(Table_Category data);
    }

    private LinearLayout categoryLayout;
    private ListView list;
    private LinearLayout picmode;
    private ImageView viewThumb,viewList;
    /**
     * Language code from the arguments; "tw", "en" and "jp" pick which name field is shown, and
     * any other value leaves name views with their inflated text.
     */
    private String lang;

    /**
     * Optional; every call site checks for null, so with no listener a pick only dismisses the
     * dialog.
     */
    private OnCategorySelectListener onCategorySelectListener;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // getArguments() must be non-null and hold "lang", because a switch on a null String
        // throws NullPointerException.
        lang = getArguments().getString("lang");
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        // "tw" maps to Locale.CHINESE and "jp" to Locale.JAPANESE; everything else, including
        // "en", falls back to Locale.ENGLISH. The change is written into the Resources object
        // returned by getResources(), so later string lookups through it use this language.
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
        return inflater.inflate(R.layout.fragment_optcategory, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("OptCategoryPage","OptCategoryPage");

        list = view.findViewById(R.id.optcate_list);
        picmode = view.findViewById(R.id.optcate_layout_picmode);
        categoryLayout = view.findViewById(R.id.optcate_layout_thumb);
        viewThumb = view.findViewById(R.id.optcate_im_viewthumb);
        viewThumb.setOnClickListener(onModeClick);
        viewList = view.findViewById(R.id.optcate_im_viewlist);
        viewList.setOnClickListener(onModeClick);
        // Marks thumbnail mode as active; which pane is visible stays as the layout defines it
        // until a toggle is tapped.
        viewThumb.setSelected(true);

        View backButton = view.findViewById(R.id.optcate_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending null lets the caller tell a cancel apart from a real selection.
                if (onCategorySelectListener != null) onCategorySelectListener.OnCategorySelect(null);
                OptCategoryPage.this.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs again after every pause, so old cards are cleared first; without this each
        // resume would append a second copy of every card.
        categoryLayout.removeAllViews();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Both sizes are 80% of the screen, e.g. 1080x1920 gives 864x1536.
        final int dialogWidth = displayMetrics.widthPixels * 8 / 10;
        final int dialogHeight = displayMetrics.heightPixels * 8 / 10;
        // The window takes the 80% width but the full screen height; dialogHeight is only used to
        // size the cards below.
        getDialog().getWindow().setLayout(dialogWidth, displayMetrics.heightPixels);
        Log.e("OptCategoryPage", "onResume");
        // Sort is the primary key, so Id descending only orders rows with equal Sort.
        final List<Table_Category> categoryList = DBManager.getInstance(getContext()).getCategoryDao().queryBuilder()
                .where(Table_CategoryDao.Properties.IsAlive.eq(true))
                .orderAsc(Table_CategoryDao.Properties.Sort)
                .orderDesc(Table_CategoryDao.Properties.Id)
                .list();
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        ImageLoader loader = ImageLoader.getInstance();
        // One LayoutParams instance is shared by every card and one by every image: with 864x1536,
        // a card is 432x1024 and its image 288x512.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dialogWidth / 2, dialogHeight * 2 / 3);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(dialogWidth/3, dialogHeight/3);
        final int padding = getContext().getResources().getDimensionPixelOffset(R.dimen.one_grid_unit);
        // Only the left margin is set, leaving a gap of one grid unit before each card.
        params.leftMargin = padding;
        for (final Table_Category category : categoryList) {
            // Inflated without a parent, so the layout params are assigned explicitly further
            // down.
            View view = layoutInflater.inflate(R.layout.item_category, null);
            ImageView img = view.findViewById(R.id.category_item_img);
            TextView text = view.findViewById(R.id.category_item_name);
            LinearLayout layout = view.findViewById(R.id.category_layout);
            layout.setOrientation(LinearLayout.VERTICAL);
            img.setLayoutParams(imageParams);

            // Turns the stored thumbnail path into a content URI under the
            // "<package>.fileprovider" authority; getUriForFile throws IllegalArgumentException
            // for a file outside the provider's configured paths.
            String path = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", new File(category.getThumbnail_path())).toString();
            loader.displayImage(path, img);
            // An unrecognised lang sets no text, so the card keeps whatever the item layout
            // defines.
            switch (lang) {
                case "tw":
                    text.setText(category.getTw_name());
                    break;
                case "en":
                    text.setText(category.getEn_name());
                    break;
                case "jp":
                    text.setText(category.getJp_name());
                    break;
            }

            view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.stroke_bg_grey));
            view.setLayoutParams(params);
            view.setPadding(padding, padding, padding, padding);
            // The tag carries the row so the shared onClick can recover which category was tapped.
            view.setTag(category);
            view.setOnClickListener(this);
            categoryLayout.addView(view);
        }

        // The adapter gets the same list the cards were built from, so a list position and a card
        // refer to the same row.
        MyListAdapter adapter = new MyListAdapter(getContext(),categoryList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onCategorySelectListener != null) onCategorySelectListener.OnCategorySelect(categoryList.get(position));
                OptCategoryPage.this.dismiss();
            }
        });
    }

    /**
     * May be called before or after the dialog is shown; passing null turns the callback off.
     */
    public void setOnCategorySelectListener(OnCategorySelectListener onCategorySelectListener) {
        this.onCategorySelectListener = onCategorySelectListener;
    }

    @Override
    public void onClick(View v) {
        // Only category cards register this listener, so the tag is always the Table_Category
        // stored when the card was built.
        if (onCategorySelectListener != null) onCategorySelectListener.OnCategorySelect((Table_Category) v.getTag());
        OptCategoryPage.this.dismiss();
    }


    /**
     * Switches between the two panes; any view other than viewList is treated as the thumbnail
     * toggle.
     */
    private View.OnClickListener onModeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == viewList){
                viewThumb.setSelected(false);
                viewList.setSelected(true);
                picmode.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
            }
            else {
                viewThumb.setSelected(true);
                viewList.setSelected(false);
                picmode.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Text-only adapter for the list mode, showing each category's name in the current language.
     */
    private class MyListAdapter extends BaseAdapter{

        private LayoutInflater layoutInflater;
        List<Table_Category> categoryList;

        public MyListAdapter(Context context,List<Table_Category> data){
            this.categoryList = data;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return categoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return categoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable database keys.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // A recycled row is reused as is; only its text is rewritten below.
            if(convertView == null){
                convertView = layoutInflater.inflate(R.layout.item_textview,null);
                textView = convertView.findViewById(R.id.item_text);
            }
            else {
                textView = convertView.findViewById(R.id.item_text);
            }
            // Same language choice as the cards; an unknown code leaves a recycled row showing its
            // previous name.
            switch(lang) {
                case "tw":
                    textView.setText(categoryList.get(position).getTw_name());
                    break;
                case "en":
                    textView.setText(categoryList.get(position).getEn_name());
                    break;
                case "jp":
                    textView.setText(categoryList.get(position).getJp_name());
                    break;
            }
            return convertView;
        }

    }
}
