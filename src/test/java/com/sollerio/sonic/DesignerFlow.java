package com.sollerio.sonic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollerio.sonic.BasicFunction.Acitvity.MainActivity;
import com.sollerio.sonic.CustomizeFunction.SlidingTab.MyFragmentPagerAdapter;
import com.sollerio.sonic.CustomizeFunction.SonicPMActivity;
import com.sollerio.sonic.CustomizeFunction.SonicShowActivity;
import com.sollerio.sonic.CustomizeFunction.block.Block;
import com.sollerio.sonic.Database.DBManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the product designer through the app: MainActivity's sonic_product button, the case list
 * (SonicPMActivity), the design screen (SonicShowActivity) and its dialogs, as a finger would.
 */
@Config(qualifiers = "w960dp-h600dp-land-xhdpi")
public abstract class DesignerFlow extends AppTestBase {
    /** The intent that opened the case list, and the last one started from a screen. */
    protected Intent catalogueIntent, lastIntent;

    protected static DBManager db() {
        return DBManager.getInstance(RuntimeEnvironment.getApplication());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps MainActivity's sonic_product button (105) and opens the case list it asks for. */
    protected SonicPMActivity openCatalogue() {
        catalogueIntent = openMainButton(105);
        return reopenCatalogue();
    }

    /** Opens the case list again with the same intent and waits for its catalogue sync. */
    protected SonicPMActivity reopenCatalogue() {
        SonicPMActivity pm = Robolectric.buildActivity(SonicPMActivity.class, catalogueIntent).setup().get();
        waitFor("the catalogue sync", () -> !ShadowDialog.getLatestDialog().isShowing());
        return pm;
    }

    /** Starts the activity that was started last (from any screen). */
    protected <T extends Activity> T next(Class<T> type) {
        lastIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        T activity = Robolectric.buildActivity(type, lastIntent).setup().get();
        idle();
        return activity;
    }

    /** The case list's add button, then the category card at the index in the picker's thumbnail view. */
    protected SonicShowActivity newDesign(SonicPMActivity pm, int category) {
        pm.findViewById(R.id.fab).performClick();
        SonicShowActivity show = next(SonicShowActivity.class);
        ((ViewGroup) dialog(show).getView().findViewById(R.id.optcate_layout_thumb)).getChildAt(category).performClick();
        idle();
        return show;
    }

    protected static DialogFragment dialog(AppCompatActivity activity) {
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    protected static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    protected static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** The views of the design area that draw blocks, in drawing order. */
    protected static List<ImageView> views(SonicShowActivity show) {
        ViewGroup area = show.findViewById(R.id.content_sonic_show);
        List<ImageView> views = new ArrayList<>();
        for (int i = 0; i < area.getChildCount(); i++) {
            if (area.getChildAt(i).getTag() instanceof Block) views.add((ImageView) area.getChildAt(i));
        }
        return views;
    }

    protected static ImageView view(SonicShowActivity show, Block block) {
        for (ImageView v : views(show)) if (v.getTag() == block) return v;
        throw new AssertionError("no view for the block");
    }

    protected static Block block(View view) {
        return (Block) view.getTag();
    }

    /** Where a block is drawn: left, top, width, height in pixels of the design area. */
    protected static RelativeLayout.LayoutParams at(SonicShowActivity show, Block block) {
        return (RelativeLayout.LayoutParams) view(show, block).getLayoutParams();
    }

    protected static int count(SonicShowActivity show, int type) {
        int n = 0;
        for (ImageView v : views(show)) if (block(v).getType() == type) n++;
        return n;
    }

    /**
     * Taps a block where it is on screen (the design area starts below the action and status bars),
     * at a point that no other block of the kinds a tap prefers (placeholders, wall cabinets, worktops) covers.
     */
    protected static void tap(SonicShowActivity show, Block block) {
        android.content.res.TypedArray a = show.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int bar = (int) a.getDimension(0, 0) + show.getResources().getDimensionPixelSize(R.dimen.status_height);
        a.recycle();
        RelativeLayout.LayoutParams p = at(show, block);
        for (int i = 1; i < 10; i++) {
            for (int j = 1; j < 10; j++) {
                float x = p.leftMargin + p.width * i / 10f, y = p.topMargin + p.height * j / 10f;
                boolean alone = true;
                for (ImageView v : views(show)) {
                    RelativeLayout.LayoutParams o = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    int type = block(v).getType();
                    alone &= v.getTag() == block || !(type == 0 || type == 6 || type == 7)
                            || x < o.leftMargin || x > o.leftMargin + o.width || y < o.topMargin || y > o.topMargin + o.height;
                }
                if (alone) {
                    tap(show.findViewById(R.id.content_sonic_show), x, bar + y);
                    return;
                }
            }
        }
        throw new AssertionError("the block is covered");
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ViewGroup tabStrip(Fragment picker) {
        return (ViewGroup) ((ViewGroup) picker.getView().findViewById(R.id.opt_tab)).getChildAt(0);
    }

    /** The element picker's tab titles. */
    protected static List<String> tabs(SonicShowActivity show) {
        ViewGroup strip = tabStrip(dialog(show));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        return titles;
    }

    /** Taps the picker's tab with the title and returns its list of elements. */
    protected static ListView tab(SonicShowActivity show, String title) {
        Fragment picker = dialog(show);
        int index = tabs(show).indexOf(title);
        if (index < 0) throw new AssertionError("no tab " + title + " in " + tabs(show));
        tabStrip(picker).getChildAt(index).performClick();
        idle();
        ViewPager pager = picker.getView().findViewById(R.id.opt_page);
        return ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.elements_list);
    }

    /** The labels of the elements the placeholder's picker offers in the tab. */
    protected static List<String> offered(SonicShowActivity show, Block placeholder, String tab) {
        tap(show, placeholder);
        ListView list = tab(show, tab);
        List<String> labels = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            labels.add(((Block) list.getAdapter().getItem(i)).getLabel());
        }
        dialog(show).dismiss();
        idle();
        return labels;
    }

    /** Taps the placeholder, picks the element with the label in the tab and returns the placed block. */
    protected static Block place(SonicShowActivity show, Block placeholder, String tab, String label) {
        ImageView slot = view(show, placeholder);
        tap(show, placeholder);
        ListView list = tab(show, tab);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (((Block) list.getAdapter().getItem(i)).getLabel().equals(label)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return block(slot);
            }
        }
        throw new AssertionError(label + " is not offered in " + tab);
    }

    /** A kitchen of Kitchen A: base cabinet with back panel, wall cabinet and worktop, a wardrobe right of it. */
    protected static Block[] kitchen(SonicShowActivity show) {
        Block down = place(show, block(views(show).get(0)), "Base cabinet", "KA-D60");
        Block back = place(show, down.getTopBlock(), "Back panel", "KA-B60");
        Block top = place(show, back.getTopBlock(), "Wall cabinet", "KA-T60");
        Block desk = place(show, down.getDesktopBlock(), "Worktop", "KA-DT60");
        Block ward = place(show, down.getRightBlock(), "Wardrobe", "KA-W60");
        return new Block[]{down, back, top, desk, ward};
    }

    /** Picks the item of the popup menu that the view opens. */
    protected static void menu(View button, int item) {
        button.performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = find(popup.getContentView(), ListView.class);
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        idle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The case list's cards, laid out. */
    protected static List<View> cards(SonicPMActivity pm) {
        RecyclerView grid = pm.findViewById(R.id.PM_recycler_content);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1920, 1000);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) cards.add(grid.getChildAt(i));
        return cards;
    }

    protected static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
