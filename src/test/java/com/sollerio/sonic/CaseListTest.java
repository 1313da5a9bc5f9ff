/*
 * Checks the case list screen reached through DesignerFlow. It covers how the product catalogue is
 * synced into the database with thumbnails and stale categories pruned, and how the stored
 * catalogue serves while offline. It also covers how cases are listed newest first, copied with
 * their elements, pictures and info, deleted, and opened. Tests seed rows before opening the
 * screen where a sync or the list must meet them. They then read rows back afterward, comparing
 * whole cases as strings.
 */
package com.sollerio.sonic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollerio.sonic.CustomizeFunction.SonicPMActivity;
import com.sollerio.sonic.CustomizeFunction.SonicShowActivity;
import com.sollerio.sonic.Database.Table_Case;
import com.sollerio.sonic.Database.Table_CaseInfo;
import com.sollerio.sonic.Database.Table_Category;
import com.sollerio.sonic.Database.Table_Element;
import com.sollerio.sonic.Database.Table_ElementDao;
import com.sollerio.sonic.Database.Table_Product;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** SonicPMActivity, the case list (job 18), opened from the main screen's designer button. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaseListTest extends DesignerFlow {

    /**
     * Builds a category with only its id, an English name and the alive flag, like one left over
     * from an earlier sync.
     */
    private static Table_Category stale(long id, boolean alive) {
        Table_Category category = new Table_Category();
        category.setId(id);
        category.setEn_name("Old " + id);
        category.setIsAlive(alive);
        return category;
    }

    @Test
    public void catalogueIsSyncedWithPicturesAndUnusedStaleCategoriesGo() {
        // Left by an earlier sync: categories the server no longer lists, one of them used by a case.
        db().getCategoryDao().insertInTx(stale(90, true), stale(91, true));
        // Category 90 has only a product and 91 is used by a case. After the sync only 91 is left,
        // so a product alone does not keep a category.
        Table_Product product = new Table_Product();
        product.setId(900L);
        product.setCategory_id(90L);
        db().getProductDao().insert(product);
        Table_Case used = new Table_Case();
        used.setCategory_id(91L);
        db().getCaseDao().insert(used);

        openCatalogue();
        List<Long> ids = new ArrayList<>();
        for (Table_Category c : db().getCategoryDao().loadAll()) ids.add(c.getId());
        // The two served categories plus the one a case still uses, in that order.
        assertEquals(Arrays.asList(1L, 2L, 91L), ids);
        for (long id : new long[]{1, 2}) {
            Table_Category c = db().getCategoryDao().load(id);
            // Each served category is marked alive, and its thumbnail file has been downloaded
            // with non-empty content.
            assertTrue(c.getIsAlive() && new File(c.getThumbnail_path()).length() > 0);
        }
        List<Table_Product> products = db().getProductDao().loadAll();
        // Only the served products remain, 17 + 9 of them, each alive with a non-empty thumbnail.
        assertEquals(17 + 9, products.size());
        for (Table_Product p : products) assertTrue(p.getLabel(), p.getIsAlive() && new File(p.getThumbnail_path()).length() > 0);
        // KB-T80's picture is missing on the server: dropped.
        assertNull(db().getProductDao().load(40L));
    }

    @Test
    public void offlineTheStoredCatalogueIsUsed() {
        // The catalogue is synced online first, so that the offline reopen has a stored one to
        // use.
        openCatalogue();
        // A sync would remove this category: it has no products and no case.
        db().getCategoryDao().insert(stale(90, false));
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        SonicPMActivity pm = reopenCatalogue();
        // Category 90 is still present, so no sync ran while offline.
        assertEquals(3, db().getCategoryDao().count());
        ViewGroup content = pm.findViewById(R.id.content_sonic_pm);
        // Child 1 of the content view is the empty-list message, since no case exists yet.
        assertEquals("No cases yet. Tap + to create one.", ((TextView) content.getChildAt(1)).getText().toString());
        SonicShowActivity show = newDesign(pm, 1);
        // The design opened offline still offers the stored base cabinet products.
        assertEquals(Arrays.asList("KB-D60", "KB-D80"), offered(show, block(views(show).get(0)), "Base cabinet"));
    }

    @Test
    public void casesNewestFirstAreCopiedWithTheirElementsPicturesAndInfoAndDeleted() throws Exception {
        SonicPMActivity pm = openCatalogue();
        // Both permissions are granted up front, so taking a picture starts the camera request
        // instead of a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        SonicShowActivity show = newDesign(pm, 0);
        Intent opened = lastIntent;
        place(show, kitchen(show)[4].getRightBlock(), "System", "KA-S60");
        menu(show.findViewById(R.id.Show_imbtn_takepic), 0);
        // Answers the camera request with a 40×30 bitmap in the "data" extra, standing in for the
        // picture taken.
        shadowOf(show).receiveResult(shadowOf(show).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        show.onBackPressed();
        waitFor("the first case", show::isFinishing);
        // Robolectric does not return the finished screen's result on its own, so it is delivered
        // to the list by hand.
        shadowOf(pm).receiveResult(opened, Activity.RESULT_CANCELED, null);
        Table_CaseInfo info = db().getCaseInfoDao().load(1L);
        // The person name is set straight in the database, so the copy can be shown to carry it
        // over.
        info.setPerson_name("Ann Lee");
        db().getCaseInfoDao().update(info);

        SonicShowActivity second = newDesign(pm, 1);
        opened = lastIntent;
        place(second, block(views(second).get(0)), "Wardrobe", "KB-W60");
        second.onBackPressed();
        waitFor("the second case", second::isFinishing);
        shadowOf(pm).receiveResult(opened, Activity.RESULT_CANCELED, null);
        // The newest case is listed first.
        assertEquals(Arrays.asList("專案#2", "專案#1"), titles(pm));

        // Item 1 of a card's setting menu copies the case. The copy becomes case 3, named with the
        // "_複製" suffix, and keeps the category.
        menu(card(pm, "專案#1").findViewById(R.id.case_card_setting), 1);
        waitFor("the copy", () -> titles(pm).size() == 3);
        Table_Case original = db().getCaseDao().load(1L), copy = db().getCaseDao().load(3L);
        assertEquals("專案#1_複製", copy.getName());
        assertEquals(original.getCategory_id(), copy.getCategory_id());
        // Equal element strings mean every element was copied with its product, place, size and
        // neighbour links.
        assertEquals(elements(1L), elements(3L));
        // The thumbnail and background are copied to new paths with identical bytes, not shared
        // with the original.
        for (String[] paths : new String[][]{{original.getThumbnail_path(), copy.getThumbnail_path()}, {original.getBackground_path(), copy.getBackground_path()}}) {
            assertNotEquals(paths[0], paths[1]);
            assertArrayEquals(Files.readAllBytes(new File(paths[0]).toPath()), Files.readAllBytes(new File(paths[1]).toPath()));
        }
        Table_CaseInfo copied = db().getCaseInfoDao().load(3L);
        // The copied info takes the copy's name as its project name and keeps the person name.
        assertEquals(Arrays.asList("專案#1_複製", "Ann Lee"), Arrays.asList(copied.getProject_name(), copied.getPerson_name()));

        // Item 2 deletes the case once the dialog is confirmed. The copy's case, info, elements
        // and files go, while the original's files stay.
        menu(card(pm, "專案#1_複製").findViewById(R.id.case_card_setting), 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the delete", () -> titles(pm).size() == 2);
        assertNull(db().getCaseDao().load(3L));
        assertNull(db().getCaseInfoDao().load(3L));
        assertEquals(0, elements(3L).size());
        assertFalse(new File(copy.getThumbnail_path()).exists() || new File(copy.getBackground_path()).exists());
        assertTrue(new File(original.getThumbnail_path()).exists() && new File(original.getBackground_path()).exists());
    }

    @Test
    public void aCaseWithoutAThumbnailShowsItsOwnTitleAndOpens() {
        // Only a name, category and update date are set; no thumbnail or info row exists.
        Table_Case old = new Table_Case();
        old.setName("Old kitchen");
        old.setCategory_id(1L);
        old.setUpdate_at("2020-01-02");
        db().getCaseDao().insert(old);
        SonicPMActivity pm = openCatalogue();
        View card = cards(pm).get(0);
        assertEquals(Arrays.asList("Old kitchen", "2020-01-02"), Arrays.asList(text(card, R.id.case_card_title), text(card, R.id.case_card_date)));
        card.findViewById(R.id.case_card_thumbnail).performClick();
        // Tapping the thumbnail starts an activity that carries this case's id as CASE_ID.
        assertEquals(old.getId().longValue(), shadowOf(pm).getNextStartedActivity().getLongExtra("CASE_ID", -1));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> titles(SonicPMActivity pm) {
        // Card titles in display order, newest first.
        List<String> titles = new ArrayList<>();
        for (View card : cards(pm)) titles.add(((TextView) card.findViewById(R.id.case_card_title)).getText().toString());
        return titles;
    }

    private static View card(SonicPMActivity pm, String title) {
        // indexOf gives -1 for an unknown title, and get then throws, failing the test.
        return cards(pm).get(titles(pm).indexOf(title));
    }

    /** A case's elements: kind, product, place and size, links. */
    private static List<String> elements(long caseId) {
        // One string per element lets two cases be compared with a single assertEquals.
        List<String> list = new ArrayList<>();
        for (Table_Element e : db().getElementDao().queryBuilder().where(Table_ElementDao.Properties.Case_id.eq(caseId))
                .orderAsc(Table_ElementDao.Properties.Incase_id).list()) {
            list.add(e.getType() + " " + e.getProduct_id() + " " + e.getX() + "," + e.getY() + " " + e.getWidth() + "x" + e.getHeight()
                    + " " + e.getLeftBlock_id() + " " + e.getRightBlock_id() + " " + e.getTopBlock_id() + " " + e.getDownBlock_id() + " " + e.getDesktop_id());
        }
        return list;
    }
}
