/*
 * Replaces PdfDocument's native calls so that saving a PDF under Robolectric writes a short
 * page-count text instead of real PDF bytes.
 */
package store.tastyplay.cleanhome

import android.graphics.pdf.PdfDocument
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Robolectric has no natives for PdfDocument: this stands in for them and writes how many pages were finished. */
@Implements(PdfDocument::class)
class PdfDocumentShadow {
    /**
     * Belongs to one document and is never reset, so the written text counts every page finished
     * before the write.
     */
    private var pages = 0

    @Implementation protected fun nativeCreateDocument(): Long = 1
    @Implementation protected fun nativeFinishPage(document: Long) { pages++ }
    @Implementation protected fun nativeWriteTo(document: Long, out: OutputStream, chunk: ByteArray) = out.write("%PDF pages: $pages".toByteArray())
    @Implementation protected fun nativeClose(document: Long) {}

    companion object {
        @JvmStatic @Implementation protected fun nativeStartPage(document: Long, width: Int, height: Int, left: Int, top: Int, right: Int, bottom: Int): Long = 1
    }
}
