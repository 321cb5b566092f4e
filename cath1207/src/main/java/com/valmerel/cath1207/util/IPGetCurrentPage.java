/*
 * Callback contract that hands an implementer a PdfRenderer.Page from Android's PDF renderer.
 */
package com.valmerel.cath1207.util;

import android.graphics.pdf.PdfRenderer;

public interface IPGetCurrentPage {
    void getCurrentPage(PdfRenderer.Page mPage);
}
