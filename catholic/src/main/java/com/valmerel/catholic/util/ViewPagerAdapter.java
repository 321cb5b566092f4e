/*
 * Shows one PDF page per ViewPager page: each item is an ImageView inflated from the given layout
 * and filled with a bitmap of that page. The page count is read from the renderer, so the renderer
 * must stay open while the adapter is in use.
 */
package com.valmerel.catholic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * PDF 한 쪽을 한 화면으로 보여주는 어댑터
 */
public class ViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private int mLayout;
    private PdfRenderer mPdfRenderer;

    public ViewPagerAdapter(Context mContext, int mLayout, PdfRenderer mPdfRenderer) {
        this.mContext = mContext;
        this.mLayout = mLayout;
        this.mPdfRenderer = mPdfRenderer;
    }

    @Override
    public int getCount() {
        return mPdfRenderer.getPageCount();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The layout's root must be an ImageView, or this cast throws.
        ImageView mImageView = (ImageView) LayoutInflater.from(mContext).inflate(mLayout, container, false);

        PdfRenderer.Page mPage = mPdfRenderer.openPage(position);
        // The bitmap matches the page's size in points, at one pixel per point.
        Bitmap mBitmap = Bitmap.createBitmap(mPage.getWidth(), mPage.getHeight(), Bitmap.Config.ARGB_8888);
        mPage.render(mBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // PdfRenderer allows one open page at a time, so the page is closed before the next
        // openPage call.
        mPage.close();

        mImageView.setImageBitmap(mBitmap);
        container.addView(mImageView);
        return mImageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself, so identity decides the match.
        return view == object;
    }
}
