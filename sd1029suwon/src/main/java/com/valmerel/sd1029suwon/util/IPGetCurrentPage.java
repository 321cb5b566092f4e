/*
 * Single-method callback that passes a PdfRenderer.Page to its implementer.
 */
package com.valmerel.sd1029suwon.util;

import android.graphics.pdf.PdfRenderer;

public interface IPGetCurrentPage {
    void getCurrentPage(PdfRenderer.Page pdfPage);
}
