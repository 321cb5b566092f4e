/*
 * Callback that hands an implementer a single PdfRenderer.Page through one method.
 */
package com.valmerel.ksccm2020.util;

import android.graphics.pdf.PdfRenderer;

public interface IPGetCurrentPage {
    public void getCurrentPage(PdfRenderer.Page currentPage);
}
