/*
 * Runs a landscape editor where the user lays out cabinet elements on a zoomable canvas over an
 * optional photo background, then saves, reloads and shares the layout. Each element is a Block
 * paired with an ImageView in elementsMap. Blocks link to their neighbours through left, right,
 * top, down and desktop references, and blocks of the add type stand for empty slots that the user
 * can fill. Loading reads a case and its elements on a worker thread, rebuilds the links from
 * stored in-case ids, and hands the list to MyHandler, which builds the views on the main thread.
 * OnElementSelected fills a slot and creates new slots around it, blockDelete turns elements back
 * into slots, and touches drag or pinch the whole layout, while save writes the case row, the
 * image files and, after changes, the element rows.
 */
package com.sollerio.sonic.CustomizeFunction;

import android.Manifest;
import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.sollerio.sonic.CustomizeFunction.Fragments.BlockInfoPage;
import com.sollerio.sonic.CustomizeFunction.Fragments.Elements;
import com.sollerio.sonic.CustomizeFunction.Fragments.OptCategoryPage;
import com.sollerio.sonic.CustomizeFunction.Fragments.OptElementPage;
import com.sollerio.sonic.CustomizeFunction.block.Block;
import com.sollerio.sonic.Database.DBManager;
import com.sollerio.sonic.Database.Table_Case;
import com.sollerio.sonic.Database.Table_CaseDao;
import com.sollerio.sonic.Database.Table_CaseInfo;
import com.sollerio.sonic.Database.Table_CaseInfoDao;
import com.sollerio.sonic.Database.Table_Category;
import com.sollerio.sonic.Database.Table_Element;
import com.sollerio.sonic.Database.Table_ElementDao;
import com.sollerio.sonic.Database.Table_Product;
import com.sollerio.sonic.Database.Table_ProductDao;
import com.sollerio.sonic.R;
import com.sollerio.sonic.StaticMethodPack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Acts as the listener for the element picker, the block info page's delete action, the category
 * picker and touches on the canvas, so every edit arrives through this one object.
 */
public class SonicShowActivity extends AppCompatActivity implements Elements.OnElementSelectedListener, View.OnTouchListener,BlockInfoPage.OnBlockDeleteListener,OptCategoryPage.OnCategorySelectListener{

    /**
     * Holds one ImageView per block. It receives drags and pinches, and its drawing cache supplies
     * the thumbnail that save writes.
     */
    private RelativeLayout contentLayout;
    /**
     * Canvas bounds in pixels: the screen width, and the screen height less barSize. Drags and
     * zooms are refused when they would push the layout past them.
     */
    private int viewWidth,viewHeight;
    /**
     * lastDistance is the finger spacing at the previous pinch step. heightScaleRate turns model
     * heights into pixels and is kept equal to realMaxHeight / maxHeight; for example, a 384 px
     * canvas column over a 200-unit model column gives 1.92.
     */
    private double lastDistance,heightScaleRate;
    /**
     * lastX and lastY give the delta for each move sample. originX and originY keep the down point
     * so that ACTION_UP can tell a tap from a drag.
     */
    private float lastX,lastY,originX,originY;
    /**
     * Set when a second finger lands and cleared on the next first-finger down or on up; while it
     * is set, moves with a single finger change nothing.
     */
    private boolean isScaling;
    /**
     * realWidth and realMaxHeight are in pixels; maxHeight, desktopHeight and
     * downCabinetRuleHeight are in model units; topLine is the pixel y of the layout's top edge;
     * barSize is the offset between raw screen y and canvas y. downCabinetRuleHeight is -1 until
     * the first down cabinet is placed or a stored value is loaded, and after that it is the
     * height that other columns line up with.
     */
    private int realWidth,realMaxHeight,maxHeight,downCabinetRuleHeight = -1,topLine,barSize,desktopHeight;
    private FloatingActionButton fab;
    /**
     * The block under the last tap. OnElementSelected replaces it and createDownAddBlock reads its
     * y, so it must still be set while a replacement is being built.
     */
    private Block selectedBlock;
    private ImageView imageBackground;
    /**
     * A background picked in this session and not yet written. While it is non-null, save writes
     * both a new thumbnail and the background file.
     */
    private Bitmap backgroundBitmap;
    /**
     * Null outside delete mode. In delete mode it lists the blocks tapped for removal, which the
     * fab then deletes together.
     */
    private ArrayList<Block> deleteSet;
    private ImageLoader imageLoader;
    /**
     * The live layout: each block on screen mapped to its view. Several checks read its size and
     * treat a count of one as the empty starting state.
     */
    private HashMap<Block,ImageView> elementsMap ;
    /**
     * Stays null for a new case until the first save inserts a row. The info button and the reuse
     * of an existing thumbnail both depend on it.
     */
    private Table_Case table_case;
    /**
     * Raised by moves, pinches, deletions and replacements. save rewrites the element rows only
     * when it is set, and a set flag also forces a new thumbnail.
     */
    private boolean isLayoutChanged;
    private ProgressDialog progressDialog;
    /**
     * Language code from the launching intent. "tw" and "jp" choose a locale and a product name
     * column, "en" only a product name; any other code gives English resources and no product
     * title.
     */
    private static String lang;
    /**
     * Request codes for startActivityForResult. onActivityResult compares only against
     * REQUEST_CODE_CAMERA, and only when no content URI comes back.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_Chooser = 2;
    private static final int REQUEST_CODE_Shared = 3;
    private TextView totalWidth,totalHeight,deleteMessage,createMessage;
    /**
     * Null for a new case until a category is chosen. OnCategorySelect and the element picker's
     * arguments read it.
     */
    private Long category_id;


    private Switch mode_switch;
    /**
     * Receives the results of the loading, background-decoding and saving threads on the main
     * thread, where views may be touched.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Message codes handled by MyHandler: a loaded block list, a decoded background, and a
     * finished save.
     */
    private final static int Message_What_LoadedCase = 0;
    private final static int Message_What_ShowBackground = 1;
    private final static int Message_What_SaveProject = 2;
    /**
     * Sets the locale and measures the canvas. It then either restores a stored case on a worker
     * thread or, with no CASE_ID extra, asks for a category first, and wires the buttons and the
     * mode switch last.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("SonicShowActivity","SonicShowActivity");
        // Window features must be requested before setContentView, so the title is dropped and
        // orientation is locked to landscape first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_sonic_show);


        // Changing configuration.locale and calling updateConfiguration swaps this activity's
        // resources before any getString below, so dialogs and labels come out in the chosen
        // language.
        lang = this.getIntent().getStringExtra("lang");
        Log.e("lang",lang);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        switch (lang){
            case "tw":
                configuration.locale = Locale.CHINESE;
                resources.updateConfiguration(configuration,resources.getDisplayMetrics());
                break;
            case "jp":
                configuration.locale = Locale.JAPANESE;
                resources.updateConfiguration(configuration,resources.getDisplayMetrics());
                break;
            default:
                configuration.locale = Locale.ENGLISH;
                resources.updateConfiguration(configuration,resources.getDisplayMetrics());
                break;
        }

        // The shared ImageLoader must be set up before getInstance is used for backgrounds and
        // element images.
        StaticMethodPack.initImageLoader(this);
        imageLoader = ImageLoader.getInstance();
        elementsMap = new HashMap<>();
        isLayoutChanged = false;

        // barSize is the action bar height plus the status bar dimension. It is subtracted from
        // the screen height to size the canvas, and added back in the tap hit test, because raw
        // touch y counts from the top of the screen while margins count from the canvas.
        TypedArray actionbarSizeTypedArray = this.getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
        barSize = (int) actionbarSizeTypedArray.getDimension(0, 0);
        barSize += getResources().getDimensionPixelSize(R.dimen.status_height);
        actionbarSizeTypedArray.recycle();

        // Full-screen pixel metrics; only the height is reduced, by barSize.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        viewWidth = displayMetrics.widthPixels;
        viewHeight = displayMetrics.heightPixels - barSize;


        imageBackground = findViewById(R.id.Show_im_background);
        contentLayout = findViewById(R.id.content_sonic_show);
        contentLayout.setOnTouchListener(this);

        totalWidth = findViewById(R.id.Show_text_width);
        totalHeight = findViewById(R.id.Show_text_height);
        deleteMessage = findViewById(R.id.Show_text_deleteMessage);
        createMessage = findViewById(R.id.Show_text_createMessage);

        Long case_id = this.getIntent().getLongExtra("CASE_ID",-1L);
        // Default sizes: realWidth is a fifth of the shorter side and realMaxHeight a fifth of the
        // longer one. On a 1920 by 1000 canvas that gives 200 and 384 pixels.
        realWidth = (viewWidth < viewHeight) ? (viewWidth / 5) : (viewHeight / 5);
        realMaxHeight = (viewWidth > viewHeight) ? (viewWidth / 5) : (viewHeight / 5);

        // Restoring a case: the case row supplies the scale and line positions saved last time, so
        // element x and y, which are stored in pixels, land where they were drawn.
        if(case_id != -1L) {
            Table_CaseDao table_caseDao = DBManager.getInstance(this.getApplicationContext()).getCaseDao();
            // The id from the intent is expected to match one row, which list().get(0) takes.
            table_case = table_caseDao.queryBuilder().where(
                    Table_CaseDao.Properties.Id.eq(case_id)
            ).list().get(0);

            // Of these values, maxHeight and heightScaleRate are overwritten below: the stored
            // maxHeight becomes one candidate for getMaxHeight, and the rate is recomputed from
            // the result.
            maxHeight = table_case.getMaxHeight();
            realMaxHeight = table_case.getRealMaxHeight();
            heightScaleRate = table_case.getHeightScaleRate();
            downCabinetRuleHeight = table_case.getDownCabinetRuleHeight();
            topLine = table_case.getTopLine();

            category_id = table_case.getCategory_id();

            // A stored background is shown from its file through FileProvider. backgroundBitmap
            // stays null, so the next save keeps that file unless the menu clears it.
            String bg_path = table_case.getBackground_path();
            if (bg_path != null) {
                File bg = new File(bg_path);
                Uri bgUri = FileProvider.getUriForFile(this.getApplicationContext(), getPackageName() + ".fileprovider", bg);

                imageLoader.displayImage(bgUri.toString(), imageBackground);
            }

            Table_Category table_category = DBManager.getInstance(this.getApplicationContext()).getCategoryDao().load(category_id);
            desktopHeight = table_category.getDesktop_height();

            // The tallest column sets maxHeight: backplane, cabinet and desktop stacked, a system
            // unit, a wardrobe, or the stored maximum. With 60 + 80 + 4 = 144, a system of 200, a
            // wardrobe of 180 and a stored 190, the result is 200.
            int stackHeight = table_category.getBackplane_height() + table_category.getCabinet_height() + desktopHeight;
            maxHeight = getMaxHeight(stackHeight, table_category.getSystem_height(), table_category.getWardrobe_height(),maxHeight);

            // Pixels per model unit, for example 384 / 200 = 1.92.
            heightScaleRate = (double) realMaxHeight / (double) maxHeight;

            // Blocks input until MyHandler dismisses it once the views exist; onDestroy also
            // dismisses it if the activity ends first.
            progressDialog = new ProgressDialog(SonicShowActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.Message_Loading));
            progressDialog.show();

            // Database reads and link rebuilding run on this thread. No view is touched here; the
            // finished list goes to MyHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Table_ProductDao table_productDao = DBManager.getInstance(getApplicationContext()).getProductDao();
                    Table_ElementDao table_elementDao = DBManager.getInstance(getApplicationContext()).getElementDao();

                    List<Table_Element> table_elements = table_elementDao.queryBuilder().where(
                            Table_ElementDao.Properties.Case_id.eq(table_case.getId())
                    ).list();
                    ArrayList<Block> blockList = new ArrayList<>(table_elements.size());

                    for (Table_Element table_element : table_elements) {

                        Block block = new Block(table_element.getType());
                        block.setProduct_id(table_element.getProduct_id());
                        block.setImg_path(table_element.getImg_path());

                        block.setId(table_element.getIncase_id());
                        block.setX(table_element.getX());
                        block.setY(table_element.getY());
                        block.setWidth(table_element.getWidth());
                        block.setHeight(table_element.getHeight());

                        // Rule arrays are stored as strings joined by "&", as saveElements writes
                        // them. "120&-1&80" becomes {120, -1, 80}, and rules "1&0" become {true,
                        // false}. Any part that is not an integer makes Integer.valueOf throw.
                        String[] rawRuleWidth = table_element.getRuleWidth().split("&");
                        int[] ruleWidth = new int[rawRuleWidth.length];
                        for (int i = 0; i < rawRuleWidth.length; i++) {
                            ruleWidth[i] = Integer.valueOf(rawRuleWidth[i]);
                        }

                        block.setRuleWidth(ruleWidth);

                        String[] rawRuleHeight = table_element.getRuleHeight().split("&");
                        int[] ruleHeight = new int[rawRuleHeight.length];
                        for (int i = 0; i < rawRuleHeight.length; i++) {
                            ruleHeight[i] = Integer.valueOf(rawRuleHeight[i]);
                        }
                        block.setRuleHeight(ruleHeight);

                        String[] rawRules = table_element.getRules().split("&");
                        boolean[] rules = new boolean[rawRules.length];
                        for (int i = 0; i < rawRules.length; i++) {
                            rules[i] = rawRules[i].equals("1");
                        }
                        block.setRules(rules);

                        // The product name is chosen by language code: "tw", "en" and "jp" are
                        // matched, and any other code leaves the title unset. When no product row
                        // exists, both title and label stay unset.
                        Table_Product table_product = table_productDao.load(block.getProduct_id());
                        if (table_product != null) {
                            switch (lang) {
                                case "tw":
                                    block.setTitle(table_product.getTw_name());
                                    break;
                                case "en":
                                    block.setTitle(table_product.getEn_name());
                                    break;
                                case "jp":
                                    block.setTitle(table_product.getJp_name());
                                    break;
                            }

                            block.setLabel(table_product.getLabel());
                        }


                        // Neighbours come back as in-case ids first. saveElements writes -1 for an
                        // absent neighbour, and the next loop turns the ids into references.
                        block.setLeftBlock_id(table_element.getLeftBlock_id());
                        block.setRightBlock_id(table_element.getRightBlock_id());
                        block.setTopBlock_id(table_element.getTopBlock_id());
                        block.setDownBlock_id(table_element.getDownBlock_id());
                        block.setDesktopBlock_id(table_element.getDesktop_id());

                        blockList.add(block);
                    }


                    // Every pair is compared, so the cost grows with the square of the block
                    // count. Because of the else-if chain, one block2 can fill only one role for a
                    // given block, checked in the order left, top, right, down, desktop; a role
                    // whose id matches no block stays null.
                    for (Block block : blockList) {
                        for (Block block2 : blockList) {
                            if (block2.getId() == block.getLeftBlock_id()) {
                                block.setLeftBlock(block2);
                            } else if (block2.getId() == block.getTopBlock_id()) {
                                block.setTopBlock(block2);
                            } else if (block2.getId() == block.getRightBlock_id()) {
                                block.setRightBlock(block2);
                            } else if (block2.getId() == block.getDownBlock_id()) {
                                block.setDownBlock(block2);
                            } else if (block2.getId() == block.getDesktopBlock_id()) {
                                block.setDesktopBlock(block2);
                            }
                        }
                    }

                    // The list travels in the message bundle as a Serializable, and MyHandler
                    // reads it back under the same key.
                    Message message = handler.obtainMessage(Message_What_LoadedCase);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("BlockList", blockList);
                    message.setData(bundle);
                    message.sendToTarget();
                }
            }).start();
        }else {
            // New case: shows the create hint and a category dialog that cannot be cancelled;
            // OnCategorySelect then creates the first slot. Any fragment already tagged "dialog"
            // is removed in the same transaction, so only one such dialog shows.
            createMessage.setVisibility(View.VISIBLE);
            OptCategoryPage optCategoryPage = new OptCategoryPage();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            final Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog");
            if (fragment != null) {
                fragmentTransaction.remove(fragment);
            }
            Bundle bundle = new Bundle();
            bundle.putString("lang",lang);
            optCategoryPage.setArguments(bundle);
            optCategoryPage.setCancelable(false);
            optCategoryPage.setOnCategorySelectListener(this);
            optCategoryPage.show(fragmentTransaction, "dialog");
        }



        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fab = findViewById(R.id.fab);
        // Outside delete mode the fab saves without leaving and marks invalid spots through check.
        // In delete mode it removes every marked block, leaves delete mode, recounts the totals,
        // and reopens the category dialog when only one block is left.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (deleteSet == null) { // 完成 或 原本就沒在刪除 皆導向至此更改用fab按鈕
                    save(false);
                    check();
                }else {
                    for(Block deleteBlock : deleteSet){
                        ImageView deleteImage = elementsMap.get(deleteBlock);
                        if(deleteImage != null) {
                            // The tint is cleared first because blockDelete hands this same
                            // ImageView to the slot that replaces the block; without this the slot
                            // would keep the delete tint.
                            deleteImage.getDrawable().clearColorFilter();
                        }
                        blockDelete(deleteBlock);
                    }

                    // Running the delete button's handler while deleteSet is still set takes its
                    // exit branch: it hides the message, nulls deleteSet and animates the fab
                    // back. The button view is passed so that branch disables and re-enables the
                    // right button.
                    onDeleteClick.onClick(findViewById(R.id.Show_imbtn_delete));

                    countSize();
                    // With one block left, the layout is back in its starting state, so a category
                    // is asked for again.
                    if(elementsMap.keySet().size() == 1) {
                        OptCategoryPage optCategoryPage = new OptCategoryPage();
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (fragment != null) {
                            fragmentTransaction.remove(fragment);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("lang",lang);
                        optCategoryPage.setArguments(bundle);
                        optCategoryPage.setCancelable(false);
                        optCategoryPage.setOnCategorySelectListener(SonicShowActivity.this);
                        optCategoryPage.show(fragmentTransaction, "dialog");
                    }
                }

            }
        });

        findViewById(R.id.Show_imbtn_back).setOnClickListener(onBackClick);
        findViewById(R.id.Show_imbtn_takepic).setOnClickListener(onTakePicClick);
        findViewById(R.id.Show_imbtn_info).setOnClickListener(onInfoClick);
        findViewById(R.id.Show_imbtn_delete).setOnClickListener(onDeleteClick);

        mode_switch = findViewById(R.id.Show_switch);
        mode_switch.setOnCheckedChangeListener(onModeChange);

    }

    /**
     * Dismissing the dialog here keeps one shown by loading or saving from outliving the
     * activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * When content has been placed, the case is saved and MyHandler finishes the screen after the
     * save; otherwise the screen closes at once. The exit animation depends on
     * StaticMethodPack.isPad, matching the finish in MyHandler.
     */
    @Override
    public void onBackPressed() {
        if(elementsMap.keySet().size() > 1) {
            save(true);
        }else {
            finish();
            if(StaticMethodPack.isPad(this.getApplicationContext())) {
                overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
            }else {
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }
    }

    /**
     * Starts from the leftmost element that is neither a placeholder, a top cabinet nor a worktop
     * and walks rightwards. With none present, both totals show 0.
     */
    private void  countSize(){
        Block firstBlock = null;
        Set<Block> set = elementsMap.keySet();

        for(Block block : set){
            if(block.getType() != Block.BLOCK_Type_Add && block.getType() != Block.BLOCK_Type_Up && block.getType() != Block.BLOCK_Type_Desktop){
                if(firstBlock == null || block.getX() < firstBlock.getX()){
                    firstBlock = block;
                }
            }
        }

        if(firstBlock != null){
            traceBlock(firstBlock,0,0);
        }else{
            String tw = getString(R.string.Text_TotalWidth) + " : 0";
            totalWidth.setText(tw);

            String th = getString(R.string.Text_TotalHeight) + " : 0";
            totalHeight.setText(th);
        }
    }

    /**
     * Adds each block's width and keeps the tallest height while recursing to the right, then
     * writes both labels at the end of the chain. A column whose lower and upper parts are both
     * placed counts as their heights plus desktopHeight. The recursion goes one level deeper per
     * column in the chain.
     */
    private void traceBlock(Block block,int width,int height) {

        // Example: a down cabinet 60 wide and 80 high, a backplane of 60 above it and a desktop of
        // 4 give width 60 and height 144. A system unit 50 wide and 200 high to its right then
        // gives width 110 and height 200.
        width += block.getWidth();

        if(block.getHeight() >  height){
            height =  block.getHeight();
        }

        // Slots end the walk, both here and after the column hop below.
        Block nextBlock = block.getRightBlock();
        if(nextBlock != null && nextBlock.getType() == Block.BLOCK_Type_Add){
            nextBlock = null;
        }

        if(block.getType() == Block.BLOCK_Type_Down || block.getType() == Block.BLOCK_Type_MovableDown){
            if(block.getTopBlock() != null && block.getTopBlock().getType() != Block.BLOCK_Type_Add){
                int columnHeight = block.getHeight() + block.getTopBlock().getHeight() + desktopHeight;
                height = (columnHeight  > height) ? columnHeight : height;
            }

            // A column may be linked sideways on only one of its levels. When the down part has no
            // right neighbour, the walk goes on from the right neighbour of the part above; for a
            // back part, from the part below.
            if(nextBlock == null && block.getTopBlock() != null){
                nextBlock = block.getTopBlock().getRightBlock();
            }
        }else if(block.getType() == Block.BLOCK_Type_Back){
            if(block.getDownBlock() != null && block.getDownBlock().getType() != Block.BLOCK_Type_Add) {
                int columnHeight = block.getHeight() + block.getDownBlock().getHeight() + desktopHeight;
                height = (columnHeight  > height) ? columnHeight : height;
            }

            if(nextBlock == null && block.getDownBlock() != null){
                nextBlock = block.getDownBlock().getRightBlock();
            }
        }

        if(nextBlock != null && nextBlock.getType() == Block.BLOCK_Type_Add){
            nextBlock = null;
        }


        if(nextBlock != null){
            traceBlock(nextBlock,width,height);
        }else{
            String tw = getString(R.string.Text_TotalWidth) + " : " + width;
            totalWidth.setText(tw);

            String th = getString(R.string.Text_TotalHeight) + " : " + height;
            totalHeight.setText(th);
        }
    }

    /**
     * Returns false and tints the offending views when the layout is not valid; views that pass
     * are left untouched. A lone slot fails. A movable down cabinet, or a lower slot that has a
     * block above and none below, needs a down cabinet as both its left and right neighbour.
     * mutate keeps each tint from spreading to other views that share the drawable.
     */
    private boolean check(){
        boolean isValid = true;
        Set<Block> set = elementsMap.keySet();
        for(Block block : set){
            if(set.size() == 1 && block.getType() == Block.BLOCK_Type_Add){
                isValid = false;
                elementsMap.get(block).getDrawable().mutate().setColorFilter(Color.parseColor("#FFF44336"), PorterDuff.Mode.MULTIPLY);
                break;
            }

            if(block.getType() == Block.BLOCK_Type_MovableDown || (block.getType() == Block.BLOCK_Type_Add && block.getTopBlock() != null && block.getDownBlock() == null)){
                // An absent side link is looked up through the block above. If that neighbour is a
                // back part, its lower part is the one compared.
                Block leftBlock = block.getLeftBlock();
                if(leftBlock == null && block.getTopBlock() != null) {
                    leftBlock = block.getTopBlock().getLeftBlock();
                    if(leftBlock.getType() == Block.BLOCK_Type_Back){
                        leftBlock = leftBlock.getDownBlock();
                    }
                }

                Block rightBlock = block.getRightBlock();
                if(rightBlock == null && block.getTopBlock() != null) {
                    rightBlock = block.getTopBlock().getRightBlock();
                    if(rightBlock.getType() == Block.BLOCK_Type_Back){
                        rightBlock = rightBlock.getDownBlock();
                    }
                }



                if(leftBlock.getType() != Block.BLOCK_Type_Down || rightBlock.getType() != Block.BLOCK_Type_Down){
                    isValid = false;
                    elementsMap.get(block).getDrawable().mutate().setColorFilter(Color.parseColor("#FFF44336"), PorterDuff.Mode.MULTIPLY);
                }
            }
        }
        return isValid;
    }

    /**
     * Writes the case row on the main thread and takes a snapshot of the canvas, then writes files
     * and elements on a worker thread. MyHandler finishes or shares once the worker reports back,
     * and needFinish chooses between the two.
     */
    private void save(boolean needFinish){

        // Checking the switch fires onModeChange, which hides every slot so the snapshot shows
        // only placed elements. It is unchecked again after the snapshot, which shows the slots
        // once more.
        mode_switch.setChecked(true);

        Table_CaseDao table_caseDao = DBManager.getInstance(this.getApplicationContext()).getCaseDao();
        long case_id = 0L;

        // First save of a new case: the name is a constant prefix plus the number after the
        // highest existing id, or 1 when the table is empty. With ids 1 to 7 stored, the name ends
        // in 8. insert returns the new row id.
        if(table_case == null) {
            table_case = new Table_Case();
            List<Table_Case> table_cases = table_caseDao.queryBuilder().orderDesc(
                    Table_CaseDao.Properties.Id
            ).list();
            if(table_cases.size() == 0){
                table_case.setName("專案#1");
            }else{
                Long next_id = table_cases.get(0).getId() + 1;
                table_case.setName("專案#" + next_id);
            }

            case_id = table_caseDao.insert(table_case);
        }else{
            case_id = table_case.getId();
        }

        // The row is updated with the category and the current scale and line values, so a reload
        // restores the view as it is now, zoom included.
        table_case.setCategory_id(category_id);

        table_case.setRealMaxHeight(realMaxHeight);
        table_case.setHeightScaleRate(heightScaleRate);
        table_case.setMaxHeight(maxHeight);
        table_case.setDownCabinetRuleHeight(downCabinetRuleHeight);
        table_case.setTopLine(topLine);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, hence +1. Month and day are zero-padded, so the case list's
        // order by this text is by date.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        table_case.setUpdate_at(String.format(Locale.US, "%d-%02d-%02d", year, month, day));

        table_caseDao.update(table_case);

        Table_CaseInfoDao table_caseInfoDao = DBManager.getInstance(this.getApplicationContext()).getCaseInfoDao();
        // The info row uses the case id as its key and is created only once, with the case name as
        // the project name.
        Table_CaseInfo info = table_caseInfoDao.load(table_case.getId());
        if(info == null){
            info = new Table_CaseInfo();
            info.setCase_id(table_case.getId());
            info.setProject_name(table_case.getName());

            table_caseInfoDao.insert(info);
        }

        // The total labels are hidden only for the snapshot so they do not appear in the
        // thumbnail.
        totalHeight.setVisibility(View.GONE);
        totalWidth.setVisibility(View.GONE);

        contentLayout.setDrawingCacheEnabled(true);
        final Bitmap bitmap = Bitmap.createBitmap(contentLayout.getDrawingCache());
        contentLayout.setDrawingCacheEnabled(false);

        totalHeight.setVisibility(View.VISIBLE);
        totalWidth.setVisibility(View.VISIBLE);

        mode_switch.setChecked(false);

        // Saving dialog; MyHandler dismisses it on Message_What_SaveProject.
        progressDialog = new ProgressDialog(SonicShowActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.Message_Saving));
        progressDialog.show();

        // Copied into a final local so the worker thread can use it.
        final long id = case_id;
        new Thread(new Runnable() {
            @Override
            public void run() {

                String uri = null;
                // The stored thumbnail is reused only when nothing moved or changed, a thumbnail
                // file exists and no new background is waiting; otherwise the snapshot is written
                // again. On the sharing path, a null uri from a failed write makes MyHandler show
                // the share error.
                if(!isLayoutChanged && table_case.getThumbnail_path() != null && backgroundBitmap == null){
                    File thumbnail = new File(table_case.getThumbnail_path());
                    Uri thumbnailUri = FileProvider.getUriForFile(getApplicationContext(),getPackageName() + ".fileprovider",thumbnail);
                    uri = thumbnailUri.toString();
                }else {
                    uri = saveThumbnailAndBackground(bitmap, id);
                }
                if(isLayoutChanged) {
                    saveElements(id);
                }

                Message message = handler.obtainMessage(Message_What_SaveProject);
                Bundle bundle = new Bundle();
                // needFinish is sent every time; the thumbnail URI and the name are added only for
                // the sharing path.
                bundle.putBoolean("needFinish",needFinish);

                if(!needFinish){
                    bundle.putString("ThumbnailUri", uri);
                    bundle.putString("Name",table_case.getName());
                }

                message.setData(bundle);
                message.sendToTarget();
            }
        }).start();

    }

    /**
     * Turns a placed element back into a slot in place, reusing its view, and tidies the slots
     * around it so none is left hanging. It first prunes neighbouring slots, then builds the
     * replacement and moves the element's links onto it. Last, it drops the replacement if it ends
     * up with no placed neighbour while other blocks remain.
     */
    private void blockDelete(Block block){
        isLayoutChanged = true;

        // The deleted block must not stay selected, because OnElementSelected would replace it.
        if(selectedBlock == block){
            selectedBlock = null;
        }

        // Desktops skip the pruning; their neighbours are handled when the desktop itself is
        // replaced below.
        if(block.getType() != Block.BLOCK_Type_Desktop) {

            // A left slot whose only placed neighbour is this block would be left hanging. If the
            // column keeps its other level (a down cabinet under a back part, or the reverse), the
            // slot is re-linked to that remaining part; otherwise its view and links are removed.
            if (block.getLeftBlock() != null && block.getLeftBlock().getType() == Block.BLOCK_Type_Add) {
                Block leftBlock = block.getLeftBlock();
                if ((leftBlock.getTopBlock() == null || leftBlock.getTopBlock().getType() == Block.BLOCK_Type_Add)
                        && (leftBlock.getDownBlock() == null || leftBlock.getDownBlock().getType() == Block.BLOCK_Type_Add)
                        && (leftBlock.getLeftBlock() == null || leftBlock.getLeftBlock().getType() == Block.BLOCK_Type_Add)
                        ) {
                    if (block.getType() == Block.BLOCK_Type_Down && block.getTopBlock().getType() == Block.BLOCK_Type_Back) { //衣櫃僅有上下方框 -> 將上方框設為下方框的左方框

                        leftBlock.setRightBlock(block.getTopBlock());
                        block.getTopBlock().setLeftBlock(leftBlock);
                    } else if (block.getType() == Block.BLOCK_Type_Back && block.getDownBlock().getType() == Block.BLOCK_Type_Down) { //下方框僅有上下方框 -> 將下方框設為上方框的左方框
                        leftBlock.setRightBlock(block.getDownBlock());
                        block.getDownBlock().setLeftBlock(leftBlock);
                    } else {
                        ImageView image = elementsMap.get(leftBlock);
                        contentLayout.removeView(image);
                        elementsMap.remove(leftBlock);

                        block.setLeftBlock(null);
                        leftBlock.setRightBlock(null);
                    }
                }
            }

            // Same rule for a right slot, checking its top, down and right links.
            if (block.getRightBlock() != null && block.getRightBlock().getType() == Block.BLOCK_Type_Add) {
                Block rightBlock = block.getRightBlock();
                if ((rightBlock.getTopBlock() == null || rightBlock.getTopBlock().getType() == Block.BLOCK_Type_Add)
                        && (rightBlock.getDownBlock() == null || rightBlock.getDownBlock().getType() == Block.BLOCK_Type_Add)
                        && (rightBlock.getRightBlock() == null || rightBlock.getRightBlock().getType() == Block.BLOCK_Type_Add)
                        ) {
                    if (block.getType() == Block.BLOCK_Type_Down && block.getTopBlock().getType() == Block.BLOCK_Type_Back) { //衣櫃僅有上下方框 -> 將上方框設為下方框的右方框

                        rightBlock.setLeftBlock(block.getTopBlock());
                        block.getTopBlock().setRightBlock(rightBlock);
                    } else if (block.getType() == Block.BLOCK_Type_Back && block.getDownBlock().getType() == Block.BLOCK_Type_Down) { //下方框僅有上下方框 -> 將下方框設為上方框的右方框
                        rightBlock.setLeftBlock(block.getDownBlock());
                        block.getDownBlock().setRightBlock(rightBlock);
                    } else {
                        ImageView image = elementsMap.get(rightBlock);
                        contentLayout.removeView(image);
                        elementsMap.remove(rightBlock);

                        block.setRightBlock(null);
                        rightBlock.setLeftBlock(null);
                    }
                }
            }

            // A slot above a down cabinet may carry the column's side links. These move onto the
            // cabinet when it has none on that side, so the row stays connected once the slot
            // goes; the slot is then removed if nothing placed touches it.
            if (block.getTopBlock() != null && block.getTopBlock().getType() == Block.BLOCK_Type_Add) {
                Block topBlock = block.getTopBlock();

                if (block.getType() == Block.BLOCK_Type_Down || block.getType() == Block.BLOCK_Type_MovableDown) {
                    if (block.getLeftBlock() == null && topBlock.getLeftBlock() != null && topBlock.getLeftBlock().getType() != Block.BLOCK_Type_Add) {
                        block.setLeftBlock(topBlock.getLeftBlock());
                        topBlock.getLeftBlock().setRightBlock(block);
                        topBlock.setLeftBlock(null);
                    }

                    if (block.getRightBlock() == null && topBlock.getRightBlock() != null && topBlock.getRightBlock().getType() != Block.BLOCK_Type_Add) {
                        block.setRightBlock(topBlock.getRightBlock());
                        topBlock.getRightBlock().setLeftBlock(block);
                        topBlock.setRightBlock(null);
                    }
                }

                if ((topBlock.getTopBlock() == null || topBlock.getTopBlock().getType() == Block.BLOCK_Type_Add)
                        && (topBlock.getLeftBlock() == null || topBlock.getLeftBlock().getType() == Block.BLOCK_Type_Add)
                        && (topBlock.getRightBlock() == null || topBlock.getRightBlock().getType() == Block.BLOCK_Type_Add)
                        ) {
                    ImageView image = elementsMap.get(topBlock);
                    contentLayout.removeView(image);
                    elementsMap.remove(topBlock);

                    block.setTopBlock(null);
                    topBlock.setDownBlock(null);
                }
            }

            // Mirror of the top case, for a back part with a slot below it.
            if (block.getDownBlock() != null && block.getDownBlock().getType() == Block.BLOCK_Type_Add) {
                Block downBlock = block.getDownBlock();

                if (block.getType() == Block.BLOCK_Type_Back) {
                    if (block.getLeftBlock() == null && downBlock.getLeftBlock() != null && downBlock.getLeftBlock().getType() != Block.BLOCK_Type_Add) {
                        block.setLeftBlock(downBlock.getLeftBlock());
                        downBlock.getLeftBlock().setRightBlock(block);
                        downBlock.setLeftBlock(null);
                    }

                    if (block.getRightBlock() == null && downBlock.getRightBlock() != null && downBlock.getRightBlock().getType() != Block.BLOCK_Type_Add) {
                        block.setRightBlock(downBlock.getRightBlock());
                        downBlock.getRightBlock().setLeftBlock(block);
                        downBlock.setRightBlock(null);
                    }
                }

                if ((downBlock.getDownBlock() == null || downBlock.getDownBlock().getType() == Block.BLOCK_Type_Add)
                        && (downBlock.getLeftBlock() == null || downBlock.getLeftBlock().getType() == Block.BLOCK_Type_Add)
                        && (downBlock.getRightBlock() == null || downBlock.getRightBlock().getType() == Block.BLOCK_Type_Add)
                        ) {
                    ImageView image = elementsMap.get(downBlock);
                    contentLayout.removeView(image);
                    elementsMap.remove(downBlock);

                    block.setDownBlock(null);
                    downBlock.setTopBlock(null);
                }
            }
        }

        Block resultBlock = null;
        // Removing a back part also removes the element above it, which rests on it.
        if(block.getType() == Block.BLOCK_Type_Back){
            if(block.getTopBlock() != null){ //若有上方框->移除上方框
                ImageView image = elementsMap.get(block.getTopBlock());
                elementsMap.remove(block.getTopBlock());
                contentLayout.removeView(image);

                block.getTopBlock().setDownBlock(null);
                block.setTopBlock(null);
            }

            // The back part's view becomes a slot at the same place and size.
            resultBlock = createAddBlockByBlock(block);

            // With nothing below, the slot becomes a full-column slot, maxHeight tall, that offers
            // wardrobe, system, down cabinet and movable cabinet, and its desktop is removed with
            // it.
            if(block.getDownBlock() == null){
                //若無衣櫃也無下方框
                Log.e("下方無東西","下方無東西");
                ImageView backImage = elementsMap.get(resultBlock);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backImage.getLayoutParams();
                layoutParams.height = (int)((double) maxHeight * heightScaleRate);
                backImage.setLayoutParams(layoutParams);

                resultBlock.setHeight(maxHeight);
                resultBlock.enableWardrobe();
                resultBlock.enableSystem();
                resultBlock.enableDownCabinet();
                resultBlock.enableMovableCabinet();

                //若有桌面 則移除
                if(block.getDesktopBlock() != null){
                    ImageView desktopImage = elementsMap.get(block.getDesktopBlock());
                    contentLayout.removeView(desktopImage);
                    elementsMap.remove(block.getDesktopBlock());

                    block.getDesktopBlock().setTopBlock(null);
                    block.setDesktopBlock(null);
                }

            }else{
                //若有下方框

                resultBlock.setDownBlock(block.getDownBlock());
                // With a part below, the slot sits above that part and becomes its top link.
                block.getDownBlock().setTopBlock(resultBlock);

                block.setDownBlock(null);
            }

            // Width is left free, with all seven rule widths set to -1, when either side has no
            // limiting neighbour; if this level has none, the part below is checked.
            Block limitLeftBlock = block.getLeftBlock();
            if(limitLeftBlock == null){ //如果沒左方框 且有下方框 設置下方框的左方框為自己的左方框
                if(resultBlock.getDownBlock() != null){
                    limitLeftBlock = resultBlock.getDownBlock().getLeftBlock();
                }
            }

            Block limitRightBlock = block.getRightBlock();
            if(limitRightBlock == null){ //如果沒右方框 且有下方框 設置下方框的右方框為自己的右方框
                if(resultBlock.getDownBlock() != null){
                    limitRightBlock = resultBlock.getDownBlock().getRightBlock();
                }
            }

            if(limitLeftBlock == null || limitRightBlock == null){ //沒左右限制寬度 則可自由變動寬度
                int[] newRuleWidth = new int[7];
                Arrays.fill(newRuleWidth,-1);

                resultBlock.setRuleWidth(newRuleWidth);
            }

            // The slot takes over the element's left, right and desktop links, and each neighbour
            // is pointed back at it, so the element holds no references afterwards.
            resultBlock.setLeftBlock(block.getLeftBlock());
            resultBlock.setRightBlock(block.getRightBlock());

            resultBlock.setDesktopBlock(block.getDesktopBlock());


            if(block.getLeftBlock() != null){
                block.getLeftBlock().setRightBlock(resultBlock);
                block.setLeftBlock(null);
            }
            if(block.getRightBlock() != null){
                block.getRightBlock().setLeftBlock(resultBlock);
                block.setRightBlock(null);
            }
            if(block.getDesktopBlock() != null){
                block.getDesktopBlock().setTopBlock(resultBlock);
                block.setDesktopBlock(null);
            }
        }else if(block.getType() == Block.BLOCK_Type_Down || block.getType() == Block.BLOCK_Type_MovableDown){
            if(block.getTopBlock() == null){
                //若無書桌也無衣櫃

                resultBlock = createAddBlockByBlock(block);
                ImageView downImage = elementsMap.get(resultBlock);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)downImage.getLayoutParams();
                // A down cabinet with nothing above becomes a full-column slot, raised by the
                // added pixel height so its bottom stays put. With maxHeight 200 and rate 1.92 the
                // slot is 384 px, so a 154 px view at top 500 moves to 500 - (384 - 154) = 270.
                layoutParams.topMargin = layoutParams.topMargin - ((int)((double) maxHeight * heightScaleRate) - layoutParams.height);
                layoutParams.height = (int)((double) maxHeight * heightScaleRate);
                downImage.setLayoutParams(layoutParams);

                resultBlock.setY(layoutParams.topMargin);
                resultBlock.setHeight(maxHeight );
                resultBlock.enableWardrobe();
                resultBlock.enableSystem();
                resultBlock.enableBackplane();
                resultBlock.enableMovableCabinet();

                //若有桌面 則移除
                if(block.getDesktopBlock() != null){
                    ImageView desktopImage = elementsMap.get(block.getDesktopBlock());
                    contentLayout.removeView(desktopImage);
                    elementsMap.remove(block.getDesktopBlock());



                    block.getDesktopBlock().setDownBlock(null);
                    block.setDesktopBlock(null);
                }
            }else{
                //若有書桌 or 衣櫃
                resultBlock = createAddBlockByBlock(block);
                // With something above, the slot stays under it as its down link.
                resultBlock.setTopBlock(block.getTopBlock());
                block.getTopBlock().setDownBlock(resultBlock);

                block.setTopBlock(null);
            }


            // Same free-width rule as for back parts, looked up through the part above.
            Block limitLeftBlock = block.getLeftBlock();
            if(limitLeftBlock == null){ //如果沒左方框 且有上方框 設置上方框的左方框為自己的左方框
                if(resultBlock.getTopBlock() != null){
                    limitLeftBlock = resultBlock.getTopBlock().getLeftBlock();
                }
            }

            Block limitRightBlock = block.getRightBlock();
            if(limitRightBlock == null){ //如果沒右方框 且有上方框 設置上方框的右方框為自己的右方框
                if(resultBlock.getTopBlock() != null){
                    limitRightBlock = resultBlock.getTopBlock().getRightBlock();
                }
            }

            if(limitLeftBlock == null || limitRightBlock == null){ //沒左右限制寬度 則可自由變動寬度
                int[] newRuleWidth = new int[7];
                Arrays.fill(newRuleWidth,-1);

                resultBlock.setRuleWidth(newRuleWidth);
            }

            resultBlock.setLeftBlock(block.getLeftBlock());
            resultBlock.setRightBlock(block.getRightBlock());

            resultBlock.setDesktopBlock(block.getDesktopBlock());


            if(block.getLeftBlock() != null){
                block.getLeftBlock().setRightBlock(resultBlock);
                block.setLeftBlock(null);
            }
            if(block.getRightBlock() != null){
                block.getRightBlock().setLeftBlock(resultBlock);
                block.setRightBlock(null);
            }
            if(block.getDesktopBlock() != null){
                block.getDesktopBlock().setDownBlock(resultBlock);
                block.setDesktopBlock(null);
            }
        }else if(block.getType() == Block.BLOCK_Type_Desktop){
            // A desktop slot is a third as tall as the part above and sits at the higher of two
            // lines, each 1.25 part heights up from the column base. With maxHeight 200, rate
            // 1.92, an upper part of 60 and a lower part of 80: (200 - 75) × 1.92 = 240 and (200 -
            // 100) × 1.92 = 192, so topMargin is topLine + 192. Both top and down links are
            // expected to be set.
            resultBlock = createAddBlockByBlock(block);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) elementsMap.get(resultBlock).getLayoutParams();
            layoutParams.height = (int)((double)(block.getTopBlock().getHeight() / 3) * heightScaleRate);
            int temp_y1 = (int)(((double) maxHeight - (double) block.getTopBlock().getHeight() * 1.25) * heightScaleRate);
            int temp_y2 = (int)(((double) maxHeight - (double) block.getDownBlock().getHeight() * 1.25) * heightScaleRate);
            layoutParams.topMargin = topLine + Math.min(temp_y1, temp_y2);

            resultBlock.setHeight(block.getTopBlock().getHeight() / 3);
            resultBlock.setY(layoutParams.topMargin);

            resultBlock.setDownBlock(block.getDownBlock());
            resultBlock.setTopBlock(block.getTopBlock());

            if(block.getDownBlock() != null){
                block.getDownBlock().setDesktopBlock(resultBlock);
                block.setDownBlock(null);
            }
            if(block.getTopBlock() != null){
                block.getTopBlock().setDesktopBlock(resultBlock);
                block.setTopBlock(null);
            }
        }else{
            // Other types, such as top cabinets and side and system units, keep their left, right
            // and down links on the slot. Width stays limited for top cabinets and whenever both
            // sides have neighbours.
            resultBlock = createAddBlockByBlock(block);

            resultBlock.setLeftBlock(block.getLeftBlock());
            resultBlock.setRightBlock(block.getRightBlock());
            resultBlock.setDownBlock(block.getDownBlock());


            if(block.getType() != Block.BLOCK_Type_Up && (block.getLeftBlock() == null || block.getRightBlock() == null)){ //沒左右限制寬度 則可自由變動寬度
                int[] newRuleWidth = new int[7];
                Arrays.fill(newRuleWidth,-1);

                resultBlock.setRuleWidth(newRuleWidth);
            }


            if(block.getLeftBlock() != null){
                block.getLeftBlock().setRightBlock(resultBlock);
                block.setLeftBlock(null);
            }
            if(block.getRightBlock() != null){
                block.getRightBlock().setLeftBlock(resultBlock);
                block.setRightBlock(null);
            }
            if(block.getDownBlock() != null){
                block.getDownBlock().setTopBlock(resultBlock);
                block.setDownBlock(null);
            }
        }

        // A slot with no placed neighbour on any side is dropped while other blocks remain: its
        // view is removed and every link is cleared on both ends.
        if((resultBlock.getTopBlock() == null || resultBlock.getTopBlock().getType() == Block.BLOCK_Type_Add)
                && (resultBlock.getLeftBlock() == null || resultBlock.getLeftBlock().getType() == Block.BLOCK_Type_Add)
                && (resultBlock.getRightBlock() == null || resultBlock.getRightBlock().getType() == Block.BLOCK_Type_Add)
                && (resultBlock.getDownBlock() == null || resultBlock.getDownBlock().getType() == Block.BLOCK_Type_Add)
                && elementsMap.keySet().size() > 1
                ){

            ImageView orphanImage = elementsMap.get(resultBlock);
            elementsMap.remove(resultBlock);
            contentLayout.removeView(orphanImage);

            if(resultBlock.getTopBlock() != null){
                resultBlock.getTopBlock().setDownBlock(null);
                resultBlock.setTopBlock(null);
            }

            if(resultBlock.getLeftBlock() != null){
                resultBlock.getLeftBlock().setRightBlock(null);
                resultBlock.setLeftBlock(null);
            }

            if(resultBlock.getRightBlock() != null){
                resultBlock.getRightBlock().setLeftBlock(null);
                resultBlock.setRightBlock(null);
            }

            if(resultBlock.getDownBlock() != null){
                resultBlock.getDownBlock().setTopBlock(null);
                resultBlock.setDownBlock(null);
            }
        }

        // Back to a single block: the create hint returns and the remaining slot is made square in
        // model units, using its width as its height.
        if(elementsMap.keySet().size() == 1){
            createMessage.setVisibility(View.VISIBLE);
            if(elementsMap.containsKey(resultBlock)){
                resultBlock.setHeight(resultBlock.getWidth());
                ImageView image = elementsMap.get(resultBlock);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();

                layoutParams.height = (int)((double)resultBlock.getHeight() * heightScaleRate);
            }
        }

    }

    /**
     * Keeps the element's ImageView and swaps its block: the map entry is rekeyed, the drawable
     * becomes the grid image, and the tag becomes the new block. Position, size and rule arrays
     * come from the element, so the empty slot keeps the same limits. Links are left for the
     * caller to move.
     */
    private Block createAddBlockByBlock(Block block){
        ImageView addImage = elementsMap.get(block);

        elementsMap.remove(block);

        // Pixel height is the model height × heightScaleRate, and pixel width is that height × the
        // element's height-to-width rate.
        RelativeLayout.LayoutParams addParams = new RelativeLayout.LayoutParams((int)((double) block.getHeight() * heightScaleRate * block.getHeightToWidthRate()), (int)((double) block.getHeight() * heightScaleRate));
        addParams.leftMargin = block.getX();
        addParams.topMargin = block.getY();

        addImage.setLayoutParams(addParams);

        Block resultBlock = new Block(Block.BLOCK_Type_Add);
        resultBlock.setWidth(block.getWidth());
        resultBlock.setHeight(block.getHeight());

        resultBlock.setX(block.getX());
        resultBlock.setY(block.getY());

        resultBlock.setRules(block.getRules());
        resultBlock.setRuleWidth(block.getRuleWidth());
        resultBlock.setRuleHeight(block.getRuleHeight());

        addImage.setTag(resultBlock);

        addImage.setImageResource(R.drawable.add_grid);

        elementsMap.put(resultBlock,addImage);

        return resultBlock;
    }

    /**
     * Runs on save's worker thread. It writes a scaled PNG of the snapshot and, when a new
     * background is held, the background PNG, both in an attachments folder under the app's files
     * directory, and records their paths on the case row. It returns a FileProvider URI for the
     * thumbnail, or null when the folder cannot be made or the write fails.
     */
    private String saveThumbnailAndBackground(Bitmap bitmap,long case_id){

        Table_CaseDao table_caseDao = DBManager.getInstance(this.getApplicationContext()).getCaseDao();

        // The snapshot is resized against a fifth of the canvas height before encoding.
        Bitmap scaledBitmap = StaticMethodPack.bitmapResize(bitmap, viewHeight/5);

        ByteArrayOutputStream thumbnailOutputStream = new ByteArrayOutputStream();

        scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, thumbnailOutputStream);
        byte[] thumbnailByteArray = thumbnailOutputStream.toByteArray();
        int quality = 100;
        int subUnit = 10;
        // While the encoded thumbnail is over 200 bytes, the quality argument drops by 10 and the
        // bitmap is encoded again. Quality is clamped at 0, and the loop ends after the pass at 0,
        // so starting from 100 there are at most ten extra encodes: 90, 80 and so on down to 0.
        while(thumbnailByteArray.length > 200){
            thumbnailOutputStream.reset();
            quality -= subUnit;
            if(quality < 0){
                quality =0;
            }
            scaledBitmap.compress(Bitmap.CompressFormat.PNG,quality,thumbnailOutputStream);
            thumbnailByteArray = thumbnailOutputStream.toByteArray();
            if(quality == 0){
                break;
            }
        }

        File file = new File(this.getFilesDir(), "attachments");
        if (!file.exists()) {
            if (!file.mkdir()) {
                // This runs on save's worker thread, so the message is shown from the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), R.string.Message_Something_Error, Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            }
        }
        String uri = null;
        // The file name depends only on the case id, so each save overwrites the previous
        // thumbnail of that case.
        File thumbnailFile = new File(file,"Case_" + case_id + "_Thumbnail.png");
        try {
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(thumbnailFile));

            bufferedOutputStream.write(thumbnailByteArray, 0, thumbnailByteArray.length);
            bufferedOutputStream.flush();
            bufferedOutputStream.close();

            // The path is stored and the row updated only after the bytes are written and the
            // stream closed. An IOException leaves the old path in place and the URI null.
            table_case.setThumbnail_path(thumbnailFile.getAbsolutePath());
            table_caseDao.update(table_case);

            Uri thumbnailUri = FileProvider.getUriForFile(this.getApplicationContext(),getPackageName() + ".fileprovider",thumbnailFile);
            uri = thumbnailUri.toString();
        }catch (IOException e){
            e.printStackTrace();
        }

        // The background is written at full quality, and its path is recorded the same way.
        if(backgroundBitmap != null){
            ByteArrayOutputStream backgroundOutputStream = new ByteArrayOutputStream();

            backgroundBitmap.compress(Bitmap.CompressFormat.PNG, 100, backgroundOutputStream);
            byte[] backgroundByteArray = backgroundOutputStream.toByteArray();

            File backgroundFile = new File(file,"Case_" + case_id + "_Background.png");

            try {
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(backgroundFile));

                bufferedOutputStream.write(backgroundByteArray, 0, backgroundByteArray.length);
                bufferedOutputStream.flush();
                bufferedOutputStream.close();

                table_case.setBackground_path(backgroundFile.getAbsolutePath());
                table_caseDao.update(table_case);
            }catch (IOException e){
                e.printStackTrace();
            }
        }

        return uri;
    }

    /**
     * Replaces every element row of the case. Old rows are deleted, each block in elementsMap gets
     * a fresh in-case id 0, 1, 2 and so on in key-set order, then one row per block is inserted
     * with neighbour ids or -1. All ids are assigned before any row is built, because rows refer
     * to neighbours by these ids.
     */
    private void saveElements(Long case_id){
        Table_ElementDao table_elementDao = DBManager.getInstance(this.getApplicationContext()).getElementDao();
        List<Table_Element> table_elements = table_elementDao.queryBuilder().where(
                Table_ElementDao.Properties.Case_id.eq(case_id)
        ).list();

        for(Table_Element table_element : table_elements){
            table_elementDao.delete(table_element);
        }

        Set<Block> blockSet =elementsMap.keySet();


        int count = 0;
        for(Block block : blockSet){
            block.setId(count++);

        }


        for(Block block : blockSet){

            Table_Element table_element = new Table_Element();
            table_element.setProduct_id(block.getProduct_id());
            table_element.setImg_path(block.getImg_path());

            table_element.setIncase_id(block.getId());
            table_element.setCase_id(case_id);
            table_element.setType(block.getType());
            table_element.setX(block.getX());
            table_element.setY(block.getY());
            table_element.setWidth(block.getWidth());
            table_element.setHeight(block.getHeight());

            table_element.setHeightToWidthRate(block.getHeightToWidthRate());

            // Arrays are joined with "&" for the loader to split: {120, -1, 80} becomes
            // "120&-1&80", and booleans become "1" or "0". Element zero is read without a check,
            // so each array needs at least one entry.
            int[] ruleWidth = block.getRuleWidth();
            String rawRuleWidth = String.valueOf(ruleWidth[0]);
            for(int i = 1; i < ruleWidth.length;i++){
                rawRuleWidth += "&" + String.valueOf(ruleWidth[i]);
            }
            table_element.setRuleWidth(rawRuleWidth);

            int[] ruleHeight = block.getRuleHeight();
            String rawRuleHeight = String.valueOf(ruleHeight[0]);
            for(int i = 1; i < ruleHeight.length;i++){
                rawRuleHeight += "&" + String.valueOf(ruleHeight[i]);
            }
            table_element.setRuleHeight(rawRuleHeight);

            boolean rules[] = block.getRules();
            String rawRules = rules[0] ? "1" : "0";
            for(int i = 1;i < ruleHeight.length;i++){
                rawRules += "&" + (rules[i] ? "1" : "0");
            }
            table_element.setRules(rawRules);

            // -1 marks an absent neighbour. The loader never matches it, because ids start at 0.
            table_element.setLeftBlock_id((block.getLeftBlock() == null) ? -1 : block.getLeftBlock().getId());
            table_element.setRightBlock_id((block.getRightBlock() == null) ? -1 : block.getRightBlock().getId());
            table_element.setTopBlock_id((block.getTopBlock() == null) ? -1 : block.getTopBlock().getId());
            table_element.setDownBlock_id((block.getDownBlock() == null) ? -1 : block.getDownBlock().getId());
            table_element.setDesktop_id((block.getDesktopBlock() == null) ? -1 : block.getDesktopBlock().getId());

            table_elementDao.insert(table_element);
        }
    }

    /**
     * The switch's own state decides the mode: checked hides slots for a preview, unchecked shows
     * them for editing. save toggles the switch in code, which runs this same listener.
     */
    private CompoundButton.OnCheckedChangeListener onModeChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mode_switch.isChecked()) {
                selectPreviewMode();
            }else {
                selectEditMode();
            }
        }
    };

    private void selectEditMode(){
        Set<Block> set = elementsMap.keySet();
        for(Block block : set){
            if(block.getType() == Block.BLOCK_Type_Add) {
                ImageView image = elementsMap.get(block);
                image.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * INVISIBLE keeps the slots in the layout and in elementsMap, so the hit test in onTouch still
     * finds them.
     */
    private void selectPreviewMode(){
        Set<Block> set = elementsMap.keySet();
        for(Block block : set){
            if(block.getType() == Block.BLOCK_Type_Add) {
                ImageView image = elementsMap.get(block);
                image.setVisibility(View.INVISIBLE);
            }
        }
    }

    private View.OnClickListener onBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };


    /**
     * Shows a popup menu offering to clear the background or take one from the camera or from
     * storage.
     */
    private View.OnClickListener onTakePicClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            android.support.v7.widget.PopupMenu menu = new android.support.v7.widget.PopupMenu(SonicShowActivity.this, view);
            menu.getMenuInflater().inflate(R.menu.show_menu_takepic, menu.getMenu());
            menu.setOnMenuItemClickListener(onPicSourceClick);
            menu.show();
        }
    };

    private android.support.v7.widget.PopupMenu.OnMenuItemClickListener onPicSourceClick =new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()){
                // Clearing empties the view and recycles any held bitmap, so backgroundBitmap is
                // null again and save writes no new background.
                case R.id.Show_menu_item_ClearBackground:{
                    imageBackground.setImageDrawable(null);
                    if(backgroundBitmap != null){
                        backgroundBitmap.recycle();
                        backgroundBitmap = null;
                    }
                    // A saved case forgets its stored background when it is saved next.
                    if(table_case != null){
                        table_case.setBackground_path(null);
                    }
                    break;
                }
                case R.id.Show_menu_item_FromCamera:{
                    // The camera path needs both the camera and storage-read permissions. Without
                    // them it requests both with code 0, and onRequestPermissionsResult starts the
                    // capture once both are granted.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        startActivityForResult( intent, REQUEST_CODE_CAMERA);

                    }else {
                        ActivityCompat.requestPermissions(SonicShowActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    }


                    break;
                }
                case R.id.Show_menu_item_FromStorage:{
                    // The storage path opens a chooser for ACTION_GET_CONTENT images only if some
                    // activity can handle the intent; otherwise it shows an error toast.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        PackageManager packageManager = getPackageManager();
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                        //確定這個 Intent 可以被接受
                        if (list.size() > 0) {
                            Intent chooser = Intent.createChooser(intent, "Pick the Image");

                            startActivityForResult( chooser, REQUEST_CODE_Chooser);
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.Message_Something_Error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ActivityCompat.requestPermissions(SonicShowActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    }

                    break;
                }
            }



            // Returns true for every item, marking the click as handled.
            return true;
        }
    };

    /**
     * Both requests use code 0, so the first permission name tells them apart. CAMERA first means
     * the camera request, which goes on only if both grants came back; storage-read first means
     * the storage request. A denied request does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults.length > 0){
            if(permissions[0].equals(Manifest.permission.CAMERA)){
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED && permissions[1].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    startActivityForResult( intent, REQUEST_CODE_CAMERA);
                }
            }else if(permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                PackageManager packageManager = getPackageManager();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                //確定這個 Intent 可以被接受
                if (list.size() > 0) {
                    Intent chooser = Intent.createChooser(intent, "Pick the Image");

                    startActivityForResult( chooser, REQUEST_CODE_Chooser);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.Message_Something_Error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * A camera capture without an output URI returns a small bitmap in the "data" extra, which is
     * resized to half the canvas height and shown at once. A picked image comes as a content URI
     * and is decoded on a worker thread. Results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            Uri saveUri = data.getData();
            if (saveUri == null) {
                if (requestCode == REQUEST_CODE_CAMERA) {
                    Bundle extras = data.getExtras();
                    Bitmap bitmap = (Bitmap) extras.get("data");
                    if (bitmap != null) {
                        backgroundBitmap = StaticMethodPack.bitmapResize(bitmap, viewHeight/2);

                        imageBackground.setImageBitmap(backgroundBitmap);
                    }
                }
            }else{
                final Uri uri = saveUri;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ParcelFileDescriptor parcelFileDescriptor =
                                    getContentResolver().openFileDescriptor(uri,"r");
                            // openFileDescriptor may return null, in which case nothing changes.
                            if(parcelFileDescriptor != null){
                                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);

                                parcelFileDescriptor.close();

                                // The old background stays on screen until the handler shows the
                                // new one; the handler recycles it then, on the main thread.
                                Bitmap oldBitmap = backgroundBitmap;

                                backgroundBitmap = StaticMethodPack.bitmapResize(bitmap,viewHeight/2);
                                // The old bitmap travels in msg.obj so that MyHandler can recycle
                                // it after the swap.
                                handler.obtainMessage(Message_What_ShowBackground, oldBitmap).sendToTarget();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Case details need a saved case, because the info page is keyed by its id; before the first
     * save, a toast asks the user to save.
     */
    private View.OnClickListener onInfoClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(table_case == null){
                Toast.makeText(getApplicationContext(), getText(R.string.Message_please_save_first), Toast.LENGTH_SHORT).show();
            }else {

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                final Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog");
                if (fragment != null) {
                    fragmentTransaction.remove(fragment);
                }
                Intent intent = new Intent();
                intent.setClass(SonicShowActivity.this, InfoPageActivity.class);
                intent.putExtra("Case_id", table_case.getId());
                startActivity(intent);

            }
        }
    };

    /**
     * Toggles delete mode. Entering creates an empty deleteSet, hides the create hint and shows
     * the delete hint. Leaving clears the tints of marked blocks and nulls deleteSet without
     * deleting anything. The fab tint is animated between fab_back_blue and fab_back_red over 300
     * ms, and its icon is swapped.
     */
    private View.OnClickListener onDeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(deleteSet == null) {
                deleteMessage.setVisibility(View.VISIBLE);
                createMessage.setVisibility(View.INVISIBLE);

                deleteSet = new ArrayList<>();

                final int col_red = ContextCompat.getColor(getApplicationContext(),R.color.fab_back_red);
                final int col_Blue = ContextCompat.getColor(getApplicationContext(),R.color.fab_back_blue);

                ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),col_Blue, col_red);
                colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        fab.setBackgroundTintList(ColorStateList.valueOf((Integer)valueAnimator.getAnimatedValue()));
                    }
                });

                colorAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fab.setRippleColor(ContextCompat.getColor(getApplicationContext(),R.color.md_pink_900));
                        // The button is disabled while the animation runs and enabled again in
                        // onAnimationEnd, so the toggle cannot run again mid-animation.
                        view.setEnabled(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                colorAnimator.setDuration(300);
                colorAnimator.start();
                view.setEnabled(false);
                // The icon changes because in delete mode the fab confirms deletion instead of
                // saving.
                fab.setImageResource(R.drawable.btn_clear);
            }else{
                deleteMessage.setVisibility(View.GONE);

                for(Block block : deleteSet){
                    ImageView deleteImage = elementsMap.get(block);
                    if(deleteImage != null) {
                        deleteImage.getDrawable().clearColorFilter();
                    }
                }
                deleteSet = null;

                final int col_red = ContextCompat.getColor(getApplicationContext(),R.color.fab_back_red);
                final int col_Blue = ContextCompat.getColor(getApplicationContext(),R.color.fab_back_blue);
                ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),col_red, col_Blue);
                colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        fab.setBackgroundTintList(ColorStateList.valueOf((Integer)valueAnimator.getAnimatedValue()));
                    }
                });
                colorAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fab.setRippleColor(ContextCompat.getColor(getApplicationContext(),R.color.md_blue_700));
                        view.setEnabled(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                colorAnimator.setDuration(300);
                colorAnimator.start();
                view.setEnabled(false);
                // Back to the save icon.
                fab.setImageResource(R.drawable.btn_confirm);
            }
        }
    };

    /**
     * Static and holding the activity only weakly, so a queued message does not keep a closed
     * activity alive; messages that arrive after the activity is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SonicShowActivity> mActivity;

        public MyHandler(SonicShowActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SonicShowActivity activity = mActivity.get();

            if (activity != null) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    // Builds views for the loaded blocks in two passes, back parts first and then
                    // everything else. RelativeLayout draws children in the order they are added,
                    // so later views, such as a top cabinet at a back part's top edge, are drawn
                    // above the back part.
                    case Message_What_LoadedCase: {

                        //先載入背板的素材
                        ArrayList<Block> blockList = (ArrayList<Block>) bundle.getSerializable("BlockList");
                        for(Block block : blockList){
                            if(block.getType() == Block.BLOCK_Type_Back) {

                                ImageView image = new ImageView(activity);
                                if (block.getType() == Block.BLOCK_Type_Add) {
                                    image.setImageResource(R.drawable.add_grid);

                                    // Desktop and top slots get a translucent background that sets
                                    // them apart from other slots.
                                    if(block.isEnableDesktop() || block.isEnableTop()) {
                                        image.setBackgroundColor(0x50BDBDBD);
                                    }

                                }else {
                                    // Element images load from their stored file paths through
                                    // FileProvider.
                                    String authority = activity.getPackageName() + ".fileprovider";
                                    String img_path = block.getImg_path();

                                    File img_file = new File(img_path);
                                    Uri img_uri = FileProvider.getUriForFile(activity, authority, img_file);

                                    activity.imageLoader.displayImage(img_uri.toString(), image);
                                }
                                image.setScaleType(ImageView.ScaleType.FIT_XY);

                                // Pixel height is the model height × heightScaleRate, and width is
                                // that height × the height-to-width rate. Stored x and y are
                                // already pixels and become the margins.
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)((double)block.getHeight() * block.getHeightToWidthRate() * activity.heightScaleRate), (int)((double)block.getHeight() * activity.heightScaleRate));
                                layoutParams.leftMargin = block.getX();
                                layoutParams.topMargin = block.getY();
                                image.setLayoutParams(layoutParams);

                                image.setOnTouchListener(activity);
                                image.setTag(block);

                                activity.contentLayout.addView(image);
                                activity.elementsMap.put(block, image);
                            }
                        }

                        //再載入其餘的素材
                        for(Block block : blockList){
                            if(block.getType() != Block.BLOCK_Type_Back) {

                                ImageView image = new ImageView(activity);
                                if (block.getType() == Block.BLOCK_Type_Add) {
                                    image.setImageResource(R.drawable.add_grid);
                                    if(block.isEnableDesktop() || block.isEnableTop()) {
                                        image.setBackgroundColor(0x50BDBDBD);
                                    }

                                }else {
                                    String authority = activity.getPackageName() + ".fileprovider";
                                    String img_path = block.getImg_path();

                                    File img_file = new File(img_path);
                                    Uri img_uri = FileProvider.getUriForFile(activity, authority, img_file);

                                    activity.imageLoader.displayImage(img_uri.toString(), image);
                                }

                                image.setScaleType(ImageView.ScaleType.FIT_XY);

                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)((double)block.getHeight() * block.getHeightToWidthRate() * activity.heightScaleRate), (int)((double)block.getHeight() * activity.heightScaleRate));
                                layoutParams.leftMargin = block.getX();
                                layoutParams.topMargin = block.getY();
                                image.setLayoutParams(layoutParams);

                                image.setOnTouchListener(activity);
                                image.setTag(block);

                                activity.contentLayout.addView(image);
                                activity.elementsMap.put(block, image);
                            }
                        }
                        // Totals are computed once all views exist, and then the loading dialog
                        // goes away.
                        activity.countSize();
                        if(activity.progressDialog != null) {
                            activity.progressDialog.dismiss();
                            activity.progressDialog = null;
                        }
                        break;
                    }
                    case Message_What_ShowBackground:{
                        // Shows the bitmap decoded on the worker thread, and recycles the previous
                        // one only now that it is off screen.
                        activity.imageBackground.setImageBitmap(activity.backgroundBitmap);
                        if(msg.obj != null){
                            ((Bitmap) msg.obj).recycle();
                        }
                        break;
                    }
                    // Save finished: the dialog is dismissed and a toast shown. The screen then
                    // closes if the save came from going back; otherwise the share sheet opens.
                    case Message_What_SaveProject:{
                        if(activity.progressDialog != null){
                            activity.progressDialog.dismiss();
                            activity.progressDialog = null;
                        }

                        Toast.makeText(activity, R.string.Message_Save_Complete,Toast.LENGTH_SHORT).show();

                        if(bundle.getBoolean("needFinish",false)){
                            activity.finish();
                            if(StaticMethodPack.isPad(activity)) {
                                activity.overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
                            }else {
                                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            }

                        }else {
                            String uri = bundle.getString("ThumbnailUri", null);
                            if(uri != null){

                                int[] typeOrder;
                                int[] typeTitles;
                                // typeOrder and typeTitles are parallel: the heading at
                                // index i names the element type at index i. This fixes both the
                                // section order and their labels in the shared text.
                                typeOrder = new int[]{3, 0, 1, 6, 2, 4, 5};
                                typeTitles = new int[]{R.string.Text_Wardrobe, R.string.Text_TopCabinet, R.string.Text_Backplane, R.string.Text_Desktop, R.string.Text_DownCabinet, R.string.Text_MovableCabinet, R.string.Text_System};

                                // One list per type in typeOrder. Each distinct label-and-title
                                // line is kept once, and repeats are counted in duplicateMap
                                // starting at 2, so three identical entries give one line with
                                // "(3pcs)" appended.
                                SparseArray<List<String>> blockSparseArray = new SparseArray<>();
                                HashMap<String,Integer> duplicateMap = new HashMap<>();
                                for (int type : typeOrder) {
                                    blockSparseArray.put(type, new ArrayList<String>());
                                }

                                for (Block block : activity.elementsMap.keySet()) {
                                    if (block.getType() != Block.BLOCK_Type_Add) {

                                        List<String> typeList = blockSparseArray.get(block.getType());
                                        String info = block.getLabel() + " " + block.getTitle();

                                        if (!typeList.contains(info)) {
                                            typeList.add(info);
                                        }else {
                                            // On the first repeat there is no map entry yet, so
                                            // the count starts at 1 and becomes 2 for the two
                                            // copies seen.
                                            int count = duplicateMap.containsKey(info) ? duplicateMap.get(info) : 1;
                                            count++;
                                            duplicateMap.put(info,count);
                                        }
                                    }
                                }

                                StringBuilder stringBuilder = new StringBuilder("Selected list #NO.");
                                stringBuilder.append(bundle.getString("Name","")).append("\n");
                                int index_Order = 0;
                                // Sections follow typeOrder. A heading is written only for a
                                // section with entries, and it is taken from typeTitles at the
                                // same index.
                                for (int type : typeOrder) {
                                    boolean isWooden = false;
                                    boolean isSteel = false;

                                    List<String> typeList = blockSparseArray.get(type);
                                    if (typeList.size() > 0) {
                                        stringBuilder.append("【").
                                                append(activity.getString(typeTitles[index_Order])).append("】\n");
                                    }
                                    for (String info : typeList) {
                                        stringBuilder.append(info);
                                        if (duplicateMap.containsKey(info)){
                                            stringBuilder.append("  (").append(duplicateMap.get(info)).append("pcs)");
                                        }
                                        stringBuilder.append("\n");
                                    }

                                    // In the worktop section, one extra line is added for wooden
                                    // entries and one for stainless steel entries, each at most
                                    // once, based on the entry text.
                                    if (type == Block.BLOCK_Type_Desktop) {
                                        for (String info : typeList) {
                                            if (info.contains("Wooden") && !isWooden) {
                                                stringBuilder.append("【 Wooden worktop (few, seller decide)】").append("\n");
                                                isWooden = true;
                                            }
                                            if (info.contains("Stainless steel") && !isSteel) {
                                                stringBuilder.append("【Stainless steel worktop (few, seller decide)】").append("\n");
                                                isSteel = true;
                                            }

                                            if (isWooden && isSteel) {
                                                break;
                                            }
                                        }
                                    }
                                    index_Order++;
                                }

                                // The thumbnail is shared as the stream, with the list as text.
                                // The read grant lets the receiving app open the FileProvider URI.
                                Intent sendingIntent = new Intent(Intent.ACTION_SEND);
                                sendingIntent.setType("image/*");
                                sendingIntent.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
                                sendingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
                                sendingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                activity.startActivityForResult(Intent.createChooser(sendingIntent, "Send ..."), REQUEST_CODE_Shared);
                            }else {
                                // A null URI means the thumbnail could not be written.
                                Toast.makeText(activity, R.string.Message_Share_Error,Toast.LENGTH_SHORT).show();
                            }
                        }

                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the largest of its arguments. At least one must be passed, because heights[0] starts
     * the search.
     */
    private int getMaxHeight(int... heights){
        int max = heights[0];
        for(int i : heights){
            if( max < i){
                max = i;
            }
        }

        return max;
    }



    /**
     * Handles touches on the canvas and on the block views the loader creates. One finger drags
     * the whole layout, two fingers zoom it, and a short touch is a tap that selects the block
     * under it. Returning true keeps the rest of each gesture coming here.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        final int action = (motionEvent.getActionMasked() & MotionEvent.ACTION_MASK);
        switch (action){
            // A new first finger ends any pinch and records where the gesture started.
            case MotionEvent.ACTION_DOWN:{
                isScaling = false;
                lastX = motionEvent.getRawX();
                lastY = motionEvent.getRawY();
                originX = lastX;
                originY = lastY;
                break;
            }
            // Pinch start: the spacing between the first two pointers, in view coordinates.
            case MotionEvent.ACTION_POINTER_DOWN:{
                isScaling = true;

                float x1 = motionEvent.getX(0);
                float y1 = motionEvent.getY(0);

                float x2 = motionEvent.getX(1);
                float y2 = motionEvent.getY(1);

                lastDistance = Math.sqrt(Math.pow((double) x1 - (double) x2, 2) + Math.pow((double) y1 - (double) y2, 2));
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                // Any move marks the layout as changed, even one that the bounds checks then
                // refuse.
                isLayoutChanged = true;
                Set<Block> blockSet = elementsMap.keySet();

                if(isScaling && motionEvent.getPointerCount() > 1){

                    float x1 = motionEvent.getX(0);
                    float y1 = motionEvent.getY(0);

                    float x2 = motionEvent.getX(1);
                    float y2 = motionEvent.getY(1);

                    double scaleDistance = Math.sqrt(Math.pow((double)x1 - (double)x2,2) + Math.pow((double)y1 - (double)y2, 2));
                    // scale is relative to the previous step, because lastDistance is updated each
                    // time: fingers 200 px apart moving to 220 px give 1.1, and 220 to 242 gives
                    // 1.1 again.
                    double scale = scaleDistance / lastDistance;

                    double tempRealMaxHeight = (double) realMaxHeight * scale;
                    double tempRealWidth = (double) realWidth * scale;

                    double tempHeightScaleRate = tempRealMaxHeight / (double) maxHeight;

                    // The leftmost and rightmost slots stand for the layout's horizontal extent.
                    Block leftBlock = null,rightBlock = null;
                    for(Block block : blockSet){
                        if(block.getType() == Block.BLOCK_Type_Add) {
                            if(leftBlock == null || block.getX() < leftBlock.getX()){
                                leftBlock = block;
                            }

                            if(rightBlock == null || block.getX() > rightBlock.getX()){
                                rightBlock = block;
                            }
                        }
                    }

                    int leftEdge = leftBlock.getX();
                    // The predicted span after scaling: from the leftmost slot's x to the right
                    // edge of the rightmost slot, measured at the current rate and then multiplied
                    // by scale.
                    int scaledSpan = (int)(((double) rightBlock.getX() + (double) rightBlock.getHeight() * rightBlock.getHeightToWidthRate() * heightScaleRate - (double) leftBlock.getX()) * scale);
                    int scaledBottom = (int)((double) topLine + tempRealMaxHeight);

                    // Updated even when the step is refused, so the next step is measured from
                    // here instead of building up.
                    lastDistance = scaleDistance;

                    // The zoom applies only while the scaled layout stays inside the canvas width
                    // and its bottom stays above the canvas height. Only the leftmost slot is
                    // resized here; adjustBlock then moves and resizes everything to its right,
                    // starting from that slot.
                    if(leftEdge + scaledSpan < viewWidth && scaledBottom < viewHeight){
                        ImageView image = elementsMap.get(leftBlock);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();

                        layoutParams.height = (int)((double) leftBlock.getHeight() * tempHeightScaleRate);
                        layoutParams.width = (int)((double) layoutParams.height * leftBlock.getHeightToWidthRate());

                        image.setLayoutParams(layoutParams);



                        realMaxHeight = (int)tempRealMaxHeight;
                        realWidth = (int)tempRealWidth;

                        heightScaleRate = tempHeightScaleRate;

                        adjustBlock(leftBlock);
                    }


                    break;
                }

                // Drag: computes the bounding box of all views as it would be after the move.
                if(!isScaling) {


                    int count = 0;
                    float cx = motionEvent.getRawX();
                    float cy = motionEvent.getRawY();

                    float dx = cx - lastX;
                    float dy = cy - lastY;

                    float minX = viewWidth;
                    float minY = 0;
                    float maxX = 0;
                    float maxY = 0;

                    for (Block block : blockSet) {
                        ImageView image = elementsMap.get(block);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
                        if (count++ == 0) {
                            minY = layoutParams.topMargin + dy;
                            minX = layoutParams.leftMargin + dx;

                            maxX = minX + layoutParams.width;
                            maxY = minY + layoutParams.height;

                        } else {

                            float temp_minX = layoutParams.leftMargin + dx;
                            float temp_minY = layoutParams.topMargin + dy;

                            float temp_maxX = temp_minX + layoutParams.width;
                            float temp_maxY = temp_minY + layoutParams.height;

                            minY = (temp_minY < minY) ? temp_minY : minY;
                            minX = (temp_minX < minX) ? temp_minX : minX;

                            maxX = (temp_maxX > maxX) ? temp_maxX : maxX;
                            maxY = (temp_maxY > maxY) ? temp_maxY : maxY;
                        }
                    }

                    // Each axis is checked on its own, so a drag against one edge can still slide
                    // along the other. With views spanning x 100 to 900 and dx of -150, minX would
                    // be -50, so dx becomes 0 while dy still applies.
                    if (minX < 0 || maxX > viewWidth) {
                        dx = 0;
                    }
                    if (minY < 0 || maxY > viewHeight) {
                        dy = 0;
                    }

                    if (dx != 0 || dy != 0) {
                        // topLine moves with the blocks because adjustSize, the zoom and element
                        // placement all measure from it.
                        topLine += dy;
                        for (Block block : blockSet) {
                            block.setX((int) (block.getX() + dx));
                            block.setY((int) (block.getY() + dy));

                            ImageView image = elementsMap.get(block);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();

                            layoutParams.leftMargin = block.getX();
                            layoutParams.topMargin = block.getY();

                            image.setLayoutParams(layoutParams);
                        }
                    }

                    // The delta is taken from the last sample, so a blocked axis does not build up
                    // a jump for later.
                    lastX = cx;
                    lastY = cy;
                }

                break;
            }
            case MotionEvent.ACTION_UP:{
                isScaling = false;
                float cx = motionEvent.getRawX();
                float cy = motionEvent.getRawY();

                float dx = cx - originX;
                float dy = cy - originY;

                double distance = Math.sqrt(dx*dx + dy*dy);

                // Moves shorter than viewWidth / 70 pixels (integer division) count as taps: 27 px
                // on a 1920 px canvas.
                if(distance < viewWidth / 70){
                    List<Block> blockList = new ArrayList<>();
                    for (Block block : elementsMap.keySet()) {
                        ImageView image = elementsMap.get(block);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();

                        // Raw screen y is turned into canvas y with barSize; x needs no offset.
                        if (originX >= layoutParams.leftMargin && originX <= layoutParams.leftMargin + layoutParams.width && originY >= barSize + layoutParams.topMargin && originY <= barSize + layoutParams.topMargin + layoutParams.height) {
                            blockList.add(block);
                        }
                    }
                    if (blockList.size() == 0) {
                        selectedBlock = null;
                    } else if (blockList.size() == 1) {
                        selectedBlock = blockList.get(0);
                    } else {
                        // Where several views overlap, the first top cabinet, desktop or slot
                        // found in the set's iteration order is chosen.
                        for (Block block : blockList) {
                            if (block.getType() == Block.BLOCK_Type_Up || block.getType() == Block.BLOCK_Type_Desktop || block.getType() == Block.BLOCK_Type_Add) {
                                selectedBlock = block;
                                break;
                            }
                        }
                    }

                    // Normal mode: a slot opens the element picker with its rules, the category
                    // and the language. A placed element opens its info page, whose delete action
                    // comes back through OnBlockDelete.
                    if (deleteSet == null){
                        if(selectedBlock != null) {
                            if (selectedBlock.getType() == Block.BLOCK_Type_Add) {
                                Log.e("1712","1712");
                                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                final Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog");
                                if (fragment != null) {
                                    fragmentTransaction.remove(fragment);
                                }
                                OptElementPage optElementPage = new OptElementPage();
                                Bundle bundle = new Bundle();
                                bundle.putBooleanArray("rules", selectedBlock.getRules());
                                bundle.putIntArray("ruleWidth", selectedBlock.getRuleWidth());
                                bundle.putIntArray("ruleHeight", selectedBlock.getRuleHeight());
                                bundle.putLong("Category_id",category_id);
                                bundle.putString("lang",lang);

                                optElementPage.setArguments(bundle);
                                optElementPage.show(fragmentTransaction, "dialog");
                            }else{
                                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                final Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog");
                                if (fragment != null) {
                                    fragmentTransaction.remove(fragment);
                                }

                                BlockInfoPage blockInfoPage = new BlockInfoPage();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("Block",selectedBlock);
                                blockInfoPage.setArguments(bundle);
                                blockInfoPage.setOnBlockDeleteListener(this);
                                blockInfoPage.show(fragmentTransaction, "dialog");
                            }
                        }
                    }else{
                        // Delete mode: tapping a placed element toggles its mark and tint; slots
                        // cannot be marked.
                        if(selectedBlock !=null && selectedBlock.getType() != Block.BLOCK_Type_Add) {
                            if(deleteSet.contains(selectedBlock)){
                                deleteSet.remove(selectedBlock);

                                ImageView image = elementsMap.get(selectedBlock);
                                image.getDrawable().clearColorFilter();
                            }else {
                                deleteSet.add(selectedBlock);

                                ImageView image = elementsMap.get(selectedBlock);
                                image.getDrawable().mutate().setColorFilter(Color.parseColor("#90EF5350"), PorterDuff.Mode.MULTIPLY);
                            }
                        }
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Replaces the selected slot with the chosen element. The slot's view is reused, the new block
     * takes over its rules and links, and new slots are created around it depending on the type.
     * Afterwards the totals are recounted and the whole layout is shifted or shrunk to stay on
     * screen.
     */
    @Override
    public void OnElementSelected(Block newBlock) {
        isLayoutChanged = true;

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog");
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        // The picker dialog is removed before the layout changes.
        fragmentTransaction.commit();

        final ImageView image = elementsMap.get(selectedBlock);
        elementsMap.remove(selectedBlock);



        // Pixel size: a height of 80 at rate 1.92 gives 153 px, and a height-to-width rate of 0.75
        // makes it 114 px wide.
        int pic_realHeight = (int)((double) newBlock.getHeight() * heightScaleRate);
        int pic_realWidth = (int)((double) pic_realHeight * newBlock.getHeightToWidthRate());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pic_realWidth, pic_realHeight);
        layoutParams.leftMargin = selectedBlock.getX();
        layoutParams.topMargin = selectedBlock.getY();

        // The slot's rules carry over, so slots built later from this element keep the same
        // limits.
        newBlock.setRuleWidth(selectedBlock.getRuleWidth());
        newBlock.setRuleHeight(selectedBlock.getRuleHeight());
        newBlock.setRules(selectedBlock.getRules());


        Log.e("block.getType(",newBlock.getType()+"");
        switch (newBlock.getType()) {
            case Block.BLOCK_Type_Up: {
                Log.e("BLOCK_Type_Up","BLOCK_Type_Up");
                image.setLayoutParams(layoutParams);
                break;
            }

            // Back part: it cannot itself take down cabinets, movable cabinets, wardrobes or
            // systems. Side slots appear only where the slot had no side neighbour and nothing
            // below, and they are told how much height is left for a cabinet: maxHeight - back -
            // desktop, for example 200 - 60 - 4 = 136.
            case Block.BLOCK_Type_Back: {
                Log.e("BLOCK_Type_Back", "BLOCK_Type_Back");
                newBlock.disableDownCabinet();
                newBlock.disableMovableCabinet();
                newBlock.disableWardrobe();
                newBlock.disableSystem();

                image.setLayoutParams(layoutParams);

                if(selectedBlock.getLeftBlock() == null && selectedBlock.getDownBlock() == null) {
                    Block newAddBlock_L = createLeftAddBlock(layoutParams.leftMargin, topLine, newBlock);
                    newAddBlock_L.setBackplaneRuleHeight(newBlock.getHeight());
                    newAddBlock_L.setDownCabinetRuleHeight(maxHeight - newBlock.getHeight() - desktopHeight);
                    newAddBlock_L.setMovableCabinetRuleHeight(maxHeight - newBlock.getHeight() - desktopHeight);
                }
                if(selectedBlock.getRightBlock() == null && selectedBlock.getDownBlock() == null) {
                    Block newAddBlock_R = createRightAddBlock(layoutParams.leftMargin + layoutParams.width, topLine, newBlock);
                    newAddBlock_R.setBackplaneRuleHeight(newBlock.getHeight());
                    newAddBlock_R.setDownCabinetRuleHeight(maxHeight - newBlock.getHeight() - desktopHeight);
                    newAddBlock_R.setMovableCabinetRuleHeight(maxHeight - newBlock.getHeight() - desktopHeight);
                }

                Block downBlock = selectedBlock.getDownBlock();
                // With no lower part yet, a slot for one is made under the back part. With a lower
                // part already placed, the back part moves down to sit over it and the desktop
                // gap: 200 - 80 - 60 - 4 = 56 units, about 107 px at rate 1.92.
                if(selectedBlock.getDownBlock() == null) {
                    downBlock = createDownAddBlock(layoutParams.leftMargin, layoutParams.topMargin, newBlock);
                }else{
                    layoutParams.topMargin = layoutParams.topMargin + (int)((double)(maxHeight - downBlock.getHeight() - newBlock.getHeight() - desktopHeight) * heightScaleRate);
                }


                downBlock.setDownCabinetRuleHeight(maxHeight - newBlock.getHeight() - desktopHeight);
                downBlock.setDownCabinetRuleWidth(newBlock.getWidth());

                downBlock.setMovableCabinetRuleHeight(maxHeight - newBlock.getHeight() - desktopHeight);
                downBlock.setMovableCabinetRuleWidth(newBlock.getWidth());

                // A top-cabinet slot overlaps the back part's top edge. Unless the slot already
                // had a desktop, a desktop slot at three quarters of the picture height is created
                // and linked between the back part and the lower part.
                Block topBlock = createTopAddBlock(layoutParams.leftMargin, layoutParams.topMargin, newBlock);
                topBlock.setTopCabinetRuleWidth(newBlock.getWidth());

                if(selectedBlock.getDesktopBlock() ==null) {
                    Block newAddBlockDesktop = createDesktopAddBlock(layoutParams.leftMargin, layoutParams.topMargin + (pic_realHeight * 3 / 4), newBlock);
                    newAddBlockDesktop.setDesktopRuleWidth(newBlock.getWidth());

                    newBlock.setDesktopBlock(newAddBlockDesktop);
                    downBlock.setDesktopBlock(newAddBlockDesktop);

                    newAddBlockDesktop.setTopBlock(newBlock);
                    newAddBlockDesktop.setDownBlock(downBlock);
                }



                break;
            }

            case Block.BLOCK_Type_Down: {
                Log.e("BLOCK_Type_Down", "BLOCK_Type_Down");
                newBlock.disableBackplane();
                newBlock.disableWardrobe();
                newBlock.disableSystem();

                // A full-height slot means the cabinet drops to the column base: (200 - 80) × 1.92
                // = 230 px lower.
                if(selectedBlock.getHeight() == maxHeight){
                    layoutParams.topMargin = selectedBlock.getY() + (int)( (double)(maxHeight - newBlock.getHeight()) * heightScaleRate);
                }

                image.setLayoutParams(layoutParams);

                // The first down cabinet sets downCabinetRuleHeight, which later movable cabinets,
                // side slots and back parts line up with.
                if(downCabinetRuleHeight == -1) {
                    downCabinetRuleHeight = newBlock.getHeight();
                }

                if(selectedBlock.getLeftBlock() == null && selectedBlock.getTopBlock() == null) {
                    Log.e("1880","1880");
                    Block newAddBlock_L = createLeftAddBlock(layoutParams.leftMargin, topLine, newBlock);
                    newAddBlock_L.setBackplaneRuleHeight(maxHeight - newBlock.getHeight() - desktopHeight);
                    newAddBlock_L.setDownCabinetRuleHeight(newBlock.getHeight());
                    newAddBlock_L.setMovableCabinetRuleHeight(newBlock.getHeight());
                }
                if(selectedBlock.getRightBlock() == null && selectedBlock.getTopBlock() == null) {
                    Log.e("1888","1888");
                    Block newAddBlock_R = createRightAddBlock(layoutParams.leftMargin + layoutParams.width, topLine, newBlock);
                    newAddBlock_R.setBackplaneRuleHeight(maxHeight- newBlock.getHeight() - desktopHeight);
                    newAddBlock_R.setDownCabinetRuleHeight(newBlock.getHeight());
                    newAddBlock_R.setMovableCabinetRuleHeight(newBlock.getHeight());

                }

                // With nothing above, a back-part slot is made over the cabinet. Subtracting the
                // same offset puts it back at the slot's earlier y, the column top.
                Block topBlock = selectedBlock.getTopBlock();
                if(topBlock == null) {
                    topBlock = createBackAddBlock(layoutParams.leftMargin,layoutParams.topMargin - (int)( (double) (maxHeight - newBlock.getHeight()) * heightScaleRate), newBlock);
                }

                topBlock.setBackplaneRuleHeight(maxHeight - newBlock.getHeight() - desktopHeight);
                topBlock.setBackplaneRuleWidth(newBlock.getWidth());

                if(selectedBlock.getDesktopBlock() ==null) {
                    Log.e("1905","1905");
                    // The desktop slot goes a quarter of the cabinet's pixel height above it.
                    Block newAddBlockDesktop = createDesktopAddBlock(layoutParams.leftMargin, layoutParams.topMargin - (pic_realHeight / 4), newBlock);
                    newAddBlockDesktop.setDesktopRuleWidth(newBlock.getWidth());

                    newBlock.setDesktopBlock(newAddBlockDesktop);
                    topBlock.setDesktopBlock(newAddBlockDesktop);

                    newAddBlockDesktop.setTopBlock(topBlock);
                    newAddBlockDesktop.setDownBlock(newBlock);
                }

                break;
            }
            case Block.BLOCK_Type_MovableDown: {
                Log.e("BLOCK_Type_MovableDown", "BLOCK_Type_MovableDown");
                newBlock.disableBackplane();
                newBlock.disableWardrobe();
                newBlock.disableSystem();

                // A movable cabinet always sits on the column base, whatever the height of the
                // slot.
                layoutParams.topMargin = selectedBlock.getY() + (int)( (double)(maxHeight - newBlock.getHeight()) * heightScaleRate);
                image.setLayoutParams(layoutParams);

                if(selectedBlock.getLeftBlock() == null && selectedBlock.getTopBlock() == null) {
                    Block newAddBlock_L = createLeftAddBlock(layoutParams.leftMargin, topLine, newBlock);
                    newAddBlock_L.setBackplaneRuleHeight(maxHeight- newBlock.getHeight()- desktopHeight);
                }
                if(selectedBlock.getRightBlock() == null && selectedBlock.getTopBlock() == null) {
                    Block newAddBlock_R = createRightAddBlock(layoutParams.leftMargin + layoutParams.width,topLine, newBlock);
                    newAddBlock_R.setBackplaneRuleHeight(maxHeight - newBlock.getHeight() - desktopHeight);
                }

                Block topBlock = selectedBlock.getTopBlock();
                if(topBlock == null) {
                    // When downCabinetRuleHeight is set, the back-part slot is placed from that
                    // height rather than from this cabinet's height, so it lines up with the
                    // columns that hold down cabinets.
                    if(downCabinetRuleHeight == -1){
                        topBlock = createBackAddBlock(layoutParams.leftMargin,layoutParams.topMargin - (int)( (double) (maxHeight - newBlock.getHeight()) * heightScaleRate), newBlock);
                    }else{
                        topBlock = createBackAddBlock(layoutParams.leftMargin,layoutParams.topMargin - (int)( (double) (maxHeight - downCabinetRuleHeight) * heightScaleRate), newBlock);
                    }

                    topBlock.setBackplaneRuleHeight(maxHeight - newBlock.getHeight() - desktopHeight);
                    topBlock.setBackplaneRuleWidth(newBlock.getWidth());
                }

                if(selectedBlock.getDesktopBlock() ==null) {
                    Block newAddBlockDesktop;
                    // Desktop slot y with a set rule is topLine + (maxHeight - 1.25 × rule) ×
                    // rate; a rule of 80 with maxHeight 200 and rate 1.92 gives topLine + 192.
                    if(downCabinetRuleHeight == -1) {
                        newAddBlockDesktop = createDesktopAddBlock(layoutParams.leftMargin, layoutParams.topMargin - (pic_realHeight / 4), newBlock);
                    }else{
                        newAddBlockDesktop = createDesktopAddBlock(layoutParams.leftMargin, topLine + (int)((double) (maxHeight - (1.25 * (double)downCabinetRuleHeight)) * heightScaleRate), newBlock);
                    }

                    newAddBlockDesktop.setDesktopRuleWidth(newBlock.getWidth());
                    newBlock.setDesktopBlock(newAddBlockDesktop);
                    topBlock.setDesktopBlock(newAddBlockDesktop);


                    newAddBlockDesktop.setTopBlock(topBlock);
                    newAddBlockDesktop.setDownBlock(newBlock);
                }

                break;
            }
            case Block.BLOCK_Type_Side:
            case Block.BLOCK_Type_System: {
                Log.e("BLOCK_Type_Side", "BLOCK_Type_Side");
                image.setLayoutParams(layoutParams);
                // Side and system units fill the whole column. Their side slots get down-cabinet
                // rule heights from downCabinetRuleHeight, which may still be -1.
                if(selectedBlock.getLeftBlock() == null) {
                    Block newAddBlock_L = createLeftAddBlock(layoutParams.leftMargin, topLine, newBlock);
                    newAddBlock_L.setDownCabinetRuleHeight(downCabinetRuleHeight);
                    newAddBlock_L.setMovableCabinetRuleHeight(downCabinetRuleHeight);
                }
                if(selectedBlock.getRightBlock() == null) {
                    Block newAddBlock_R = createRightAddBlock(layoutParams.leftMargin + layoutParams.width, topLine, newBlock);
                    newAddBlock_R.setDownCabinetRuleHeight(downCabinetRuleHeight);
                    newAddBlock_R.setMovableCabinetRuleHeight(downCabinetRuleHeight);
                }

                break;
            }
            case Block.BLOCK_Type_Desktop: {
                Log.e("BLOCK_Type_Desktop", "BLOCK_Type_Desktop");

                // A desktop goes right under the part above it, or desktopHeight above the part
                // below when there is nothing above, and takes that part's pixel width.
                if (selectedBlock.getTopBlock() != null) {
                    int tempTop = selectedBlock.getTopBlock().getY() + (int) ((double) selectedBlock.getTopBlock().getHeight() * heightScaleRate);
                    layoutParams.topMargin = tempTop;

                    int width = (int) ((double) selectedBlock.getTopBlock().getHeight() * selectedBlock.getTopBlock().getHeightToWidthRate() * heightScaleRate);
                    layoutParams.width = width;

                    Log.e("BLOCK_Type_Up", "BLOCK_Type_Up");
                    image.setLayoutParams(layoutParams);

                } else {
                    int tempTop = selectedBlock.getDownBlock().getY() - (int) ((double) desktopHeight * heightScaleRate);
                    layoutParams.topMargin = tempTop;

                    int width = (int) ((double) selectedBlock.getDownBlock().getHeight() * selectedBlock.getDownBlock().getHeightToWidthRate() * heightScaleRate);
                    layoutParams.width = width;

                    Log.e("BLOCK_Type_Up", "BLOCK_Type_Up");
                    image.setLayoutParams(layoutParams);

                }



                break;
            }
        }

        // The block's pixel position comes from the final layout parameters.
        newBlock.setX(layoutParams.leftMargin);
        newBlock.setY(layoutParams.topMargin);

        // Links the slot had move to the new block unless the type cases above already set them.
        // For a desktop, the parts above and below record it as their desktop; a back part becomes
        // the top of the slot's desktop rather than its down.
        if(selectedBlock.getLeftBlock() != null && newBlock.getLeftBlock() == null){
            newBlock.setLeftBlock(selectedBlock.getLeftBlock());
            selectedBlock.getLeftBlock().setRightBlock(newBlock);
            selectedBlock.setLeftBlock(null);
        }
        if(selectedBlock.getRightBlock() != null && newBlock.getRightBlock() == null){
            newBlock.setRightBlock(selectedBlock.getRightBlock());
            selectedBlock.getRightBlock().setLeftBlock(newBlock);
            selectedBlock.setRightBlock(null);
        }
        if(selectedBlock.getTopBlock() != null && newBlock.getTopBlock() == null){
            newBlock.setTopBlock(selectedBlock.getTopBlock());

            if(newBlock.getType() == Block.BLOCK_Type_Desktop) {
                selectedBlock.getTopBlock().setDesktopBlock(newBlock);
            }else{
                selectedBlock.getTopBlock().setDownBlock(newBlock);
            }

            selectedBlock.setTopBlock(null);
        }
        if(selectedBlock.getDownBlock() != null && newBlock.getDownBlock() == null){
            newBlock.setDownBlock(selectedBlock.getDownBlock());
            if(newBlock.getType() == Block.BLOCK_Type_Desktop){
                selectedBlock.getDownBlock().setDesktopBlock(newBlock);
            }else {
                selectedBlock.getDownBlock().setTopBlock(newBlock);
            }
            selectedBlock.setDownBlock(null);
        }
        if(selectedBlock.getDesktopBlock() != null && newBlock.getDesktopBlock() == null){
            newBlock.setDesktopBlock(selectedBlock.getDesktopBlock());
            if(newBlock.getType() == Block.BLOCK_Type_Back) {
                selectedBlock.getDesktopBlock().setTopBlock(newBlock);
            }else{
                selectedBlock.getDesktopBlock().setDownBlock(newBlock);
            }
        }


        // The reused view now stands for the new block, and its image loads from the element's
        // file through FileProvider.
        image.setTag(newBlock);


        File img_file = new File(newBlock.getImg_path());
        Uri img_uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", img_file);
        imageLoader.displayImage(img_uri.toString(), image);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        elementsMap.put(newBlock, image);


        // Cleared so that the next tap starts afresh.
        selectedBlock =null;

        countSize();





        //確保所有方塊都在螢幕範圍內
        Set<Block> blockSet = elementsMap.keySet();
        // Slots bound the layout horizontally: the leftmost x and the rightmost right edge give
        // its span.
        Block firstBlock = null;
        Block lastBlock = null;
        for(Block block : blockSet){
            if(block.getType() == Block.BLOCK_Type_Add) {
                if(firstBlock == null || block.getX() < firstBlock.getX()){
                    firstBlock = block;
                }

                if(lastBlock == null || block.getX() > lastBlock.getX()){
                    lastBlock = block;
                }
            }
        }

        int leftEdge = firstBlock.getX();
        int rightEdge = (int)((double) lastBlock.getX() + (double) lastBlock.getHeight() * lastBlock.getHeightToWidthRate() * heightScaleRate);

        //realMaxHeight 不用檢查 因為無變動
        if(leftEdge < 0){
            // Off the left edge: if the span fits, every block moves right by -leftEdge; a
            // leftEdge of -120 shifts everything by 120.
            if(rightEdge - leftEdge <= viewWidth) { //如沒超出
                for (Block block : blockSet) {
                    ImageView tempImage = elementsMap.get(block);
                    RelativeLayout.LayoutParams temp_layoutParams = (RelativeLayout.LayoutParams) tempImage.getLayoutParams();
                    temp_layoutParams.leftMargin = temp_layoutParams.leftMargin - leftEdge;

                    tempImage.setLayoutParams(temp_layoutParams);

                    block.setX(block.getX() - leftEdge);
                }
            }else{ //如超出
                // Too wide: the rate shrinks by viewWidth / span, for example 1920 / 2400 = 0.8.
                // Only the first slot is resized and put at x 0 here; adjustBlock below positions
                // the rest.
                double scale = (double)viewWidth / (double)(rightEdge - leftEdge);

                heightScaleRate *= scale;

                ImageView tempImage = elementsMap.get(firstBlock);
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) tempImage.getLayoutParams();
                layoutParams1.leftMargin = 0;
                layoutParams1.height = (int)((double) firstBlock.getHeight() * heightScaleRate);
                layoutParams1.width = (int)((double)layoutParams1.height * firstBlock.getHeightToWidthRate());

                tempImage.setLayoutParams(layoutParams1);

                firstBlock.setX(0);

                realMaxHeight *= scale;

            }
        }else{
            if(rightEdge > viewWidth){
                // Off the right edge only: the layout shifts left by the overflow if leftEdge
                // stays at or above 0 (leftEdge 300 and rightEdge 2000 on a 1920 canvas shift by
                // 80). Otherwise it shrinks as above, and the first block keeps its x.
                if(leftEdge - (rightEdge - viewWidth) >= 0){ //如超出螢幕 若向前移動可容納->向前移動容納不下->縮小

                    int deltaX = rightEdge - viewWidth;
                    for(Block block : blockSet){
                        ImageView tempImage = elementsMap.get(block);

                        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)tempImage.getLayoutParams();
                        layoutParams1.leftMargin -= deltaX;
                        tempImage.setLayoutParams(layoutParams1);

                        block.setX(block.getX() - deltaX);
                    }
                }else{
                    double scale = (double)viewWidth / (double)(rightEdge - leftEdge);
                    heightScaleRate *= scale;

                    //調整第一個物件 調整容器大小
                    ImageView tempImage = elementsMap.get(firstBlock);
                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)tempImage.getLayoutParams();
                    layoutParams1.height = (int)((double) firstBlock.getHeight() * heightScaleRate);
                    layoutParams1.width = (int)((double) layoutParams1.height * firstBlock.getHeightToWidthRate());

                    tempImage.setLayoutParams(layoutParams1);

                    realMaxHeight *= scale;
                }
            }
        }

        // Runs in every case, laying out every block to the right of the first slot again at the
        // current rate.
        adjustBlock(firstBlock);

        // The create hint goes away once something is placed.
        if(createMessage.getVisibility() == View.VISIBLE){
            createMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Deletion from the info page: one block at a time, followed by the same recount and category
     * prompt as the fab path.
     */
    @Override
    public void OnBlockDelete(Block block) {
        blockDelete(block);
        countSize();
        if(elementsMap.keySet().size() == 1) {
            OptCategoryPage optCategoryPage = new OptCategoryPage();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            final Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog");
            if (fragment != null) {
                fragmentTransaction.remove(fragment);
            }
            Bundle bundle = new Bundle();
            bundle.putString("lang",lang);
            optCategoryPage.setArguments(bundle);
            optCategoryPage.setCancelable(false);
            optCategoryPage.setOnCategorySelectListener(this);
            optCategoryPage.show(fragmentTransaction, "dialog");
        }
    }

    /**
     * Called from the category dialog. A null choice with no category yet closes the screen, and a
     * null choice when a category is already set reloads that one. maxHeight is recomputed from
     * the category, here without a stored maximum, and heightScaleRate from that.
     */
    @Override
    public void OnCategorySelect(Table_Category table_category) {
        if(table_category == null && category_id == null){
            finish();
            return;
        }

        if(table_category != null){
            category_id = table_category.getId();
        }else{
            table_category = DBManager.getInstance(this.getApplicationContext()).getCategoryDao().load(category_id);
        }

        desktopHeight = table_category.getDesktop_height();
        maxHeight = getMaxHeight(table_category.getBackplane_height() + table_category.getCabinet_height() + desktopHeight, table_category.getSystem_height(), table_category.getWardrobe_height());
        heightScaleRate = (double) realMaxHeight / (double) maxHeight;

        // With no blocks, the first slot is a square realWidth pixels wide, centred on the canvas.
        // Its model size is realWidth / realMaxHeight × maxHeight, for example 200 / 384 × 200 =
        // 104, and topLine starts at its top edge.
        if(elementsMap.keySet().size() == 0){
            ImageView addImage = new ImageView(this.getApplicationContext());
            addImage.setImageResource(R.drawable.add_grid);
            addImage.setScaleType(ImageView.ScaleType.FIT_XY);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(realWidth, realWidth);
            layoutParams.leftMargin = (viewWidth - realWidth) / 2;
            layoutParams.topMargin = (viewHeight - realWidth) / 2;
            addImage.setLayoutParams(layoutParams);

            Block addBlock = new Block(Block.BLOCK_Type_Add);
            addBlock.setWidth((int) ((double) realWidth / (double) realMaxHeight * (double) maxHeight));
            addBlock.setHeight(addBlock.getWidth());

            addBlock.setX(layoutParams.leftMargin);
            addBlock.setY(layoutParams.topMargin);

            addBlock.disableTopCabinet();

            addImage.setTag(addBlock);

            elementsMap.put(addBlock, addImage);
            contentLayout.addView(addImage);

            topLine = layoutParams.topMargin;
        }
    }

    /**
     * Builds a FIT_XY view at the given margins and pixel size on the application context; callers
     * add it to contentLayout and set its image.
     */
    private ImageView createImageView(int leftM, int topM, int width, int height){
        ImageView imageView = new ImageView(this.getApplicationContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,height);
        layoutParams.leftMargin = leftM;
        layoutParams.topMargin = topM;

        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    /**
     * Adds a full-height slot that ends at x: its pixel width equals the neighbour's pixel width,
     * so it starts that far to the left, and it is realMaxHeight tall from y. The model width
     * copies the neighbour's, the height is maxHeight, top cabinets are turned off, and the two
     * blocks link to each other.
     */
    private Block createLeftAddBlock(int x, int y, Block block){

        int newX = (int) ((double) x - ((double) block.getHeight() * block.getHeightToWidthRate() * heightScaleRate));
        ImageView leftAddImage = createImageView(newX,y, x - newX, realMaxHeight);

        leftAddImage.setImageResource(R.drawable.add_grid);
        contentLayout.addView(leftAddImage);

        Block newAddBlock_L = new Block(Block.BLOCK_Type_Add);
        newAddBlock_L.setWidth(block.getWidth());
        newAddBlock_L.setHeight(maxHeight);

        newAddBlock_L.setX(newX);
        newAddBlock_L.setY(y);

        newAddBlock_L.disableTopCabinet();

        leftAddImage.setTag(newAddBlock_L);

        block.setLeftBlock(newAddBlock_L);
        newAddBlock_L.setRightBlock(block);

        elementsMap.put(newAddBlock_L, leftAddImage);
        return newAddBlock_L;
    }

    /**
     * Mirror of createLeftAddBlock, starting at x and extending to the right.
     */
    private Block createRightAddBlock(int x, int y, Block block){

        ImageView rightAddImage = createImageView(x, y, (int) ((double) block.getHeight() * block.getHeightToWidthRate() * heightScaleRate), realMaxHeight);

        rightAddImage.setImageResource(R.drawable.add_grid);
        contentLayout.addView(rightAddImage);

        Block newAddBlock_R = new Block(Block.BLOCK_Type_Add);
        newAddBlock_R.setWidth(block.getWidth());
        newAddBlock_R.setHeight(maxHeight);

        newAddBlock_R.setX(x);
        newAddBlock_R.setY(y);

        newAddBlock_R.disableTopCabinet();

        rightAddImage.setTag(newAddBlock_R);

        block.setRightBlock(newAddBlock_R);
        newAddBlock_R.setLeftBlock(block);

        elementsMap.put(newAddBlock_R, rightAddImage);
        return newAddBlock_R;
    }

    /**
     * Slot for the part above a lower element. Its height is what the column has left over the
     * element and the desktop, maxHeight - (height + desktopHeight), for example 200 - (80 + 4) =
     * 116 units; the pixel height is worked out the same way from realMaxHeight. Its model width
     * comes from the element's height and rate rather than from its width.
     */
    private Block createBackAddBlock(int x,int y,Block block){
        int width = (int) ((double)block.getHeight() * heightScaleRate * block.getHeightToWidthRate());
        ImageView backAddImage = createImageView(x, y, width, realMaxHeight - (int) (((double)block.getHeight() + (double)desktopHeight) * heightScaleRate));

        backAddImage.setImageResource(R.drawable.add_grid);
        contentLayout.addView(backAddImage);

        Block newAddBlock_Back = new Block(Block.BLOCK_Type_Add);
        newAddBlock_Back.setWidth((int) ((double)block.getHeight() * block.getHeightToWidthRate()));
        newAddBlock_Back.setHeight(maxHeight - (block.getHeight() + desktopHeight));

        newAddBlock_Back.setX(x);
        newAddBlock_Back.setY(y);

        newAddBlock_Back.disableTopCabinet();
        newAddBlock_Back.disableDownCabinet();
        newAddBlock_Back.disableMovableCabinet();
        newAddBlock_Back.disableWardrobe();
        newAddBlock_Back.disableSystem();

        backAddImage.setTag(newAddBlock_Back);

        block.setTopBlock(newAddBlock_Back);
        newAddBlock_Back.setDownBlock(block);

        elementsMap.put(newAddBlock_Back, backAddImage);
        return newAddBlock_Back;
    }

    /**
     * Slot under a back part, placed below its height plus the desktop gap and sized to the rest
     * of the column. The view uses the y argument, but the block's y uses selectedBlock, so it
     * must be called while selectedBlock is the slot being filled, whose y the caller passes.
     */
    private Block createDownAddBlock(int x,int y,Block block){
        int width = (int) ((double)block.getHeight() * heightScaleRate * block.getHeightToWidthRate());
        ImageView downAddImage = createImageView(x, y + (int) ((double)( block.getHeight() + desktopHeight)  * heightScaleRate), width, realMaxHeight - (int) (((double) block.getHeight() + (double) desktopHeight) * heightScaleRate));
        downAddImage.setScaleType(ImageView.ScaleType.FIT_XY);
        downAddImage.setImageResource(R.drawable.add_grid);

        contentLayout.addView(downAddImage);

        Block newAddBlock_Down = new Block(Block.BLOCK_Type_Add);
        newAddBlock_Down.setWidth(block.getWidth());
        newAddBlock_Down.setHeight(maxHeight - (block.getHeight() + desktopHeight));

        newAddBlock_Down.setX(x);
        newAddBlock_Down.setY( selectedBlock.getY() + (int) ((double)( block.getHeight() + desktopHeight)  * heightScaleRate));

        newAddBlock_Down.disableTopCabinet();
        newAddBlock_Down.disableBackplane();
        newAddBlock_Down.disableWardrobe();
        newAddBlock_Down.disableSystem();

        downAddImage.setTag(newAddBlock_Down);

        block.setDownBlock(newAddBlock_Down);
        newAddBlock_Down.setTopBlock(block);

        elementsMap.put(newAddBlock_Down, downAddImage);
        return newAddBlock_Down;
    }

    /**
     * Worktop slot a third as tall as the element, marked by a translucent background and
     * accepting only a desktop. It is not linked here; the caller connects it to the parts above
     * and below.
     */
    private Block createDesktopAddBlock(int x,int y , Block block){
        int width = (int) ((double)block.getHeight() * heightScaleRate * block.getHeightToWidthRate());
        ImageView desktopAddImage = createImageView(x, y, width, (int)((double)(block.getHeight()/3) * heightScaleRate));
        desktopAddImage.setBackgroundColor(0x50BDBDBD);
        desktopAddImage.setImageResource(R.drawable.add_grid);
        contentLayout.addView(desktopAddImage);

        Block newAddBlock_D = new Block(Block.BLOCK_Type_Add);
        newAddBlock_D.setWidth(block.getWidth());
        newAddBlock_D.setHeight(block.getHeight()/3);

        newAddBlock_D.setX(x);
        newAddBlock_D.setY(y);

        newAddBlock_D.disableTopCabinet();
        newAddBlock_D.disableBackplane();
        newAddBlock_D.disableDownCabinet();
        newAddBlock_D.disableMovableCabinet();
        newAddBlock_D.disableWardrobe();
        newAddBlock_D.disableSystem();
        newAddBlock_D.enableDesktop();

        desktopAddImage.setTag(newAddBlock_D);

        elementsMap.put(newAddBlock_D, desktopAddImage);

        return newAddBlock_D;
    }

    /**
     * Top-cabinet slot a third as tall as the element, placed at the element's own top-left corner
     * and linked above it.
     */
    private Block createTopAddBlock(int x,int y,Block block){
        int width = (int) ((double)block.getHeight() * heightScaleRate * block.getHeightToWidthRate());
        ImageView topAddImage = createImageView(x, y, width, (int)((double)(block.getHeight()/3) * heightScaleRate));
        topAddImage.setBackgroundColor(0x50BDBDBD);
        topAddImage.setImageResource(R.drawable.add_grid);
        contentLayout.addView(topAddImage);

        Block newAddBlock_Top = new Block(Block.BLOCK_Type_Add);
        newAddBlock_Top.setWidth(block.getWidth());
        newAddBlock_Top.setHeight(block.getHeight()/3);

        newAddBlock_Top.setX(x);
        newAddBlock_Top.setY(y);

        newAddBlock_Top.disableBackplane();
        newAddBlock_Top.disableDownCabinet();
        newAddBlock_Top.disableMovableCabinet();
        newAddBlock_Top.disableWardrobe();
        newAddBlock_Top.disableSystem();

        topAddImage.setTag(newAddBlock_Top);

        block.setTopBlock(newAddBlock_Top);
        newAddBlock_Top.setDownBlock(block);

        elementsMap.put(newAddBlock_Top, topAddImage);
        return  newAddBlock_Top;
    }

    /**
     * Places block just right of new_block at the current rate: x is new_block's x plus its pixel
     * width, and height, y and width are worked out again from the block's type. Side and system
     * units and down cabinets sit on the column base at topLine + realMaxHeight. Back parts sit
     * above the desktop and lower cabinet, and desktops sit under the part above.
     */
    private void adjustSize(Block block,Block new_block){
        block.setX((int) ((double) new_block.getX() + ((double)new_block.getHeight() * heightScaleRate * new_block.getHeightToWidthRate())));

        ImageView image = elementsMap.get(block);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
        layoutParams.leftMargin = block.getX();
        layoutParams.height = (int)((double) block.getHeight() * heightScaleRate);

        if(block.getType() == Block.BLOCK_Type_Side || block.getType() == Block.BLOCK_Type_System) {
            block.setY(topLine + realMaxHeight - layoutParams.height);
        }else if(block.getType() == Block.BLOCK_Type_Back){
            if(downCabinetRuleHeight != -1){
                block.setY(topLine + (int)((double) (maxHeight - (block.getHeight() + desktopHeight + downCabinetRuleHeight)) * heightScaleRate));
            }else{
                block.setY(topLine + (int)((double) (maxHeight - (block.getHeight() + desktopHeight + block.getDownBlock().getHeight())) * heightScaleRate));
            }
        }else if(block.getType() == Block.BLOCK_Type_Up) {
            block.setY(block.getDownBlock().getY());
        }else if(block.getType() == Block.BLOCK_Type_Down || block.getType() == Block.BLOCK_Type_MovableDown){
            // Example: topLine 100, maxHeight 200, height 80 and rate 1.92 give y = 100 + 230 =
            // 330.
            block.setY(topLine + (int)((double)(maxHeight - block.getHeight()) * heightScaleRate));
        }else if(block.getType() == Block.BLOCK_Type_Desktop){
            block.setY(block.getTopBlock().getY() + (int)((double)(block.getTopBlock().getHeight()) * heightScaleRate));
        }else{
            // Placeholder y depends on its place in the column. Full height sits at topLine; one
            // with no block above or below, left by a shorter wardrobe or system unit, is
            // bottom-aligned like them; the others follow the rules of the element that would go there.
            if(block.getHeight() == maxHeight){
                block.setY(topLine);
            }else if(block.getTopBlock() == null && block.getDownBlock() == null){
                block.setY(topLine + realMaxHeight - layoutParams.height);
            }else{
                if(block.getDownBlock() == null){
                    block.setY(topLine + (int)((double) (block.getTopBlock().getHeight() + desktopHeight) * heightScaleRate));
                }else if(block.getTopBlock() == null && block.getDesktopBlock() == null){
                    block.setY(block.getDownBlock().getY() );
                }else if(block.getTopBlock() != null && block.getTopBlock().getDesktopBlock() == block){
                    int temp_y1 = (int)((double)(maxHeight - ((double)block.getTopBlock().getHeight() * 1.25)) * heightScaleRate);
                    int temp_y2 = (int)((double)(maxHeight - ((double)block.getDownBlock().getHeight()  * 1.25)) * heightScaleRate);
                    block.setY(topLine + ((temp_y1 > temp_y2) ? temp_y2 : temp_y1));
                }else if(downCabinetRuleHeight != -1){
                    block.setY(topLine + (int)((double) (maxHeight - (block.getHeight() + desktopHeight + downCabinetRuleHeight)) * heightScaleRate));
                }else {
                    block.setY(topLine + (int) ((double) (maxHeight - (block.getHeight() + desktopHeight + block.getDownBlock().getHeight())) * heightScaleRate));
                }
            }
        }


        layoutParams.topMargin = block.getY();

        // A desktop takes the width of the part above it; everything else keeps its
        // height-to-width rate.
        if(block.getType() == Block.BLOCK_Type_Desktop){
            layoutParams.width = (int)((double)block.getTopBlock().getHeight() * block.getTopBlock().getHeightToWidthRate() * heightScaleRate);
        }else{
            layoutParams.width = (int)((double)layoutParams.height * block.getHeightToWidthRate());
        }
        image.setLayoutParams(layoutParams);
    }

    /**
     * Re-anchors block under topBlock after topBlock has moved: a desktop sits right at its bottom
     * edge, a desktop slot at three quarters of its height, and anything else below its height
     * plus the desktop gap. With topBlock at y 100, height 60, desktopHeight 4 and rate 1.92, the
     * last case gives 100 + 64 × 1.92 = 222.
     */
    private void moveDown(@NonNull Block block,Block topBlock){
        if(block.getType() == Block.BLOCK_Type_Desktop){
            block.setY((int)((double)topBlock.getY() + (double)topBlock.getHeight() * heightScaleRate));
        }else if(block.getType() == Block.BLOCK_Type_Add && block.getTopBlock().getDesktopBlock() == block){
            block.setY((int)((double)topBlock.getY() + (double)(topBlock.getHeight() * 3 / 4) * heightScaleRate));
        }else{
            block.setY((int)((double)topBlock.getY() + (double)(topBlock.getHeight() + desktopHeight) * heightScaleRate));
        }

        ImageView image = elementsMap.get(block);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)image.getLayoutParams();
        layoutParams.topMargin = block.getY();

        image.setLayoutParams(layoutParams);
    }

    /**
     * Walks right from block, laying out each neighbour and the parts in its column against the
     * block on its left, then recurses from whichever column part still has a right neighbour. The
     * walk stops at null, or at a column with no right neighbour on any level.
     */
    private void adjustBlock(Block block) {

        if(block == null){
            return;
        }

        Block newBlock = null;

        Block rightBlock = block.getRightBlock();
        if(rightBlock != null) {

            int type = rightBlock.getType();

            //只有上方框的新增方塊視為下櫃處理
            if(type == Block.BLOCK_Type_Add && rightBlock.getDownBlock() == null && rightBlock.getTopBlock() != null){
                type = Block.BLOCK_Type_Down;
            }

            switch (type) {
                case Block.BLOCK_Type_Add:
                case Block.BLOCK_Type_Back: {
                    // The walk continues from the column's own level first and then from the part
                    // below.
                    if(rightBlock.getRightBlock() != null) {
                        newBlock = rightBlock;
                    }

                    adjustSize(rightBlock, block);

                    if(rightBlock.getTopBlock() != null) {
                        adjustSize(rightBlock.getTopBlock(), block);
                    }

                    if(rightBlock.getDownBlock() != null) {
                        adjustSize(rightBlock.getDownBlock(), block);
                        if(newBlock == null && rightBlock.getDownBlock().getRightBlock() != null){
                            newBlock = rightBlock.getDownBlock();
                        }

                        moveDown(rightBlock.getDownBlock(),rightBlock);
                    }

                    if(rightBlock.getDesktopBlock() != null) {
                        adjustSize(rightBlock.getDesktopBlock(),block);
                        moveDown(rightBlock.getDesktopBlock(),rightBlock);
                    }


                    adjustBlock(newBlock);
                    break;
                }

                case Block.BLOCK_Type_Down:
                case Block.BLOCK_Type_MovableDown:{
                    if(rightBlock.getRightBlock() != null) {
                        newBlock = rightBlock;
                    }

                    adjustSize(rightBlock, block);

                    if(rightBlock.getTopBlock() != null) {
                        adjustSize(rightBlock.getTopBlock(), block);
                        if(newBlock == null && rightBlock.getTopBlock().getRightBlock() != null){
                            newBlock = rightBlock.getTopBlock();
                        }
                    }


                    // Down-type neighbours are expected to have a part above, which
                    // OnElementSelected creates for them. The part above that one, such as a top
                    // cabinet, is resized too.
                    if(rightBlock.getTopBlock().getTopBlock() != null) {
                        adjustSize(rightBlock.getTopBlock().getTopBlock(), block);
                        if(newBlock == null && rightBlock.getTopBlock().getTopBlock().getRightBlock() != null){
                            newBlock = rightBlock.getTopBlock().getTopBlock();
                        }
                    }

                    // Once the column's upper part has its new y, the lower part and its desktop
                    // are moved to hang below it.
                    moveDown(rightBlock,rightBlock.getTopBlock());

                    if(rightBlock.getDesktopBlock() != null) {
                        adjustSize(rightBlock.getDesktopBlock(),block);
                        moveDown(rightBlock.getDesktopBlock(),rightBlock.getTopBlock());
                    }
                    adjustBlock(newBlock);
                    break;
                }

                // Side and system units make up a column on their own, so the walk continues
                // straight from them.
                case Block.BLOCK_Type_Side:
                case Block.BLOCK_Type_System:{
                    adjustSize(rightBlock,block);
                    adjustBlock(rightBlock);
                    break;
                }
            }
        }
    }
}
