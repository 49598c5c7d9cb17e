/*
 * Robolectric Compose tests of the paid features: the offer when Pro is not owned, the time-plan
 * form, the plan PDF and the history CSV export. Each paid test first marks Pro owned in the
 * AppStore stub. It then saves a kitchen state with one 20-minute chore and recreates the activity
 * so that it loads both. Exports go through the system file picker, which pickFile answers with a
 * content Uri backed by an in-memory stream. The test then waits for the confirmation text.
 */
package store.tastyplay.cleanhome

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import appstore.AppStore
import java.io.ByteArrayOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Ownership lives in a shared object, so without this reset a later test could start already
     * paid.
     */
    @After fun unpaid() = AppStore.setOwnedForTest(PRO_PRODUCT, false)

    /**
     * Order matters: ownership and the saved state must both be in place before recreate, because
     * the new activity reads them when it is created.
     */
    private fun start(history: List<Completion> = emptyList()) {
        AppStore.setOwnedForTest(PRO_PRODUCT, true)
        CleanStorage.save(rule.activity, CleanState(listOf(kitchen), listOf(chore("Пол", minutes = 20)), history))
        rule.activityRule.scenario.recreate()
    }

    /** Answers the file picker that the app started with a content Uri and returns what gets written there. */
    private fun pickFile(name: String): ByteArrayOutputStream {
        val uri = Uri.parse("content://files/$name")
        val sink = ByteArrayOutputStream()
        shadowOf(rule.activity.contentResolver).registerOutputStream(uri, sink)
        // Must follow the click that opens the picker; if nothing was started this is null and the
        // test fails here.
        val started = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, started.intent.action)
        // Delivers RESULT_OK with the Uri to the activity, which then writes into the stream
        // registered above.
        shadowOf(rule.activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        return sink
    }

    /**
     * Substring match that polls for up to 5 seconds and fails the test if the text never appears.
     */
    private fun waitText(text: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Without start() nothing is owned, and the stub's purchase only reports ownership, so buying
     * must end unpaid and the plan stays closed.
     */
    @Test fun withoutProTheOfferShowsAndBuyingEndsUnpaid() {
        rule.onNodeWithText("Составить план").performClick()
        assertEquals("План по времени — функция PRO", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("PRO 299 ₽ разово").assertExists()
        rule.onNodeWithText("Купить").performClick()
        rule.onNodeWithText("Покупка не прошла: оплата не получена").assertExists()
        assertFalse(ProPurchase(rule.activity).active())
        rule.onNodeWithText("План по времени · PRO").assertDoesNotExist()
    }

    @Test fun planNeedsEveryFieldAndSavesMinutes() {
        start()
        rule.onNodeWithText("Составить план").performClick()
        // With the Monday field emptied, Calculate must be disabled.
        rule.onNodeWithText("Пн, мин").performTextReplacement("")
        rule.onNodeWithText("Рассчитать").assertIsNotEnabled()
        rule.onNodeWithText("Пн, мин").performTextReplacement("45")
        rule.onNodeWithText("Рассчитать").assertIsEnabled().performClick()
        waitText("План на 7 дней")
        rule.onNodeWithText("1 выполнений в предложенном плане · 20 мин по оценкам").assertExists()
        // Index 0 holds the Monday minutes just typed.
        assertEquals(45, CleanStorage.read(rule.activity)!!.planDailyMinutes[0])
    }

    /**
     * With this shadow the written bytes are a page count, so the one-chore plan must come out as
     * exactly one page.
     */
    @Config(shadows = [PdfDocumentShadow::class])
    @Test fun planPdfIsWritten() {
        start()
        rule.onNodeWithText("Составить план").performClick()
        rule.onNodeWithText("Рассчитать").performClick()
        waitText("План на 7 дней")
        rule.onNodeWithText("Выполнить в PDF").performClick()
        val pdf = pickFile("plan.pdf")
        waitText("PDF-план сохранён")
        assertEquals("%PDF pages: 1", pdf.toString(Charsets.UTF_8))
    }

    @Test fun historyCsvIsWrittenOnlyWithPro() {
        // The last field, 19723, counts days from 1970-01-01 (54 years × 365 + 13 leap days),
        // which is why the CSV must show 2024-01-01.
        start(listOf(Completion(id(), id(), "Кухня", "Пол", 19723)))
        rule.onNodeWithText("История CSV").performClick()
        val csv = pickFile("history.csv")
        waitText("CSV всей истории сохранён")
        assertTrue(csv.toString(Charsets.UTF_8).contains("\"2024-01-01\";\"Кухня\";\"Пол\""))
        rule.onNodeWithText("История CSV").performClick()
        // Pro is dropped after the picker opens but before its result arrives, so the write itself
        // must check ownership again and report failure.
        AppStore.setOwnedForTest(PRO_PRODUCT, false)
        pickFile("again.csv")
        waitText("CSV не сохранён")
    }
}
