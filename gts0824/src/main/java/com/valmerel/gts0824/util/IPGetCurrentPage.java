/*
 * Callback that hands an implementer one page from Android's PdfRenderer.
 */
package com.valmerel.gts0824.util;

import android.graphics.pdf.PdfRenderer;

public interface IPGetCurrentPage {
    void getCurrentPage(PdfRenderer.Page page);
}
