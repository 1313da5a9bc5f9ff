/*
 * Shows the saved design cases in a grid. On a fresh start it first syncs the product catalogue
 * from the server into the local database on a background thread. Each background job (sync, copy,
 * delete) ends by posting a message to MyHandler. On the UI thread, the handler dismisses the
 * shared progressDialog and calls setCases to reload the grid. Tapping a card opens the case, its
 * settings button offers delete, copy or edit, and the floating button starts a new case; all
 * three launch with REQUEST_CODE_NEED_SETCASE, so returning reloads the list.
 */
package com.sollerio.sonic.CustomizeFunction;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollerio.sonic.BasicFunction.Widget.Connecter;
import com.sollerio.sonic.Database.DBManager;
import com.sollerio.sonic.Database.Table_Case;
import com.sollerio.sonic.Database.Table_CaseDao;
import com.sollerio.sonic.Database.Table_CaseInfo;
import com.sollerio.sonic.Database.Table_CaseInfoDao;
import com.sollerio.sonic.Database.Table_Category;
import com.sollerio.sonic.Database.Table_CategoryDao;
import com.sollerio.sonic.Database.Table_Element;
import com.sollerio.sonic.Database.Table_ElementDao;
import com.sollerio.sonic.Database.Table_Product;
import com.sollerio.sonic.Database.Table_ProductDao;
import com.sollerio.sonic.R;
import com.sollerio.sonic.StaticMethodPack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SonicPMActivity extends AppCompatActivity {
    /**
     * Message codes posted by the background jobs. MyHandler handles all three the same way, so
     * they only tell apart which job sent the message.
     */
    private static final int Message_CASE_COPY = 0, Message_CASE_Deleted = 1, Message_CASE_Updated = 2;
    /**
     * Request code for every screen this activity starts. onActivityResult reloads the cases for
     * it whatever the result code, so coming back with the back button also refreshes the grid.
     */
    private static int REQUEST_CODE_NEED_SETCASE;

    /**
     * Created with the activity on the main thread, so messages sent from worker threads run
     * handleMessage on the UI thread.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Parent view that noCaseView is added to and removed from; the recycler stays in it
     * throughout.
     */
    private FrameLayout frameLayout;
    private RecyclerView contentView;
    private MyCaseAdapter caseAdapter;

    private String lang;

    /**
     * Column count shared by the GridLayoutManager and SpaceItemDecoration. setCases sets it to 4
     * in landscape and 2 in portrait.
     */
    private int colCount;

    /**
     * Shared by the sync, copy and delete jobs. MyHandler dismisses it and sets it to null when a
     * job finishes. onDestroy dismisses one still showing so its window is not left attached to a
     * finished activity.
     */
    private ProgressDialog progressDialog;


    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sonic_pm);

        Log.e("SonicPMActivity", "SonicPMActivity");

        // The title extra is optional; without it the layout's own title text stays.
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            ((TextView) findViewById(R.id.PM_title)).setText(title);
        }

        // lang is also forwarded to SonicShowActivity. Here it picks the resource locale: "jp"
        // gives Japanese, "tw" gives Chinese, and any other value gives English. Strings looked up
        // after this point, such as the progress messages, resolve in that locale.
        lang = getIntent().getStringExtra("lang");
        Resources resource = getResources();
        Configuration config = resource.getConfiguration();
        switch (lang) {
            case "jp":
                config.locale = Locale.JAPANESE;
                resource.updateConfiguration(config, resource.getDisplayMetrics());
                break;
            case "tw":
                config.locale = Locale.CHINESE;
                resource.updateConfiguration(config, resource.getDisplayMetrics());
                break;
            default:
                config.locale = Locale.ENGLISH;
                resource.updateConfiguration(config, resource.getDisplayMetrics());
                break;
        }
        frameLayout = findViewById(R.id.content_sonic_pm);
        // Inflated without a parent so setCases can add it to frameLayout when there are no cases
        // and remove it again on the next reload.
        noCaseView = LayoutInflater.from(this).inflate(R.layout.item_new_case_message, null);

        // Spacing scales with screen pixels by fixed ratios. On a 1032 by 960 pixel screen,
        // horizontal space is (int)(1032*116/2064)=58, vertical is
        // (int)(960*75/1920)=(int)37.5=37, and boundary is (int)(1032*30/2064)=15.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        contentView = findViewById(R.id.PM_recycler_content);
        contentView.addItemDecoration(new SpaceItemDecoration(
                (int) (width * (116d / 2064)), (int) (height * (75d / 1920)), (int) (width * (30d / 2064))));

        // Configures the image loader before any card is bound and asks it for an image.
        StaticMethodPack.initImageLoader(this);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        FloatingActionButton actionButton = findViewById(R.id.fab);
        actionButton.setTag(R.drawable.add_grid);
        actionButton.setOnClickListener(addClickListener);


        findViewById(R.id.PM_imbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Only a fresh start runs the catalogue sync. After recreation, such as a rotation, the
        // grid is rebuilt straight from the database, with the column count of the new
        // orientation.
        if (savedInstanceState == null) {
            final SharedPreferences preferences = getSharedPreferences("GTCLOUD_Content", 0);
            progressDialog = new ProgressDialog(this);

            // The flag defaults to true, so the first open shows the first-time message, and it is
            // then written as false so later opens show the ordinary one. The flag is written
            // before the sync finishes, so a first sync that is cut short still counts as done.
            if (preferences.getBoolean("firstInProduct", true)) {
                progressDialog.setMessage(getString(R.string.Message_Check_and_Update_Product_First));
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("firstInProduct", false);
                editor.apply();
            } else {
                progressDialog.setMessage(getString(R.string.Message_Check_and_Update_Product));
            }
            // Not cancelable: it stays up until MyHandler receives the sync's message, which each
            // return path of updateAllProducts sends.
            progressDialog.setCancelable(false);
            progressDialog.show();
            new Thread(updateAllProducts).start();
        } else {
            setCases();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Loads every case newest first: by update_at descending, with ties broken by id descending,
     * so of two cases saved the same day the later-inserted one comes first. noCaseView is removed
     * before anything else, because adding a view that already has a parent throws. Then it
     * refreshes the adapter, creates it, or shows the message.
     */
    private void setCases() {
        List<Table_Case> caseList;
        caseList = DBManager.getInstance(getApplicationContext()).getCaseDao().queryBuilder()
                .orderDesc(Table_CaseDao.Properties.Update_at)
                .orderDesc(Table_CaseDao.Properties.Id)
                .list();

        frameLayout.removeView(noCaseView);

        int direction = getResources().getConfiguration().orientation;
        if (direction == Configuration.ORIENTATION_LANDSCAPE)
            colCount = 4;
        else
            colCount = 2;

        // An existing adapter is refilled in place; its layout manager, and the column count it
        // was made with, are kept.
        if (caseAdapter != null) {
            caseAdapter.resetData(caseList);
        }
        // The adapter is created only on the first non-empty result. An empty result shows the
        // message view, including when an existing adapter was just emptied by resetData. For
        // example, deleting the last case empties the grid and then adds noCaseView over it.
        if (caseList.size() > 0 && caseAdapter == null) {
            caseAdapter = new MyCaseAdapter(caseList);
            contentView.setAdapter(caseAdapter);
            contentView.setLayoutManager(new GridLayoutManager(this, colCount));
        } else if (caseList.size() == 0) {
            frameLayout.addView(noCaseView);
        }
    }

    /**
     * Runs on a worker thread and mirrors the server catalogue into the database. It marks every
     * local category and product as not alive, upserts each listed one as alive, downloads the
     * images that are needed, and finally removes categories that have no live products and no
     * cases. Message_CASE_Updated is sent once on each path, so the dialog always closes.
     */
    private Runnable updateAllProducts = new Runnable() {
        @Override
        public void run() {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo connectInfo = connectivityManager.getActiveNetworkInfo();
            // Offline: skip the request and just reload from the local database.
            if (connectInfo == null || !connectInfo.isConnectedOrConnecting()) {
                handler.obtainMessage(Message_CASE_Updated).sendToTarget();
                return;
            }

            final Connecter connecter = Connecter.getInstance();
            String jsonString = connecter.getJSONContent("products/all");
            // A null response means the request gave no content, and it is treated like being
            // offline: the grid reloads from local data.
            if (jsonString == null) {
                handler.obtainMessage(Message_CASE_Updated).sendToTarget();
                return;
            }

            try {
                JSONArray categoryList = new JSONArray(jsonString);
                Table_CategoryDao categoryDao = DBManager.getInstance(getApplicationContext()).getCategoryDao();
                Table_ProductDao productDao = DBManager.getInstance(getApplicationContext()).getProductDao();

                // Everything is marked not alive first. Only entries found in the response are set
                // alive again below, so whatever the server no longer lists stays dead and feeds
                // the cleanup at the end.
                List<Table_Category> all_categories = categoryDao.loadAll();
                for (Table_Category category : all_categories) {
                    category.setIsAlive(false);
                }
                categoryDao.updateInTx(all_categories);

                List<Table_Product> all_products = productDao.loadAll();
                for (Table_Product product : all_products) {
                    product.setIsAlive(false);
                }
                productDao.updateInTx(all_products);


                // Rows whose images need downloading. They are filled during the upsert and
                // processed only after it, so every row exists before any download starts.
                final List<Table_Category> updatedCategories = new ArrayList<>();
                final List<Table_Product> updatedProducts = new ArrayList<>();
                for (int i = 0; i < categoryList.length(); i++) {
                    JSONObject categoryObject = categoryList.getJSONObject(i);
                    Long categoryID = categoryObject.getLong("id");
                    // load returns null for an unknown id. The new entity then has a null id,
                    // which selects the insert branch below.
                    Table_Category category = categoryDao.load(categoryID);

                    if (category == null) {
                        category = new Table_Category();
                    }
                    category.setTw_name(categoryObject.getString("tw_name"));
                    category.setEn_name(categoryObject.getString("en_name"));
                    category.setJp_name(categoryObject.getString("jp_name"));
                    category.setWardrobe_height(categoryObject.getInt("wardrobe_height"));
                    category.setOnbox_height(categoryObject.getInt("onbox_height"));
                    category.setBackplane_height(categoryObject.getInt("backplane_height"));
                    category.setDesktop_height(categoryObject.getInt("desktop_height"));
                    category.setCabinet_height(categoryObject.getInt("cabinet_height"));
                    category.setSystem_height(categoryObject.getInt("system_height"));
                    category.setIsAlive(true);
                    category.setSort(categoryObject.getInt("sort"));
                    String url = categoryObject.getString("file_public_url");
                    // A category image is queued when its URL is new or changed, or when no local
                    // file is recorded yet. An unchanged URL with a stored path skips the
                    // download.
                    if ((category.getThumbnail_url() == null || !category.getThumbnail_url().equals(url)
                            || category.getThumbnail_path() == null)) {
                        category.setThumbnail_url(url);
                        updatedCategories.add(category);
                    }

                    // A new entity has no id. The server's id is set before inserting, so local
                    // category ids match the ids in the response.
                    if (category.getId() == null) {
                        category.setId(categoryID);
                        categoryDao.insert(category);
                    } else {
                        categoryDao.update(category);
                    }

                    JSONArray productList = categoryObject.getJSONArray("products");
                    for (int j = 0; j < productList.length(); j++) {
                        JSONObject productObject = productList.getJSONObject(j);
                        Long productID = productObject.getLong("id");
                        Table_Product product = productDao.load(productID);

                        if (product == null) {
                            product = new Table_Product();
                        }
                        // A product is always tied to the category it is listed under in this
                        // response, replacing any earlier category id.
                        product.setCategory_id(categoryID);
                        product.setTw_name(productObject.getString("tw_name"));
                        product.setEn_name(productObject.getString("en_name"));
                        product.setJp_name(productObject.getString("jp_name"));
                        product.setLabel(productObject.getString("label"));
                        product.setType_id(productObject.getInt("type_id"));
                        product.setWitdh(productObject.getInt("width"));
                        product.setHeight(productObject.getInt("height"));
                        product.setDes(productObject.getString("description"));
                        product.setThumbnail_url(productObject.getString("file_public_url"));
                        product.setIsAlive(true);
                        product.setSort(productObject.getInt("sort"));

                        // New products are always queued for download. Existing products are
                        // queued only when they have no stored file.
                        if (product.getId() == null) {
                            product.setId(productID);
                            updatedProducts.add(product);
                            productDao.insert(product);
                        } else {
                            if (product.getThumbnail_path() == null) {
                                updatedProducts.add(product);
                            }
                            productDao.update(product);
                        }
                    }
                }

                // Downloads each queued product image under a name built from its ids; for
                // example, category 3 and product 12 give "category3_product12_resource". A
                // download that returns null deletes the product row, so a product whose image
                // fails is not kept.
                for (Table_Product updatedProduct : updatedProducts) {
                    Long product_id = updatedProduct.getId();

                    String fileBasicName = "category" + updatedProduct.getCategory_id() + "_product" + product_id + "_resource";

                    String file_path = connecter.getFile(getApplicationContext(), updatedProduct.getThumbnail_url(), fileBasicName, null);
                    if (file_path == null) {
                        productDao.delete(updatedProduct);
                    } else {
                        updatedProduct.setThumbnail_path(file_path);
                        productDao.update(updatedProduct);
                    }
                }

                // Runs after the product downloads, so a category whose products were all deleted
                // above finds none and is deleted rather than fetching its image. The query has no
                // alive filter, so a category that only has dead products still gets its image.
                for (Table_Category updatedCategory : updatedCategories) {
                    Long category_id = updatedCategory.getId();

                    List<Table_Product> checkProducts = productDao.queryBuilder()
                            .where(Table_ProductDao.Properties.Category_id.eq(category_id))
                            .list();
                    if (checkProducts.size() > 0) {
                        String fileBasicName = "category" + category_id + "_thumbnail";

                        String file_path = connecter.getFile(getApplicationContext(), updatedCategory.getThumbnail_url(), fileBasicName, null);
                        // The path is stored as returned, null included; the category row is kept
                        // either way.
                        updatedCategory.setThumbnail_path(file_path);
                        categoryDao.update(updatedCategory);
                    } else {
                        categoryDao.delete(updatedCategory);
                    }
                }

                // Final cleanup per category. A category with no live product and no case
                // referring to it loses every product (image file and row), then its own image and
                // row. A category still used by a case is kept even when it is dead.
                Table_CaseDao caseDao = DBManager.getInstance(getApplicationContext()).getCaseDao();
                List<Table_Category> categories = categoryDao.loadAll();
                for (Table_Category category : categories) {
                    List<Table_Product> products = productDao.queryBuilder()
                            .where(Table_ProductDao.Properties.Category_id.eq(category.getId()),
                                    Table_ProductDao.Properties.IsAlive.eq(true))
                            .list();
                    long caseCount = caseDao.queryBuilder()
                            .where(Table_CaseDao.Properties.Category_id.eq(category.getId()))
                            .count();
                    if (products.size() == 0 && caseCount == 0L) {
                        products = productDao.queryBuilder().where(Table_ProductDao.Properties.Category_id.eq(category.getId())).list();
                        for (Table_Product product : products) {
                            if (product.getThumbnail_path() != null) {
                                new File(product.getThumbnail_path()).delete();
                            }
                            productDao.delete(product);
                        }
                        if (category.getThumbnail_path() != null) {
                            new File(category.getThumbnail_path()).delete();
                        }
                        categoryDao.delete(category);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                handler.obtainMessage(Message_CASE_Updated).sendToTarget();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return with this code reloads the list, whatever the result code.
        if (requestCode == REQUEST_CODE_NEED_SETCASE) {
            setCases();
        }
    }

    /**
     * Starts a new case by opening SonicShowActivity with only imgRes and lang; opening an
     * existing case adds CASE_ID instead. Tablets get a vertical slide transition, other devices a
     * horizontal one.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(SonicPMActivity.this, SonicShowActivity.class);
            intent.putExtra("imgRes", R.drawable.add_grid);
            intent.putExtra("lang", lang);
            startActivityForResult(intent, REQUEST_CODE_NEED_SETCASE);
            if (StaticMethodPack.isPad(getApplicationContext())) {
                overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
            } else {
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        }
    };

    /**
     * Grid of case cards. It holds the list passed to its constructor by setCases and refills that
     * same list in resetData. The card listeners are single shared objects that read the case from
     * the clicked view's tag, so one listener serves every card.
     */
    private class MyCaseAdapter extends RecyclerView.Adapter<MyCaseAdapter.ViewHolder> {
        private List<Table_Case> mData;
        /**
         * Set by the settings click just before the popup shows. The three menu actions, and the
         * background threads they start, all read it.
         */
        private Table_Case currentCase;

        private MyCaseAdapter(List<Table_Case> data) {
            mData = data;
        }

        /**
         * Clears and refills the same list object, then redraws every card.
         */
        private void resetData(List<Table_Case> data) {
            mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        }

        View.OnClickListener onSettingClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the Table_Case set in onBindViewHolder, which rewrites it on each
                // bind so a recycled card always points at its current case.
                currentCase = (Table_Case) v.getTag();
                PopupMenu popup = new PopupMenu(SonicPMActivity.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.case_menu_setting, popup.getMenu());
                popup.setOnMenuItemClickListener(onOptionClick);
                popup.show();
            }
        };
        View.OnClickListener onEnterClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object object = v.getTag();

                // The thumbnail tag is the case id as a Long, set when the card is bound, so an
                // untagged thumbnail does nothing.
                if (object == null || !(object instanceof Long))
                    return;

                Long case_id = (Long) object;

                Intent intent = new Intent();
                intent.setClass(SonicPMActivity.this, SonicShowActivity.class);
                intent.putExtra("CASE_ID", case_id);
                intent.putExtra("lang", lang);
                startActivityForResult(intent, REQUEST_CODE_NEED_SETCASE);
                if (StaticMethodPack.isPad(getApplicationContext())) {
                    overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
                } else {
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            }
        };

        PopupMenu.OnMenuItemClickListener onOptionClick = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Delete asks for confirmation first; copy and edit act at once.
                switch (item.getItemId()) {
                    case (R.id.pm_menu_setting_delete):
                        new AlertDialog.Builder(SonicPMActivity.this)
                                .setTitle(getText(R.string.Title_delete_case))
                                .setMessage(getText(R.string.Message_determine_delete_case))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Runs only after the user confirms. It replaces the
                                        // shared progressDialog, which MyHandler dismisses when
                                        // the delete message arrives.
                                        progressDialog = new ProgressDialog(SonicPMActivity.this);
                                        progressDialog.setCancelable(false);
                                        progressDialog.setMessage(getString(R.string.Text_Delete) + "...");
                                        progressDialog.show();
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Table_CaseDao caseDao = DBManager.getInstance(getApplicationContext()).getCaseDao();
                                                Table_ElementDao elementDao = DBManager.getInstance(getApplicationContext()).getElementDao();
                                                Table_CaseInfoDao caseInfoDao = DBManager.getInstance(getApplicationContext()).getCaseInfoDao();

                                                // The case's image files are removed first, then the
                                                // case row, its info row (keyed by the same id), and
                                                // each element with that case id. The message then
                                                // reloads the grid.
                                                Long case_id = currentCase.getId();
                                                if (currentCase.getThumbnail_path() != null)
                                                    new File(currentCase.getThumbnail_path()).delete();
                                                if (currentCase.getBackground_path() != null)
                                                    new File(currentCase.getBackground_path()).delete();
                                                caseDao.delete(currentCase);
                                                caseInfoDao.deleteByKey(case_id);

                                                List<Table_Element> elements = elementDao.queryBuilder()
                                                        .where(Table_ElementDao.Properties.Case_id.eq(case_id)).list();
                                                for (Table_Element element : elements) {
                                                    elementDao.delete(element);
                                                }
                                                handler.obtainMessage(Message_CASE_Deleted).sendToTarget();
                                            }
                                        }).start();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, null).show();
                        break;
                    case (R.id.pm_menu_setting_copy):
                        // Copying runs on a worker thread behind a non-cancelable dialog;
                        // Message_CASE_COPY ends it on both the success and failure paths.
                        progressDialog = new ProgressDialog(SonicPMActivity.this);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage(getString(R.string.Message_Loading));
                        progressDialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Table_CaseDao caseDao = DBManager.getInstance(getApplicationContext()).getCaseDao();

                                // The new case copies the original's category and its sizing and
                                // rule fields, with a fixed suffix added to the name. Its image
                                // paths are set only after the files are copied below.
                                Table_Case tc = new Table_Case();
                                tc.setName(currentCase.getName() + "_複製");
                                tc.setCategory_id(currentCase.getCategory_id());
                                tc.setRealMaxHeight(currentCase.getRealMaxHeight());
                                tc.setHeightScaleRate(currentCase.getHeightScaleRate());
                                tc.setMaxHeight(currentCase.getMaxHeight());
                                tc.setBackplaneRuleHeight(currentCase.getBackplaneRuleHeight());
                                tc.setDownCabinetRuleHeight(currentCase.getDownCabinetRuleHeight());
                                tc.setTopLine(currentCase.getTopLine());

                                Calendar calendar = Calendar.getInstance();
                                // Month is 0-based in Calendar, hence the +1. Month and day are
                                // zero-padded, so the list's order by this text is by date.
                                tc.setUpdate_at(String.format(Locale.US, "%d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)));
                                // insert returns the new row key. It names the copied files and
                                // links the copied elements and info to the new case.
                                Long newCaseId = caseDao.insert(tc);

                                // The attachments folder under the app's private files directory
                                // is created if missing. If creation fails, a toast is posted to
                                // the UI thread and copying stops; the case row inserted above
                                // remains, with no files, elements or info.
                                File attachmentsPath = new File(SonicPMActivity.this.getFilesDir(), "attachments");
                                if (!attachmentsPath.exists() && !attachmentsPath.mkdir()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), R.string.Message_Something_Error, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    handler.obtainMessage(Message_CASE_COPY).sendToTarget();
                                    return;
                                }

                                // The thumbnail is copied byte for byte in 1024-byte chunks to a
                                // file named by the new id; for example, id 8 gives
                                // "Case_8_Thumbnail.png". The path is saved only after the copy
                                // succeeds, so an IOException leaves the new case without a
                                // thumbnail.
                                if (currentCase.getThumbnail_path() != null) {
                                    File file = new File(currentCase.getThumbnail_path());
                                    File toFile = new File(attachmentsPath, "Case_" + newCaseId + "_Thumbnail.png");

                                    try {
                                        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(toFile));
                                        byte[] buffs = new byte[1024];
                                        int readLength;
                                        while ((readLength = bis.read(buffs)) != -1) {
                                            bos.write(buffs, 0, readLength);
                                        }
                                        bos.flush();
                                        bos.close();
                                        bis.close();

                                        tc.setThumbnail_path(toFile.getAbsolutePath());
                                        caseDao.update(tc);
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                // Same copy for the background image, named for example
                                // "Case_8_Background.png". A failure leaves the new case without a
                                // background path.
                                if (currentCase.getBackground_path() != null) {
                                    File file = new File(currentCase.getBackground_path());
                                    File toFile = new File(attachmentsPath, "Case_" + newCaseId + "_Background.png");

                                    try {
                                        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(toFile));
                                        byte[] buffs = new byte[1024];
                                        int readLength;
                                        while ((readLength = bis.read(buffs)) != -1) {
                                            bos.write(buffs, 0, readLength);
                                        }
                                        bos.flush();
                                        bos.close();
                                        bis.close();

                                        tc.setBackground_path(toFile.getAbsolutePath());
                                        caseDao.update(tc);
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                }


                                // Each element is copied field by field into a new row under the
                                // new case. img_path is copied as text, so both cases point at the
                                // same image file. Incase ids and block and desktop ids are copied
                                // unchanged, so links between elements keep their values in the
                                // copy.
                                Table_ElementDao elementDao = DBManager.getInstance(getApplicationContext()).getElementDao();
                                List<Table_Element> oldElements = elementDao.queryBuilder()
                                        .where(Table_ElementDao.Properties.Case_id.eq(currentCase.getId())).list();
                                for (Table_Element oldElement : oldElements) {
                                    Table_Element newElement = new Table_Element();
                                    newElement.setIncase_id(oldElement.getIncase_id());
                                    newElement.setCase_id(newCaseId);
                                    newElement.setProduct_id(oldElement.getProduct_id());
                                    newElement.setImg_path(oldElement.getImg_path());
                                    newElement.setType(oldElement.getType());
                                    newElement.setX(oldElement.getX());
                                    newElement.setY(oldElement.getY());
                                    newElement.setWidth(oldElement.getWidth());
                                    newElement.setHeight(oldElement.getHeight());
                                    newElement.setHeightToWidthRate(oldElement.getHeightToWidthRate());
                                    newElement.setRuleWidth(oldElement.getRuleWidth());
                                    newElement.setRuleHeight(oldElement.getRuleHeight());
                                    newElement.setRules(oldElement.getRules());
                                    newElement.setLeftBlock_id(oldElement.getLeftBlock_id());
                                    newElement.setRightBlock_id(oldElement.getRightBlock_id());
                                    newElement.setTopBlock_id(oldElement.getTopBlock_id());
                                    newElement.setDownBlock_id(oldElement.getDownBlock_id());
                                    newElement.setDesktop_id(oldElement.getDesktop_id());
                                    elementDao.insert(newElement);
                                }

                                // Case info is keyed by case id. The copy takes the new case's
                                // name as its project name and copies every other info field from
                                // the original.
                                Table_CaseInfoDao caseInfoDao = DBManager.getInstance(getApplicationContext()).getCaseInfoDao();
                                Table_CaseInfo oldCaseInfo = caseInfoDao.load(currentCase.getId());
                                Table_CaseInfo newCaseInfo = new Table_CaseInfo();
                                newCaseInfo.setCase_id(newCaseId);
                                newCaseInfo.setProject_name(tc.getName());
                                newCaseInfo.setPerson_name(oldCaseInfo.getPerson_name());
                                newCaseInfo.setTel(oldCaseInfo.getTel());
                                newCaseInfo.setEmail(oldCaseInfo.getEmail());
                                newCaseInfo.setAddress(oldCaseInfo.getAddress());
                                newCaseInfo.setRemark(oldCaseInfo.getRemark());
                                caseInfoDao.insert(newCaseInfo);

                                handler.obtainMessage(Message_CASE_COPY).sendToTarget();
                            }
                        }).start();
                        break;
                    // Opens InfoPageActivity for the case. Returning reloads the grid, which shows
                    // any changed name.
                    case (R.id.pm_menu_setting_edit):
                        Intent i = new Intent();
                        i.setClass(SonicPMActivity.this, InfoPageActivity.class);
                        i.putExtra("Case_id", currentCase.getId());
                        startActivityForResult(i, REQUEST_CODE_NEED_SETCASE);
                        break;
                }
                // Returns true for every item, marking the click as handled.
                return true;
            }
        };

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // Inflated against the parent so the card's layout params apply, but not attached; the
            // recycler adds it itself.
            View v = layoutInflater.inflate(R.layout.card_case, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Ensures the loader is configured before getInstance is used for this card.
            StaticMethodPack.initImageLoader(SonicPMActivity.this);
            ImageLoader imageLoader = ImageLoader.getInstance();

            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

            Table_Case tc = mData.get(position);
            // Only the picture needs a thumbnail path; a card without one shows none. Title, date
            // and both tags are filled for every case, since the settings and open actions depend
            // on those tags and a recycled card still holds another case's.
            if (tc.getThumbnail_path() != null) {
                // The thumbnail file becomes a content URI through FileProvider, with the
                // authority set to the package name plus ".fileprovider". getUriForFile throws
                // when the authority or the file's directory is not covered by a declared
                // provider.
                Uri uri = FileProvider.getUriForFile(SonicPMActivity.this.getApplicationContext(),
                        getPackageName() + ".fileprovider", new File(tc.getThumbnail_path())
                );
                Log.e("uri", uri.toString());
                imageLoader.displayImage(uri.toString(), holder.thumbnail);
            } else {
                // Passing null clears the image a recycled card may still show from another case.
                imageLoader.displayImage(null, holder.thumbnail);
            }
            holder.title.setText(tc.getName());
            holder.date.setText(tc.getUpdate_at());
            holder.setting.setTag(tc);
            holder.thumbnail.setTag(tc.getId());
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        /**
         * Listeners are attached once, when a holder is created, and read the tags set at bind
         * time. Card elevation is set only on Lollipop and later.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            CardView card;
            TextView title;
            TextView date;
            ImageView thumbnail;
            ImageButton setting;

            ViewHolder(View view) {
                super(view);
                card = view.findViewById(R.id.case_card);
                thumbnail = view.findViewById(R.id.case_card_thumbnail);
                title = view.findViewById(R.id.case_card_title);
                date = view.findViewById(R.id.case_card_date);
                setting = view.findViewById(R.id.case_card_setting);

                thumbnail.setOnClickListener(onEnterClick);
                setting.setOnClickListener(onSettingClick);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    card.setCardElevation(getResources().getDimension(R.dimen.one_grid_unit));
                }
            }
        }
    }

    /**
     * Static with a weak reference, so a pending message does not keep a finished activity alive.
     * A message that arrives after the activity is gone is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<SonicPMActivity> mActivity;

        private MyHandler(SonicPMActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SonicPMActivity activity = mActivity.get();
            if (activity != null) {
                // Dismissed and set to null so onDestroy and the next job do not act on a dialog
                // that is already closed.
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    activity.progressDialog = null;
                }
                // All three codes reload the grid the same way once the dialog is closed.
                switch (msg.what) {
                    case Message_CASE_COPY: {
                        activity.setCases();
                        break;
                    }
                    case Message_CASE_Deleted: {
                        activity.setCases();
                        break;
                    }
                    case Message_CASE_Updated: {
                        activity.setCases();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sets each card's margins from its position in the grid. The first row gets full vertical
     * space on top and later rows half; the bottom is always half. The first column gets the full
     * boundary on the left and the last column on the right, and inner sides get half the
     * horizontal space, so two neighbours add up to the full space.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int horizontalSpace;
        private int verticalSpace;
        private int boundarySpace;

        private SpaceItemDecoration(int horizontalSpace, int verticalSpace, int boundarySpace) {
            this.horizontalSpace = horizontalSpace;
            this.verticalSpace = verticalSpace;
            this.boundarySpace = boundarySpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Uses the layout position, which is the position the grid places the item at, to find
            // its row and column.
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();


            // Example with colCount 2: position 0 gets (boundary, vertical, h/2, v/2), and
            // position 1, being colCount-1, gets (h/2, vertical, boundary, v/2).
            if (position < colCount) {
                if (position == 0) {
                    outRect.set(boundarySpace, verticalSpace, horizontalSpace / 2, verticalSpace / 2);
                } else if (position == colCount - 1) {
                    outRect.set(horizontalSpace / 2, verticalSpace, boundarySpace, verticalSpace / 2);
                } else {
                    outRect.set(horizontalSpace / 2, verticalSpace, horizontalSpace / 2, verticalSpace / 2);
                }
            } else {
                // The column is position modulo colCount. With colCount 2, position 3 gives mod 1,
                // the last column: (h/2, v/2, boundary, v/2). With colCount 4, position 5 gives
                // mod 1, a middle column with halves on both sides.
                int mod = position % colCount;
                if (mod == 0) {
                    outRect.set(boundarySpace, verticalSpace / 2, horizontalSpace / 2, verticalSpace / 2);
                } else if (mod == colCount - 1) {
                    outRect.set(horizontalSpace / 2, verticalSpace / 2, boundarySpace, verticalSpace / 2);
                } else {
                    outRect.set(horizontalSpace / 2, verticalSpace / 2, horizontalSpace / 2, verticalSpace / 2);
                }
            }
        }
    }

    /**
     * The message view shown when no case exists. onCreate inflates it, and setCases adds or
     * removes it.
     */
    private View noCaseView;
}
