/*
 * Launches the main activity twice in one test. The first launch must show the consent dialog, and
 * the test picks its non-personalised choice there. The second launch must read the stored choice
 * and skip the dialog. The activity's adStatus field, checked on both launches, shows that the
 * choice reached the ads.
 */
package it.lannorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.lannorio.newsengine.LannorioRssReaderActivity;

/** Consent at launch: asked once, stored, and used for the ads from then on. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    /**
     * Label of the non-personalised choice; the dialog is looked up by it because it is a list
     * row, which shownDialog also searches.
     */
    private static final String NON_PERSONAL = "No, show me less relevant ads";

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
    }

    @Test
    public void consentIsAskedOnceAndTheNonPersonalisedChoiceIsKept() throws Exception {
        LannorioRssReaderActivity first = Robolectric.buildActivity(LannorioRssReaderActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        // Consent is asked some time after launch, so the test turns the looper until the dialog
        // appears and fails if it never does.
        assertTrue(AppHost.runUntil(() -> AppHost.shownDialog(NON_PERSONAL) != null, 5000));
        AlertDialog dialog = (AlertDialog) AppHost.shownDialog(NON_PERSONAL);
        // Clicks list position 1 with id 1, the row this test treats as the non-personalised
        // answer; no view is passed.
        dialog.getListView().performItemClick(null, 1, 1);
        AppHost.runUntil(() -> first.adStatus == 1, 5000);

        // The GDPR instance outlives the dialog, so its consent state shows what the click stored.
        assertEquals(GDPRConsent.NON_PERSONAL_CONSENT_ONLY, GDPR.getInstance().getConsentState().getConsent());
        assertEquals(1, first.adStatus);

        // Closing the first activity and dismissing its dialog means any showing dialog found
        // later can only come from the second launch.
        first.finish();
        dialog.dismiss();
        LannorioRssReaderActivity second = Robolectric.buildActivity(LannorioRssReaderActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        AppHost.runUntil(() -> second.adStatus == 1, 5000);

        assertEquals(1, second.adStatus);
        // Null means no showing dialog offers the choice, so the second launch didn't ask again.
        assertNull(AppHost.shownDialog(NON_PERSONAL));
    }
}
