/*
 * Walks the case-information page from start to finish. A design must be saved before its info
 * button opens the page. fill and shown both index FIELDS, so every expected list runs project
 * name, person, phone, mail, address, remark. The test checks that clearing keeps the project
 * name, that confirming stores the details and renames the case, and that the catalogue card
 * reopens them.
 */
package com.sollerio.sonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sollerio.sonic.CustomizeFunction.InfoPageActivity;
import com.sollerio.sonic.CustomizeFunction.SonicPMActivity;
import com.sollerio.sonic.CustomizeFunction.SonicShowActivity;
import com.sollerio.sonic.Database.Table_CaseInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** InfoPageActivity (job 20), from the design screen's info button and from the case card's menu. */
public class InfoPageTest extends DesignerFlow {
    /**
     * Both fill and shown depend on this order, so reordering it changes every expected list
     * below.
     */
    private static final int[] FIELDS = {R.id.CaseInfo_edit_ProjectName, R.id.CaseInfo_edit_PersonName, R.id.CaseInfo_edit_Tel,
            R.id.CaseInfo_edit_Mail, R.id.CaseInfo_edit_Address, R.id.CaseInfo_edit_Content};

    private static void fill(Activity page, String... values) {
        // Fills fields from the first one onward, one per value given; more than six values would
        // overrun FIELDS and throw.
        for (int i = 0; i < values.length; i++) ((EditText) page.findViewById(FIELDS[i])).setText(values[i]);
    }

    private static List<String> shown(Activity page) {
        String[] values = new String[FIELDS.length];
        // Fields are read as TextView because EditText extends it; blank fields come back as empty
        // strings.
        for (int i = 0; i < FIELDS.length; i++) values[i] = ((TextView) page.findViewById(FIELDS[i])).getText().toString();
        return Arrays.asList(values);
    }

    @Test
    public void contactDetailsAreShownClearedAndSavedAndTheCaseTakesTheProjectName() {
        SonicPMActivity pm = openCatalogue();
        SonicShowActivity show = newDesign(pm, 0);
        Intent opened = lastIntent;
        place(show, block(views(show).get(0)), "Wardrobe", "KA-W60");
        // The info button on an unsaved design only shows a toast and starts nothing.
        show.findViewById(R.id.Show_imbtn_info).performClick();
        assertEquals("Please save the case first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        show.findViewById(R.id.fab).performClick();
        // The save shows up as a started activity, and this wait consumes that start, so the next
        // one taken is the info page.
        waitFor("the save", () -> shadowOf(show).getNextStartedActivity() != null);

        show.findViewById(R.id.Show_imbtn_info).performClick();
        InfoPageActivity page = next(InfoPageActivity.class);
        assertEquals(Arrays.asList("專案#1", "", "", "", "", ""), shown(page));
        fill(page, "專案#1", "Ann Lee", "02 1234 5678", "ann@example.com", "1 Main St", "Oak doors");
        // Clearing empties the five contact fields but leaves the project name.
        page.findViewById(R.id.CaseInfo_btn_clean).performClick();
        assertEquals(Arrays.asList("專案#1", "", "", "", "", ""), shown(page));
        fill(page, "Lee kitchen", "Ann Lee", "02 1234 5678", "ann@example.com", "1 Main St", "Oak doors");
        page.findViewById(R.id.CaseInfo_btn_confirm).performClick();
        assertTrue(page.isFinishing());
        // Id 1 is the only case saved in this test, and its case-info row is read under the same
        // id.
        Table_CaseInfo info = db().getCaseInfoDao().load(1L);
        assertEquals(Arrays.asList("Lee kitchen", "Ann Lee", "02 1234 5678", "ann@example.com", "1 Main St", "Oak doors"),
                Arrays.asList(info.getProject_name(), info.getPerson_name(), info.getTel(), info.getEmail(), info.getAddress(), info.getRemark()));
        assertEquals("Lee kitchen", db().getCaseDao().load(1L).getName());

        // Back in the list the card has the new name; its menu's edit shows the saved details.
        show.onBackPressed();
        waitFor("the design to close", show::isFinishing);
        // Returns the result for the design intent recorded earlier, so the catalogue refreshes
        // its cards.
        shadowOf(pm).receiveResult(opened, Activity.RESULT_CANCELED, null);
        assertEquals("Lee kitchen", ((TextView) cards(pm).get(0).findViewById(R.id.case_card_title)).getText().toString());
        // Item 0 of the card's settings menu opens the info page for that case.
        menu(cards(pm).get(0).findViewById(R.id.case_card_setting), 0);
        assertEquals(Arrays.asList("Lee kitchen", "Ann Lee", "02 1234 5678", "ann@example.com", "1 Main St", "Oak doors"),
                shown(next(InfoPageActivity.class)));
    }
}
