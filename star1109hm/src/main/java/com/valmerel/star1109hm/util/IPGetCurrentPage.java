/*
 * Callback contract that passes the implementer the current PdfRenderer page.
 */
package com.valmerel.star1109hm.util;

import android.graphics.pdf.PdfRenderer;

public interface IPGetCurrentPage {

    void getCurrentPage(PdfRenderer.Page mPage);
}
