/*
 * Checks that a file downloaded in the archive and then tapped opens in the matching viewer: the
 * picture gallery, the video player and the PDF reader inside MediaActivity, the catalogue page
 * turner, or an outside app through the file provider. Each test reaches the archive through
 * ArchiveTestBase, downloads rows against the stub server and takes the intent the tap started.
 * start() builds the viewer from that intent and drives its enter transition by hand. drag() then
 * feeds it synthetic finger gestures. The assertions read the viewers' views, the stored files,
 * the database record and the latest toast.
 */
package com.sollerio.sonic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.transition.Transition;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.sollerio.sonic.BasicFunction.Acitvity.CatalogReaderActivity;
import com.sollerio.sonic.BasicFunction.Acitvity.MediaActivity;
import com.sollerio.sonic.BasicFunction.Widget.FlipPage.PageFlipView;
import com.sollerio.sonic.BasicFunction.Widget.ScaleImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.Arrays;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Jobs 11, 16 and 17: a file downloaded in the archive and tapped opens in its viewer. */
public class ViewersTest extends ArchiveTestBase {

    /**
     * Builds and sets up the viewer from the intent. For MediaActivity it then calls
     * onTransitionEnd on every listener registered on the shared element enter transition, read
     * through Transition's private mListeners field, so the screen loads as if the card animation
     * had finished.
     */
    private static <T extends Activity> T start(Class<T> viewer, Intent intent) {
        T activity = Robolectric.buildActivity(viewer, intent).setup().get();
        if (activity instanceof MediaActivity) {
            // MediaActivity loads once the card's enter transition ends; the host runs no transition.
            Transition enter = activity.getWindow().getSharedElementEnterTransition();
            try {
                Field listeners = Transition.class.getDeclaredField("mListeners");
                listeners.setAccessible(true);
                // The listeners are copied first, so a listener that removes itself during
                // onTransitionEnd cannot disturb the loop.
                for (Object listener : new ArrayList<>((List<?>) listeners.get(enter))) {
                    ((Transition.TransitionListener) listener).onTransitionEnd(enter);
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // The condition already holds, so this only idles the main looper once and lets the
        // viewer's posted work run.
        waitFor("the viewer", () -> true);
        return activity;
    }

    /** A horizontal finger drag from x1 to x2 with the given number of fingers. */
    private static void drag(View target, float x1, float x2, int fingers) {
        // Sends eleven steps (0 to 10), 20 ms apart. With one finger from 60 to 300, step 5 is at
        // 60 + 240 * 5 / 10 = 180. With two fingers, step 0 puts them at 140 and 180 and step 10
        // at 40 and 280, so they spread from 40 to 240 px apart.
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int step = 0; step <= 10; step++) {
            for (int f = 0; f < fingers; f++) {
                props[f] = new MotionEvent.PointerProperties();
                props[f].id = f;
                coords[f] = new MotionEvent.PointerCoords();
                // Two fingers move apart (a pinch out); one finger moves from x1 to x2.
                coords[f].x = fingers == 1 ? x1 + (x2 - x1) * step / 10 : 160 + (f == 0 ? -1 : 1) * (20 + 10 * step);
                coords[f].y = 200;
            }
            int action = step == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // The first DOWN carries one pointer only. With two fingers, a POINTER_DOWN for index
            // 1 follows at once, so both are down before the first move.
            int count = step == 0 ? 1 : fingers;
            target.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            if (step == 0 && fingers == 2) {
                target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                        2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            }
        }
        // Only the one-finger drag is lifted. The pinch ends with its fingers still down, so the
        // picture is mid-gesture when the test checks it.
        if (fingers == 1) {
            target.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        waitFor("the drag", () -> true);
    }

    /**
     * Picks the child whose centre is nearest the list's centre, because left + right - width is
     * twice that offset. It asserts that card is drawn at full scale and returns its adapter
     * position.
     */
    private static int centredCard(RecyclerView cards) {
        View best = null;
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if (best == null || Math.abs(card.getLeft() + card.getRight() - cards.getWidth()) < Math.abs(best.getLeft() + best.getRight() - cards.getWidth())) best = card;
        }
        assertEquals(1f, best.getScaleX(), 0.01f);
        return cards.getChildAdapterPosition(best);
    }

    @Test
    public void picturesOpenTheGalleryAtTheTappedOneToSwipeAndZoom() {
        openArchive();
        download("Red photo");
        Intent intent = downloadAndOpen("Blue photo");
        // Two pictures were downloaded, and the tapped Blue photo is passed as index 1 of the
        // gallery.
        assertEquals(1, intent.getIntExtra("position", -1));
        MediaActivity media = start(MediaActivity.class, intent);
        RecyclerView cards = media.findViewById(R.id.Media_imageContainer);
        assertEquals(2, cards.getAdapter().getItemCount());
        waitFor("the pictures", () -> ((ScaleImageView) cards.getChildAt(1).findViewById(R.id.media_card_content)).getDrawable() != null);
        assertEquals(1, centredCard(cards));
        // A rightward drag from 60 to 300 must snap back one card, to the Red photo at position 0.
        drag(cards, 60, 300, 1);
        waitFor("the snap", () -> cards.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(0, centredCard(cards));
        ScaleImageView picture = (ScaleImageView) cards.getChildAt(0).findViewById(R.id.media_card_content);
        // While the pinch scales the picture, the gallery must refuse horizontal scrolling, so the
        // zoom does not also swipe cards.
        drag(picture, 0, 0, 2);
        assertTrue(picture.isScaling());
        assertFalse(cards.getLayoutManager().canScrollHorizontally());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private static VideoView player(MediaActivity media) {
        return (VideoView) ((ViewGroup) media.findViewById(R.id.Media_videoContainer)).getChildAt(0);
    }

    @Test
    public void aVideoPlaysWithoutTheBarAndLoops() {
        openArchive();
        MediaActivity media = start(MediaActivity.class, downloadAndOpen("Demo video"));
        ShadowVideoView video = shadowOf(player(media));
        assertEquals(View.GONE, media.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, media.findViewById(R.id.Media_txt_des).getVisibility());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertTrue(video.getVideoURIString().endsWith("archive1005.mp4"));
        // The position is moved off zero, so the rewind on completion can be seen.
        player(media).seekTo(2000);
        // Completion must bring back the description, rewind to 0 and start again, which is the
        // loop.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, media.findViewById(R.id.Media_txt_des).getVisibility());
        assertEquals(0, player(media).getCurrentPosition());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void anUnreadableVideoShowsTheErrorToast() {
        openArchive();
        download("Demo video");
        // The stored copy is removed while the record still points to it, so the player is given a
        // path it cannot read.
        new File(record(1005).getFile_path()).delete();
        tap(row("Demo video"), R.id.ArchiveItem_thumbnail);
        MediaActivity media = start(MediaActivity.class, shadowOf(archive).getNextStartedActivity());
        assertEquals("Cannot open this content", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, media.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void aPdfOpensInTheReader() {
        openArchive();
        MediaActivity media = start(MediaActivity.class, downloadAndOpen("Manual"));
        ViewGroup content = media.findViewById(R.id.Media_PDFContent);
        assertEquals(View.VISIBLE, content.getVisibility());
        // The page indicator is the first child of the PDF content's first child and counts pages
        // from 1.
        TextView page = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals("Page 1 / 2", page.getText().toString());
    }

    @Test
    public void viewersWithoutAPathShowTheErrorAndLeave() {
        // A PDF intent with a null FilePath. The reader below gets the same null path.
        Intent pdf = new Intent().putExtra("TYPE", MediaActivity.TYPE_PDF).putExtra("FilePath", (String) null);
        assertTrue(start(MediaActivity.class, pdf).isFinishing());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        // The toast is reset, so the next assertion sees the catalogue reader's own message rather
        // than the one left by MediaActivity.
        ShadowToast.reset();
        assertTrue(start(CatalogReaderActivity.class, new Intent().putExtra("FilePath", (String) null)).isFinishing());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewersStopTheirTimersWhenClosed() {
        // Live Timer-N threads are counted first, so threads left by earlier tests are not blamed
        // on these viewers.
        long before = timerThreads();
        Intent pdf = new Intent().putExtra("TYPE", MediaActivity.TYPE_PDF).putExtra("FilePath", (String) null);
        Robolectric.buildActivity(MediaActivity.class, pdf).setup().destroy();
        Robolectric.buildActivity(CatalogReaderActivity.class, new Intent().putExtra("FilePath", (String) null)).setup().destroy();
        // The test fails through waitFor's 15 s timeout if either destroyed viewer leaves a timer
        // thread running.
        waitFor("the timers to end", () -> timerThreads() <= before);
    }

    @Test
    public void aCatalogueIsUnpackedAndItsPagesTurned() {
        openArchive();
        Intent intent = downloadAndOpen("Catalogue");
        CatalogReaderActivity reader = start(CatalogReaderActivity.class, intent);
        // The unpacked page names are read from a static list on the reader, in page order.
        assertEquals(Arrays.asList("page1.png", "page2.png", "page3.png"), CatalogReaderActivity.imagePathArrayList);
        // The pages are unpacked into the folder that holds the downloaded catalogue.
        assertTrue(new File(new File(intent.getStringExtra("FilePath")).getParentFile(), "page3.png").isFile());
        ViewGroup layout = reader.findViewById(R.id.CatalogReader_layout_main);
        // The flip view is taken as the last child of the reader's main layout.
        PageFlipView pages = (PageFlipView) layout.getChildAt(layout.getChildCount() - 1);
        assertEquals(1, pages.getPageRender().getPageNo());
        // The drag goes to the decor view so it passes through the whole view tree. Leftward from
        // 300 to 40 turns forward, and the reverse drag turns back.
        drag(reader.getWindow().getDecorView(), 300, 40, 1);
        assertEquals(2, pages.getPageRender().getPageNo());
        drag(reader.getWindow().getDecorView(), 40, 300, 1);
        assertEquals(1, pages.getPageRender().getPageNo());
    }

    @Test
    public void otherTypesGoToAnOutsideViewer() throws Exception {
        openArchive();
        Intent intent = downloadAndOpen("Price list");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The stored file is shared through the app's FileProvider authority under the name
        // archive1008.docx, not as a raw file path.
        assertEquals("content://com.sollerio.sonic.fileprovider/files/archive1008.docx", intent.getData().toString());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(served("price_list.docx"), java.nio.file.Files.readAllBytes(new File(record(1008).getFile_path()).toPath()));
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", intent.getType());
        // With no app for the type, the archive stays and says so.
        shadowOf(archive.getApplication()).checkActivities(true);
        tap(row("Price list"), R.id.ArchiveItem_thumbnail);
        assertEquals("Cannot open this content", ShadowToast.getTextOfLatestToast());
    }
}
