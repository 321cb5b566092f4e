/*
 * Single-method callback that delivers one Android PdfRenderer.Page to its implementer.
 */
package com.valmerel.sd1028dj.util;

import android.graphics.pdf.PdfRenderer;

public interface IPGetCurrentPage {
    public void getCurrentPage(PdfRenderer.Page page);
}
