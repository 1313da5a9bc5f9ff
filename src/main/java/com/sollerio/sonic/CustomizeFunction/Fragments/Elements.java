/*
 * Lists the products of one type and category as selectable Blocks. The fragment's title picks the
 * type: onViewCreated matches it against localized type names and queries live products of that
 * type and category, sorted by Sort. It then filters them by the width and height rules and shows
 * each as a Block in a ListView through ElementAdapter. Before any strings are read, the resources
 * are switched to the locale given by lang. Tapping a row passes its Block to the
 * OnElementSelectedListener.
 */
package com.sollerio.sonic.CustomizeFunction.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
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

import com.sollerio.sonic.BasicFunction.Widget.BaseFragment;
import com.sollerio.sonic.CustomizeFunction.block.Block;
import com.sollerio.sonic.Database.DBManager;
import com.sollerio.sonic.Database.Table_Product;
import com.sollerio.sonic.Database.Table_ProductDao;
import com.sollerio.sonic.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Elements extends BaseFragment {

    /**
     * This is the arguments key for the category id; the other argument keys are written as
     * literals.
     */
    private static final String Bundle_Cate = "category";

    private String lang;
    /**
     * A value of -1 turns a rule off; any other value filters the listed products by width or
     * height, in millimetres as shown in each row.
     */
    private int ruleWidth, ruleHeight;

    private Long category_id;

    private ListView listView;

    /**
     * This is a plain field and is not kept in the arguments, so a re-created fragment reports no
     * selections until the listener is set again.
     */
    private OnElementSelectedListener onElementSelectedListener;

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (onElementSelectedListener != null) {
                // The Block is taken from the adapter by row position; this listener is only
                // attached when the list had items, so listView is assigned whenever it runs.
                onElementSelectedListener.OnElementSelected((Block) listView.getAdapter().getItem(i));
            }
        }
    };

    /**
     * category_id, lang and the two size rules go into the arguments, so a re-created fragment
     * keeps them; BaseFragment keeps the title, colours and sizes. category_id must not be null,
     * because putLong takes a primitive long.
     */
    public static Elements newInstance(String lang, String title, int indicatorColor, int dividerColor, int width, int height, int ruleWidth, int ruleHeight, Long category_id) {
        Elements fragment = new Elements();
        fragment.setTitle(title);
        fragment.setIndicatorColor(indicatorColor);
        fragment.setDividerColor(dividerColor);
        fragment.setWidth(width);
        fragment.setHeight(height);
        fragment.setRuleWidth(ruleWidth);
        fragment.setRuleHeight(ruleHeight);
        Bundle args = new Bundle();
        args.putLong(Bundle_Cate, category_id);
        args.putString("lang", lang);
        args.putInt("ruleWidth", ruleWidth);
        args.putInt("ruleHeight", ruleHeight);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Values set here before the fragment is created are overwritten in onCreate by the copies
     * stored in the arguments.
     */
    public void setRuleWidth(int ruleWidth) {
        this.ruleWidth = ruleWidth;
    }

    public void setRuleHeight(int ruleHeight) {
        this.ruleHeight = ruleHeight;
    }

    public void setOnElementSelectedListener(OnElementSelectedListener onElementSelectedListener) {
        this.onElementSelectedListener = onElementSelectedListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLong returns 0 when the key is missing, and the result is boxed into the Long used by
        // the query.
        category_id = getArguments().getLong(Bundle_Cate);
        lang = getArguments().getString("lang");
        ruleWidth = getArguments().getInt("ruleWidth");
        ruleHeight = getArguments().getInt("ruleHeight");

        Resources mResources = getResources();
        Configuration mConfiguration = mResources.getConfiguration();

        // lang must not be null, because switching on a null String throws NullPointerException;
        // "tw" selects Chinese, "jp" selects Japanese, and every other value selects English.
        switch (lang) {
            case "tw":
                mConfiguration.locale = Locale.CHINESE;
                mResources.updateConfiguration(mConfiguration, mResources.getDisplayMetrics());
                break;
            case "jp":
                mConfiguration.locale = Locale.JAPANESE;
                mResources.updateConfiguration(mConfiguration, mResources.getDisplayMetrics());
                break;
            case "en":
            default:
                mConfiguration.locale = Locale.ENGLISH;
                mResources.updateConfiguration(mConfiguration, mResources.getDisplayMetrics());
                break;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_elements, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Resources mResources = getResources();
        Configuration mConfiguration = mResources.getConfiguration();

        // The locale is applied again before getString(typeTitles[i]), so the title comparison below
        // uses the chosen language.
        switch (lang) {
            case "tw":
                mConfiguration.locale = Locale.CHINESE;
                mResources.updateConfiguration(mConfiguration, mResources.getDisplayMetrics());
                break;
            case "jp":
                mConfiguration.locale = Locale.JAPANESE;
                mResources.updateConfiguration(mConfiguration, mResources.getDisplayMetrics());
                break;
            case "en":
            default:
                mConfiguration.locale = Locale.ENGLISH;
                mResources.updateConfiguration(mConfiguration, mResources.getDisplayMetrics());
                break;
        }

        // Index i is both the Type_id queried in the database and the index into blockTypes, which
        // gives the Block type. Index 0 is a placeholder, and the loop starts at 1. Example: a
        // title equal to Text_MovableCabinet gives i = 6, queries Type_id 6, and builds Blocks of
        // type 4.
        int[] typeTitles = {-1, R.string.Text_Desktop, R.string.Text_Wardrobe, R.string.Text_TopCabinet, R.string.Text_Backplane,
                R.string.Text_DownCabinet, R.string.Text_MovableCabinet, R.string.Text_System};
        int[] blockTypes = {-1, 6, 3, 0, 1, 2, 4, 5};

        Log.e("Elements", "Elements");

        List<Block> items = new ArrayList<>();


        Table_ProductDao mProductDao = DBManager.getInstance(getContext()).getProductDao();

        // The break at the end of the match stops at the first matching title; if no title
        // matches, items stays empty and no list is shown.
        for (int i = 1; i < typeTitles.length; i++) {
            // getTitle comes from BaseFragment and was set in newInstance; it must equal the
            // localized type name exactly, so a title in another language than lang matches
            // nothing.
            if (getTitle().equals(getString(typeTitles[i]))) {

                // The query keeps rows of this category and of type index i that have IsAlive
                // true, ordered by Sort ascending; list() loads all of them at once.
                List<Table_Product> mProductList = mProductDao.queryBuilder()
                        .where(Table_ProductDao.Properties.Category_id.eq(category_id),
                                Table_ProductDao.Properties.Type_id.eq(i),
                                Table_ProductDao.Properties.IsAlive.eq(true))
                        .orderAsc(Table_ProductDao.Properties.Sort)
                        .list();

                // For type index 6, the height rule acts as a ceiling. For example, with
                // ruleHeight 2000 and ruleWidth -1, a product 1800 high is taken by the first
                // branch. A product 2000 high fails that test but passes the equality branch, and
                // one 2100 high is dropped. So index 6 accepts heights up to and including the
                // rule.
                for (Table_Product mProduct : mProductList) {
                    //組高櫃的item時特別處理
                    if (i == 6 && (ruleHeight == -1 || mProduct.getHeight() < ruleHeight) && (ruleWidth == -1 || mProduct.getWitdh() == ruleWidth)) {
                        Block mBlock = new Block(blockTypes[i]);//創建新零件
                        mBlock.setProduct_id(mProduct.getId());

                        // Only "tw", "en" and "jp" set a title; for any other lang, which the
                        // locale switch treats as English, no title is set on the Block.
                        switch (lang) {
                            case "tw":
                                mBlock.setTitle(mProduct.getTw_name());
                                break;
                            case "en":
                                mBlock.setTitle(mProduct.getEn_name());
                                break;
                            case "jp":
                                mBlock.setTitle(mProduct.getJp_name());
                                break;
                        }

                        mBlock.setLabel(mProduct.getLabel());
                        mBlock.setHeight(mProduct.getHeight());
                        mBlock.setWidth(mProduct.getWitdh());
                        mBlock.setImg_path(mProduct.getThumbnail_path());

                        items.add(mBlock);
                    }
                    //組其餘櫃
                    else if ((ruleHeight == -1 || mProduct.getHeight() == ruleHeight) &&
                            (ruleWidth == -1 || mProduct.getWitdh() == ruleWidth)) {
                        // This branch is reached for every other type, and for index 6 when the
                        // test above fails; width and height must equal their rules unless a rule
                        // is -1.
                        Block mBlock = new Block(blockTypes[i]);//創建新零件
                        mBlock.setProduct_id(mProduct.getId());

                        switch (lang) {
                            case "tw":
                                mBlock.setTitle(mProduct.getTw_name());
                                break;
                            case "en":
                                mBlock.setTitle(mProduct.getEn_name());
                                break;
                            case "jp":
                                mBlock.setTitle(mProduct.getJp_name());
                                break;
                        }

                        mBlock.setLabel(mProduct.getLabel());
                        mBlock.setHeight(mProduct.getHeight());
                        mBlock.setWidth(mProduct.getWitdh());
                        mBlock.setImg_path(mProduct.getThumbnail_path());

                        items.add(mBlock);
                    }
                }

                break;
            }
        }

        //---------------------------------------------製作設備列表---------------------------------------------


        ElementAdapter adapter = null;

        // With no items, the adapter stays null, the ListView is never looked up or filled, and
        // row taps are never wired.
        if (items.size() > 0) {
            doSizeRules(items);
            adapter = new ElementAdapter(getContext(), items);
        }

        if (adapter != null) {
            listView = view.findViewById(R.id.elements_list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(onItemClick);
        }
    }

    /**
     * Removes Blocks whose width differs from ruleWidth, then Blocks taller than ruleHeight; each
     * pass is skipped when its rule is -1. For example, with ruleHeight 2000, a Block 2100 high is
     * removed and one 2000 high stays. Removal goes through Iterator.remove, so the list can
     * shrink while it is being walked.
     */
    private void doSizeRules(List<Block> items){
        if(ruleWidth != -1){
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                Block mBlock = (Block)iterator.next();
                if(mBlock.getWidth() != ruleWidth){
                    iterator.remove();
                }
            }
        }

        if(ruleHeight != -1){

            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                Block mBlock = (Block)iterator.next();
                if(mBlock.getHeight() > ruleHeight){
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Adapter over the given list, which is held rather than copied; each row's position also
     * serves as its item id.
     */
    private class ElementAdapter extends BaseAdapter {

        private Context context;
        private List<Block> blocks;

        private LayoutInflater inflater;
        private ImageLoader imageLoader;

        ElementAdapter(Context context, List<Block> blocks) {
            this.context = context;
            this.blocks = blocks;

            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance();
        }

        @Override
        public int getCount() {
            return blocks.size();
        }

        @Override
        public Object getItem(int i) {
            return blocks.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder mViewHolder;
            // A row is inflated only when no recycled view is offered; the ViewHolder stored as
            // the tag lets a reused row skip the findViewById lookups.
            if (view == null) {
                view = inflater.inflate(R.layout.item_elements, null);
                mViewHolder = new ViewHolder();
                mViewHolder.name = view.findViewById(R.id.element_item_name);
                mViewHolder.label = view.findViewById(R.id.element_item_label);
                mViewHolder.size = view.findViewById(R.id.element_item_size);
                mViewHolder.img = view.findViewById(R.id.element_item_img);
                mViewHolder.img.setScaleType(ImageView.ScaleType.FIT_CENTER);

                // The thumbnail box is a quarter of the fragment's width and height from
                // BaseFragment, using integer division; for example, 800 by 600 gives 200 by 150.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getWidth() / 4, getHeight() / 4);
                mViewHolder.img.setLayoutParams(params);

                view.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) view.getTag();
            }

            // The image path becomes a content Uri under the authority packageName +
            // ".fileprovider"; getUriForFile throws IllegalArgumentException when the file lies
            // outside the provider's configured paths.
            Uri img_uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(blocks.get(i).getImg_path()));
            imageLoader.displayImage(img_uri.toString(), mViewHolder.img);

            Resources mResources = context.getResources();

            // The labels are read from the resources after the locale switch, so they appear in
            // the language chosen by lang.
            mViewHolder.name.setText(mResources.getString(R.string.Text_Product_Name) + " : " + blocks.get(i).getTitle());

            mViewHolder.label.setText(mResources.getString(R.string.Text_Label) + " : " + blocks.get(i).getLabel());

            // The size line shows width, then height, each after its own label and followed by
            // "mm"; for example, a Block 600 wide and 720 high shows 600 after the width label and
            // 720 after the height label.
            mViewHolder.size.setText(mResources.getString(R.string.Text_Size) + " : " + mResources.getString(R.string.Text_TotalWidth) + ":" + blocks.get(i).getWidth() + " mm * " + mResources.getString(R.string.Text_TotalHeight) + ":" + blocks.get(i).getHeight() + " mm");

            return view;
        }

        private class ViewHolder {
            private ImageView img;
            private TextView name;
            private TextView label;
            private TextView size;
        }
    }

    /**
     * Receives the Block of the tapped row.
     */
    public interface OnElementSelectedListener {
        void OnElementSelected(Block block);
    }
}
