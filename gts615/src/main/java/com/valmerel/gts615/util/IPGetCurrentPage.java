/*
 * Callback contract that hands the implementer a rendered PDF page object.
 */
package com.valmerel.gts615.util;

import android.graphics.pdf.PdfRenderer;

public interface IPGetCurrentPage {
    void getCurrentPage(PdfRenderer.Page page);

}
