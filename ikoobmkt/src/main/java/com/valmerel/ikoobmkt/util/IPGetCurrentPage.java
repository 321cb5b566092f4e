/*
 * Callback interface passing one Android PdfRenderer page to its implementer.
 */
package com.valmerel.ikoobmkt.util;

import android.graphics.pdf.PdfRenderer;

public interface IPGetCurrentPage {
    void getCurrentPage(PdfRenderer.Page page);
}
