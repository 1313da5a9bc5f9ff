/*
 * Robolectric tests that drive the design screen end to end through the inherited helpers. Each
 * test opens the case list, starts a new design in a category and places catalogue elements on
 * placeholder slots. It then checks the drawn layout parameters, the totals text, the picker's
 * tabs and offered labels, the dialogs, touch gestures, the background picture and saving. Each
 * test builds its own activities, while the database reached through db() carries a saved case
 * from a save into a later reopen within the same test. Native graphics mode makes bitmaps,
 * drawing and screenshots produce real pixels.
 */
package com.sollerio.sonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.sollerio.sonic.BasicFunction.Widget.BaseFragment;
import com.sollerio.sonic.CustomizeFunction.SonicPMActivity;
import com.sollerio.sonic.CustomizeFunction.SonicShowActivity;
import com.sollerio.sonic.CustomizeFunction.block.Block;
import com.sollerio.sonic.Database.Table_Case;
import com.sollerio.sonic.Database.Table_Category;
import com.sollerio.sonic.Database.Table_Product;
import com.sollerio.sonic.Database.Table_ProductDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** SonicShowActivity, the design screen (job 19), driven from the main screen's designer button. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignerTest extends DesignerFlow {

    /**
     * Covers the category picker that a new design opens with: thumbnail cards named by category,
     * switching to the list view, picking from the list, and backing out without a choice.
     */
    @Test
    public void newDesignAsksForACategoryInThumbnailOrListView() {
        // The add button is clicked by hand rather than through newDesign, so the picker dialog
        // can be inspected before any category is chosen.
        SonicPMActivity pm = openCatalogue();
        pm.findViewById(R.id.fab).performClick();
        SonicShowActivity show = next(SonicShowActivity.class);
        // dialog() idles the main looper first, so the fragment tagged "dialog" has been added and
        // has a view by the time it is read.
        View page = dialog(show).getView();
        ViewGroup cards = page.findViewById(R.id.optcate_layout_thumb);
        assertEquals("Kitchen A", text(cards.getChildAt(0), R.id.category_item_name));
        assertEquals("Kitchen B", text(cards.getChildAt(1), R.id.category_item_name));
        // The category picture may arrive after the card is shown, so the test polls the first
        // card's image view for a drawable instead of asserting at once.
        waitFor("the category's picture", () -> ((ImageView) cards.getChildAt(0).findViewById(R.id.category_item_img)).getDrawable() != null);

        // The list-view toggle hides the picture-mode layout (GONE) and shows a list holding the
        // same two categories in the same order as the cards.
        page.findViewById(R.id.optcate_im_viewlist).performClick();
        ListView list = page.findViewById(R.id.optcate_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.optcate_layout_picmode).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Kitchen B", ((Table_Category) list.getAdapter().getItem(1)).getEn_name());
        // A null view is passed, so the pick rests on position and id alone; position 1 chooses
        // Kitchen B, and afterwards the dialog fragment must be gone.
        list.performItemClick(null, 1, 1);
        idle();
        assertNull(dialog(show));
        // One square placeholder; it offers Kitchen B's base cabinets.
        assertEquals(1, views(show).size());
        // The single seed is a square block of type 7, and offering only Kitchen B's base cabinets
        // shows that the list pick set the design's category.
        Block seed = block(views(show).get(0));
        assertEquals(7, seed.getType());
        assertEquals(at(show, seed).width, at(show, seed).height);
        assertEquals(Arrays.asList("KB-D60", "KB-D80"), offered(show, seed, "Base cabinet"));

        // Back in the picker without a category closes the new design.
        pm.findViewById(R.id.fab).performClick();
        // A second design opened from the same case list; pressing the picker's back button
        // without choosing a category must finish this activity.
        SonicShowActivity other = next(SonicShowActivity.class);
        dialog(other).getView().findViewById(R.id.optcate_btn_back).performClick();
        assertTrue(other.isFinishing());
    }

    /**
     * Reads a TextView inside the given view rather than searching a whole activity, so it works
     * on cards and dialog contents.
     */
    private static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Checks that the picker offers one tab per element type allowed at the tapped slot, and that
     * each tab lists only elements whose sizes fit that slot.
     */
    @Test
    public void pickerHasOneTabPerAllowedTypeWithItemsFilteredBySize() {
        SonicPMActivity pm = openCatalogue();
        // Kitchen A's system units are no longer live: no System tab.
        Table_ProductDao products = db().getProductDao();
        // Every Kitchen A product row with type id 7 is marked not alive and written back before
        // the design opens, so the seed's picker must lack a System tab.
        for (Table_Product p : products.queryBuilder().where(Table_ProductDao.Properties.Type_id.eq(7), Table_ProductDao.Properties.Category_id.eq(1L)).list()) {
            p.setIsAlive(false);
            products.update(p);
        }
        // Category index 0 is the first thumbnail card, Kitchen A.
        SonicShowActivity show = newDesign(pm, 0);
        Block seed = block(views(show).get(0));
        tap(show, seed);
        // Tab order is asserted exactly; tabs() reads one TextView title per child of the strip
        // inside the opt_tab view.
        assertEquals(Arrays.asList("Base cabinet", "Movable cabinet", "Back panel", "Wardrobe"), tabs(show));
        // All three back panels are listed at the unconstrained seed; above a base cabinet the
        // same tab narrows to one.
        assertEquals(Arrays.asList("KA-B60", "KA-B90", "KA-B60S"), labelsOf(tab(show, "Back panel")));
        dialog(show).dismiss();

        Block down = place(show, seed, "Base cabinet", "KA-D60");
        // The slot above a placed base cabinet allows only back panels, so the picker shows a
        // single tab.
        tap(show, down.getTopBlock());
        assertEquals(Collections.singletonList("Back panel"), tabs(show));
        dialog(show).dismiss();
        // Above a 600 x 800 base cabinet: 1260 high and 600 wide only.
        assertEquals(Collections.singletonList("KA-B60"), offered(show, down.getTopBlock(), "Back panel"));
        // Beside it: base cabinets of its height, movable cabinets lower than it.
        assertEquals(Arrays.asList("KA-D60", "KA-D90"), offered(show, down.getRightBlock(), "Base cabinet"));
        assertEquals(Arrays.asList("KA-M45", "KA-M60"), offered(show, down.getRightBlock(), "Movable cabinet"));
        // Once the back panel is placed, the base cabinet's worktop slot and the panel's
        // wall-cabinet slot each offer only the 600-wide element of their tab.
        Block back = place(show, down.getTopBlock(), "Back panel", "KA-B60");
        assertEquals(Collections.singletonList("KA-DT60"), offered(show, down.getDesktopBlock(), "Worktop"));
        assertEquals(Collections.singletonList("KA-T60"), offered(show, back.getTopBlock(), "Wall cabinet"));
    }

    /**
     * Reads the labels of a tab that is already open, without tapping or dismissing, and expects
     * the list's adapter to be set.
     */
    private static List<String> labelsOf(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) labels.add(((Block) list.getAdapter().getItem(i)).getLabel());
        return labels;
    }

    /**
     * Builds a full row through kitchen(), adds a system unit and a second back panel with a
     * movable cabinet, then checks every element's box against the others and against the floor
     * and ceiling lines.
     */
    @Test
    public void eachElementTypeIsPlacedAndGrowsNewPlaceholders() throws Exception {
        SonicShowActivity show = newDesign(openCatalogue(), 0);
        Block[] k = kitchen(show);
        Block down = k[0], back = k[1], top = k[2], desk = k[3], ward = k[4];
        Block sys = place(show, ward.getRightBlock(), "System", "KA-S60");
        Block back2 = place(show, down.getLeftBlock(), "Back panel", "KA-B60");
        // The placeholder right of the system unit supplies the ceiling and floor lines that the
        // later checks compare against.
        RelativeLayout.LayoutParams full = at(show, sys.getRightBlock());
        int ceiling = full.topMargin, floor = full.topMargin + full.height;
        // The slot under a back panel fills the height down to the floor.
        assertEquals(floor, at(show, back2.getDownBlock()).topMargin + at(show, back2.getDownBlock()).height, 1);
        Block mov = place(show, back2.getDownBlock(), "Movable cabinet", "KA-M60");
        // Writes a PNG of the screen to target/designer.png for visual inspection; it asserts
        // nothing.
        screenshot(show, "target/designer.png");

        // Margins and sizes are pixels in the design area; most checks on a top plus a height
        // allow 1 pixel of rounding, while boxes copied between blocks are compared exactly.
        RelativeLayout.LayoutParams d = at(show, down), b = at(show, back), t = at(show, top), w = at(show, desk),
                wr = at(show, ward), s = at(show, sys), b2 = at(show, back2), m = at(show, mov);
        assertEquals(floor, d.topMargin + d.height, 1);
        assertEquals(ceiling, b.topMargin);
        assertEquals(d.leftMargin, b.leftMargin);
        assertEquals(d.width, b.width);
        // The wall cabinet shares the back panel's left, top and width.
        assertEquals(Arrays.asList(b.leftMargin, b.topMargin, b.width), Arrays.asList(t.leftMargin, t.topMargin, t.width));
        // The worktop fills the gap between the back panel's bottom and the base cabinet's top,
        // with the panel's left and width.
        assertEquals(b.topMargin + b.height, w.topMargin, 1);
        assertEquals(Arrays.asList(b.leftMargin, b.width), Arrays.asList(w.leftMargin, w.width));
        assertEquals(d.topMargin, w.topMargin + w.height, 1);
        // The wardrobe starts at the base cabinet's right edge and spans ceiling to floor; the
        // system unit follows it and stands on the floor.
        assertEquals(Arrays.asList(d.leftMargin + d.width, ceiling, floor), Arrays.asList(wr.leftMargin, wr.topMargin, wr.topMargin + wr.height));
        assertEquals(wr.leftMargin + wr.width, s.leftMargin);
        assertEquals(floor, s.topMargin + s.height, 1);
        // The second back panel sits one panel width left of the first and also starts at the
        // ceiling.
        assertEquals(b.leftMargin - b.width, b2.leftMargin, 1);
        assertEquals(ceiling, b2.topMargin);
        assertEquals(b2.leftMargin, m.leftMargin);
        // The movable cabinet only has to fit between the second panel's bottom and the floor, not
        // touch either.
        assertTrue(m.topMargin >= b2.topMargin + b2.height && m.topMargin + m.height <= floor);
        // New placeholders: a wall-cabinet and a worktop slot on the new back panel, a slot left of it.
        assertEquals(Arrays.asList(7, 7, 7), Arrays.asList(back2.getTopBlock().getType(), back2.getDesktopBlock().getType(), back2.getLeftBlock().getType()));
        // 2400 is four 600-wide columns: the new back panel, the base cabinet, the wardrobe and
        // the system unit; 2100 is the figure the wardrobe's info dialog also shows.
        assertEquals("Total width : 2400", text(show, R.id.Show_text_width));
        assertEquals("Total height : 2100", text(show, R.id.Show_text_height));
    }

    /**
     * Follows the width and height texts as elements are added, from empty before any element to
     * sums over the placed ones.
     */
    @Test
    public void totalsFollowTheLayout() {
        SonicShowActivity show = newDesign(openCatalogue(), 0);
        assertEquals("", text(show, R.id.Show_text_width));
        // A lone back panel gives a height of 1260, the back panel height named in the picker
        // test.
        Block back = place(show, block(views(show).get(0)), "Back panel", "KA-B60");
        assertEquals("Total height : 1260", text(show, R.id.Show_text_height));
        place(show, back.getDownBlock(), "Movable cabinet", "KA-M60");
        // A worktop shares the leftmost x with the panel and cabinet, but the walk never starts there.
        place(show, back.getDesktopBlock(), "Worktop", "KA-DT60");
        // 1900 less the panel's 1260 leaves 640 for the worktop and the movable cabinet stacked
        // under the panel; the width stays at the single 600 column.
        assertEquals("Total width : 600", text(show, R.id.Show_text_width));
        assertEquals("Total height : 1900", text(show, R.id.Show_text_height));
        place(show, back.getLeftBlock(), "Movable cabinet", "KA-M45");
        // Widths add up along the row; the height is the back panel, worktop and cabinet under it.
        assertEquals("Total width : 1050", text(show, R.id.Show_text_width));
        assertEquals("Total height : 1900", text(show, R.id.Show_text_height));
    }

    /**
     * Tapping a placed wardrobe opens its info dialog; its delete button turns the block back into
     * a placeholder on the same view.
     */
    @Test
    public void tappedElementShowsItsInfoWhoseDeleteRemovesIt() {
        SonicShowActivity show = newDesign(openCatalogue(), 0);
        Block ward = kitchen(show)[4];
        // The view is kept before the delete because the same ImageView is afterwards tagged with
        // a type 7 placeholder block.
        ImageView wardView = view(show, ward);
        tap(show, ward);
        View info = dialog(show).getView();
        assertEquals("Wardrobe 60", text(info, R.id.BlockInfo_tv_title));
        assertEquals("Wardrobe 60\n2100\n600", text(info, R.id.BlockInfo_tv_content));
        info.findViewById(R.id.BlockInfo_btn_delete).performClick();
        idle();
        assertEquals(0, count(show, 3));
        assertEquals(7, block(wardView).getType());
        // After the delete there are two placeholders among six drawn views, and the width total
        // drops to the base cabinet's 600.
        assertEquals(Arrays.asList(2, 6), Arrays.asList(count(show, 7), views(show).size()));
        assertEquals("Total width : 600", text(show, R.id.Show_text_width));
    }

    /**
     * In delete mode the delete button shows a hint, taps mark blocks by giving their drawable a
     * colour filter, and the fab removes all marked blocks in one go.
     */
    @Test
    public void deleteModeRemovesTheMarkedElementsTogether() {
        SonicShowActivity show = newDesign(openCatalogue(), 0);
        Block[] k = kitchen(show);
        Block back = k[1], top = k[2], desk = k[3];
        show.findViewById(R.id.Show_imbtn_delete).performClick();
        assertEquals(View.VISIBLE, show.findViewById(R.id.Show_text_deleteMessage).getVisibility());
        // tap(show, block) picks a point that no other placeholder, wall cabinet or worktop
        // covers, so the wall cabinet and worktop over the back panel can each be hit.
        tap(show, top);
        tap(show, desk);
        assertNotNull(view(show, top).getDrawable().getColorFilter());
        // The same fab that shares the list in normal mode confirms the deletion here.
        show.findViewById(R.id.fab).performClick();
        idle();
        // Types 0 and 6, the wall cabinet and worktop just marked, are gone, while types 1, 2 and
        // 3 (back panel, base cabinet, wardrobe) remain one each.
        assertEquals(Arrays.asList(0, 0, 1, 1, 1), Arrays.asList(count(show, 0), count(show, 6), count(show, 1), count(show, 2), count(show, 3)));
        assertEquals(View.GONE, show.findViewById(R.id.Show_text_deleteMessage).getVisibility());
        // The wall-cabinet slot left on the 600 back panel still takes 600 wide ones only.
        assertEquals(Collections.singletonList("KA-T60"), offered(show, back.getTopBlock(), "Wall cabinet"));
    }

    /**
     * A one-finger drag moves every drawn block by the drag offset (30, 20); a pinch spreading
     * from 200 to 240 pixels scales sizes by 240 / 200 = 1.2 and keeps neighbours adjacent.
     */
    @Test
    public void layoutPansAndPinches() {
        SonicShowActivity show = newDesign(openCatalogue(), 0);
        Block down = place(show, block(views(show).get(0)), "Base cabinet", "KA-D60");
        View area = show.findViewById(R.id.content_sonic_show);
        // positions() snapshots margins in drawing order, which the drag leaves unchanged, so the
        // indices line up before and after.
        List<int[]> before = positions(show);
        touch(area, MotionEvent.ACTION_DOWN, 100, 300);
        touch(area, MotionEvent.ACTION_MOVE, 130, 320);
        touch(area, MotionEvent.ACTION_UP, 130, 320);
        List<int[]> after = positions(show);
        for (int i = 0; i < before.size(); i++) {
            assertEquals(before.get(i)[0] + 30, after.get(i)[0]);
            assertEquals(before.get(i)[1] + 20, after.get(i)[1]);
        }
        int height = at(show, down).height;
        pinch(area, 200, 240);
        // The new height is compared with 1.2 times the old one within 2 pixels, leaving room for
        // integer rounding of layout sizes.
        assertEquals(height * 1.2, at(show, down).height, 2);
        assertEquals(at(show, down).leftMargin + at(show, down).width, at(show, down.getRightBlock()).leftMargin, 1);
    }

    /**
     * Deletes a system unit so its view becomes a floor slot, then pinches and checks that the
     * slot scaled by 1.2 with its bottom still level with the wardrobe's bottom.
     */
    @Test
    public void pinchScalesTheSlotADeletedSystemUnitLeavesOnTheFloor() {
        SonicShowActivity show = newDesign(openCatalogue(), 0);
        Block down = place(show, block(views(show).get(0)), "Base cabinet", "KA-D60");
        Block ward = place(show, down.getRightBlock(), "Wardrobe", "KA-W60");
        Block sys = place(show, ward.getRightBlock(), "System", "KA-S60");
        ImageView slot = view(show, sys);
        tap(show, sys);
        dialog(show).getView().findViewById(R.id.BlockInfo_btn_delete).performClick();
        idle();
        // The height is read from the view kept before the delete, which now carries the
        // placeholder.
        int height = slot.getLayoutParams().height;
        pinch(show.findViewById(R.id.content_sonic_show), 200, 240);
        RelativeLayout.LayoutParams w = at(show, ward), s = (RelativeLayout.LayoutParams) slot.getLayoutParams();
        assertEquals(7, block(slot).getType());
        assertEquals(height * 1.2, s.height, 2);
        assertEquals(w.topMargin + w.height, s.topMargin + s.height, 1);
    }

    /**
     * Copies the int margins into fresh arrays, so later layout changes do not alter the snapshot.
     */
    private static List<int[]> positions(SonicShowActivity show) {
        List<int[]> list = new ArrayList<>();
        for (ImageView v : views(show)) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
            list.add(new int[]{p.leftMargin, p.topMargin});
        }
        return list;
    }

    /** Two fingers down, spread from one distance to another, lifted. */
    private static void pinch(View area, float from, float to) {
        // Pointer ids 0 and 1; the second pointer's index is shifted into the action bits so that
        // POINTER_DOWN and POINTER_UP refer to index 1.
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pp[1].id = 1;
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The event order follows a real gesture: the first finger goes down alone, the second
        // joins at the same spread, both move to the new spread, then they lift in reverse order.
        area.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 1, pp, from));
        area.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | second, 2, pp, from));
        area.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 2, pp, to));
        area.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | second, 2, pp, to));
        area.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 1, pp, to));
        idle();
    }

    /**
     * Both fingers are at y 300, the first at x 300 and the second spread pixels to its right, so
     * the spread is the finger distance; with count 1 only the first pointer is used.
     */
    private static MotionEvent fingers(int action, int count, MotionEvent.PointerProperties[] pp, float spread) {
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        c[0].x = 300;
        c[1].x = 300 + spread;
        c[0].y = c[1].y = 300;
        return MotionEvent.obtain(0, 0, action, count, pp, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Checking the preview switch makes placeholders (type 7) INVISIBLE, so they keep their space,
     * and unchecking shows every view again.
     */
    @Test
    public void previewSwitchHidesThePlaceholders() {
        SonicShowActivity show = newDesign(openCatalogue(), 0);
        kitchen(show);
        Switch mode = show.findViewById(R.id.Show_switch);
        mode.setChecked(true);
        for (ImageView v : views(show)) assertEquals(block(v).getType() == 7 ? View.INVISIBLE : View.VISIBLE, v.getVisibility());
        mode.setChecked(false);
        for (ImageView v : views(show)) assertEquals(View.VISIBLE, v.getVisibility());
    }

    /** Makes a gallery app answer the background menu's picture request. */
    private static void addGallery(SonicShowActivity show) {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(show.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
    }

    @Test
    public void backgroundFromGalleryOrCameraOrCleared() throws Exception {
        SonicShowActivity show = newDesign(openCatalogue(), 0);
        place(show, block(views(show).get(0)), "Wardrobe", "KA-W60");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        addGallery(show);
        ImageView background = show.findViewById(R.id.Show_im_background);
        View button = show.findViewById(R.id.Show_imbtn_takepic);

        // Menu items 1, 2 and 0 of the background button are gallery, clear and camera, as the
        // intents started and the background show; each result is fed back with receiveResult.
        menu(button, 1);
        Intent chooser = shadowOf(show).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Any existing image file can answer as the gallery; the category's thumbnail is used and
        // exposed through the app's FileProvider authority.
        File picture = new File(db().getCategoryDao().load(1L).getThumbnail_path());
        Uri uri = FileProvider.getUriForFile(show, "com.sollerio.sonic.fileprovider", picture);
        shadowOf(show).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        // The gallery picture shows only after a wait, so the drawable is polled.
        waitFor("the gallery picture", () -> background.getDrawable() != null);

        menu(button, 2);
        assertNull(background.getDrawable());

        menu(button, 0);
        Intent camera = shadowOf(show).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries a 40 x 30 bitmap in the "data" extra, and the background is
        // checked right away, with no wait.
        shadowOf(show).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertNotNull(background.getDrawable());
        // Saving keeps the camera picture as the case's background.
        show.onBackPressed();
        waitFor("the save", show::isFinishing);
        // The saved file name is built from the case id, e.g. case 1 gives Case_1_Background.png,
        // and the file must be non-empty.
        Table_Case saved = db().getCaseDao().loadAll().get(0);
        assertTrue(new File(saved.getBackground_path()).getName().equals("Case_" + saved.getId() + "_Background.png")
                && new File(saved.getBackground_path()).length() > 0);
    }

    /**
     * Two gallery pictures in turn, each 300 wide and half the area height, check that each new
     * picture replaces the previous one and keeps its height.
     */
    @Test
    public void galleryPicturesOfHalfTheAreaHeightReplaceOneAnotherWhileDrawn() throws Exception {
        SonicShowActivity show = newDesign(openCatalogue(), 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        addGallery(show);
        ImageView background = show.findViewById(R.id.Show_im_background);
        // A picture as high as the size the background is scaled to: half the area below the bars.
        android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
        show.getWindowManager().getDefaultDisplay().getMetrics(dm);
        android.content.res.TypedArray a = show.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        // half = (screen height - action bar - status bar) / 2; e.g. a 1200 pixel screen with 200
        // pixels of bars gives 500.
        int half = (dm.heightPixels - (int) a.getDimension(0, 0) - show.getResources().getDimensionPixelSize(R.dimen.status_height)) / 2;
        a.recycle();
        Bitmap first = null;
        for (String name : new String[]{"first.png", "second.png"}) {
            File picture = new File(show.getFilesDir(), name);
            FileOutputStream out = new FileOutputStream(picture);
            // The PNG is written with the computed height, then offered through a FileProvider URI
            // as the gallery's answer.
            Bitmap.createBitmap(300, half, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            menu(show.findViewById(R.id.Show_imbtn_takepic), 1);
            Intent chooser = shadowOf(show).getNextStartedActivityForResult().intent;
            shadowOf(show).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(FileProvider.getUriForFile(show, "com.sollerio.sonic.fileprovider", picture)));
            // The picture is read off the main thread; the screen is drawn while the earlier one
            // still shows, and again with the new one.
            long end = System.currentTimeMillis() + 15000;
            while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) Thread.sleep(20);
            // One screenshot is taken while the loop has pending work, before it runs, and another
            // after idling with the new picture.
            screenshot(show, "target/designer-background.png");
            idle();
            // The drawn bitmap must be a new object of the half height; first starts null, so the
            // first round effectively checks only the height.
            Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
            assertTrue(shown != first && shown.getHeight() == half);
            screenshot(show, "target/designer-background.png");
            first = shown;
        }
    }

    /**
     * Saving with a camera background, reopening by CASE_ID, clearing the background and saving
     * again must leave the case's background path null.
     */
    @Test
    public void aClearedBackgroundOfASavedCaseStaysClearedAfterSaving() {
        SonicShowActivity show = newDesign(openCatalogue(), 0);
        place(show, block(views(show).get(0)), "Wardrobe", "KA-W60");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        menu(show.findViewById(R.id.Show_imbtn_takepic), 0);
        shadowOf(show).receiveResult(shadowOf(show).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        show.onBackPressed();
        waitFor("the save", show::isFinishing);
        assertNotNull(db().getCaseDao().load(1L).getBackground_path());

        // The reopen reuses the intent that started the design screen and adds CASE_ID 1, the case
        // whose background path the first save set.
        SonicShowActivity again = Robolectric.buildActivity(SonicShowActivity.class, new Intent(lastIntent).putExtra("CASE_ID", 1L)).setup().get();
        ImageView background = again.findViewById(R.id.Show_im_background);
        // Waits for both the blocks and the stored background, so the clear acts on a loaded
        // picture.
        waitFor("the saved design and background", () -> views(again).size() > 0 && background.getDrawable() != null);
        menu(again.findViewById(R.id.Show_imbtn_takepic), 2);
        again.onBackPressed();
        waitFor("the save", again::isFinishing);
        assertNull(db().getCaseDao().load(1L).getBackground_path());
    }

    /**
     * Reopens a saved case, taps the slot right of the base cabinet, recreates the activity with
     * the picker open, and checks that the restored Base cabinet page still lists KA-D60 and
     * KA-D90.
     */
    @Test
    public void aReopenedCasesPickerKeepsItsSizeRulesWhenTheScreenIsRecreated() {
        SonicShowActivity show = newDesign(openCatalogue(), 0);
        place(show, block(views(show).get(0)), "Base cabinet", "KA-D60");
        show.onBackPressed();
        waitFor("the save", show::isFinishing);
        ActivityController<SonicShowActivity> saved = Robolectric.buildActivity(SonicShowActivity.class, new Intent(lastIntent).putExtra("CASE_ID", 1L)).setup();
        waitFor("the saved design", () -> views(saved.get()).size() > 0);
        Block down = null;
        // Type 2 marks the base cabinet among the reloaded views.
        for (ImageView v : views(saved.get())) if (block(v).getType() == 2) down = block(v);
        tap(saved.get(), down.getRightBlock());
        saved.recreate();
        idle();
        // After recreate, the picker's pages are found among its child fragments by title rather
        // than by tab clicks.
        for (Fragment page : dialog(saved.get()).getChildFragmentManager().getFragments()) {
            if ("Base cabinet".equals(((BaseFragment) page).getTitle())) {
                assertEquals(Arrays.asList("KA-D60", "KA-D90"), labelsOf((ListView) page.getView().findViewById(R.id.elements_list)));
                return;
            }
        }
        throw new AssertionError("no Base cabinet page");
    }

    /**
     * The fab saves and shares the selected list, back saves and closes, and the case then appears
     * as one card whose thumbnail reopens the same layout.
     */
    @Test
    public void saveSharesTheListAndBackSavesAndTheDesignReopensAsItWas() {
        SonicPMActivity pm = openCatalogue();
        SonicShowActivity show = newDesign(pm, 0);
        Intent opened = lastIntent;
        Block[] k = kitchen(show);
        // A second KA-W60 makes the shared list show it as 2pcs.
        place(show, k[4].getRightBlock(), "Wardrobe", "KA-W60");
        show.findViewById(R.id.fab).performClick();
        // The share is polled for, and the SEND intent is read from the chooser's EXTRA_INTENT.
        waitFor("the share", () -> shadowOf(show).peekNextStartedActivity() != null);
        Intent send = shadowOf(show).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text groups elements under bracketed type headers, with repeated labels merged into
        // one line and a count.
        assertEquals("Selected list #NO.專案#1\n【Wardrobe】\nKA-W60 Wardrobe 60  (2pcs)\n【Wall cabinet】\nKA-T60 Wall cabinet 60\n"
                + "【Back panel】\nKA-B60 Backplane 60\n【Worktop】\nKA-DT60 Worktop 60\n【Base cabinet】\nKA-D60 Base cabinet 60\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
        Table_Case saved = db().getCaseDao().loadAll().get(0);
        // The stream is the saved thumbnail under the files/attachments path, named after the case
        // id.
        assertEquals("content://com.sollerio.sonic.fileprovider/files/attachments/Case_" + saved.getId() + "_Thumbnail.png",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(new File(saved.getThumbnail_path()).length() > 0);
        assertEquals("專案#1", db().getCaseInfoDao().load(saved.getId()).getProject_name());

        // A change, then back: saved and closed; the list shows the case, whose card opens it as it was.
        place(show, k[0].getLeftBlock(), "Wardrobe", "KA-W90");
        // Snapshot taken just before back, compared later with the reopened design.
        List<String> layout = layout(show);
        show.onBackPressed();
        waitFor("the save", show::isFinishing);
        // Each drawn view, placeholders included, must have one stored element row.
        assertEquals(layout.size(), db().getElementDao().loadAll().size());
        // Delivers a cancelled result for the design intent to the case list; its cards are then
        // laid out and read.
        shadowOf(pm).receiveResult(opened, Activity.RESULT_CANCELED, null);
        List<View> cards = cards(pm);
        assertEquals(1, cards.size());
        assertEquals("專案#1", text(cards.get(0), R.id.case_card_title));
        cards.get(0).findViewById(R.id.case_card_thumbnail).performClick();
        SonicShowActivity again = next(SonicShowActivity.class);
        waitFor("the saved design", () -> views(again).size() > 0);
        assertEquals(layout, layout(again));
        // 2700 less three 600 columns (the base cabinet and two KA-W60 wardrobes) leaves 900 for
        // KA-W90.
        assertEquals("Total width : 2700", text(again, R.id.Show_text_width));
    }

    /** Which elements are drawn where (placeholders by count), sorted. */
    private static List<String> layout(SonicShowActivity show) {
        List<String> list = new ArrayList<>();
        for (ImageView v : views(show)) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
            list.add(block(v).getType() == 7 ? "placeholder" : block(v).getType() + " " + block(v).getLabel() + " " + p.leftMargin + "," + p.topMargin + " " + p.width + "x" + p.height);
        }
        Collections.sort(list);
        return list;
    }
}
