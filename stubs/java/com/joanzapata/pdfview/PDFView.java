// Stand-in for com.joanzapata.pdfview.PDFView (AndroidPdfViewer, not served by any registry): a list of
// the pages of a PDF file, each drawn to the view's width by the platform's PdfRenderer. A file that
// can't be opened shows a message instead.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

/**
 * Pages are stacked in a scrolling list at the view's width and cannot be zoomed; the library's
 * PDFView supports pinch and double-tap zoom.
 */
public class PDFView extends ListView {
    private PdfRenderer renderer;
    private boolean swipeEnabled = true;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
    }

    public class Configurator {
        private final File file;
        private int defaultPage = 1;

        Configurator(File file) {
            this.file = file;
        }

        /** 1 is the first page. */
        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        /** This stand-in draws no minimap. */
        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            swipeEnabled = enable;
            return this;
        }

        public void load() {
            try {
                renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            } catch (Exception e) {
                TextView message = new TextView(getContext());
                message.setText("无法打开此PDF文件");
                message.setGravity(android.view.Gravity.CENTER);
                ((ViewGroup) getParent()).addView(message);
                setVisibility(GONE);
                return;
            }
            setAdapter(new PageAdapter());
            setSelection(defaultPage - 1);
        }
    }

    private class PageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return renderer == null ? 0 : renderer.getPageCount();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView pageView = convertView != null ? (ImageView) convertView : new ImageView(getContext());
            pageView.setAdjustViewBounds(true);
            PdfRenderer.Page page = renderer.openPage(position);
            int width = parent.getWidth() > 0 ? parent.getWidth() : page.getWidth();
            Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            pageView.setImageBitmap(bitmap);
            return pageView;
        }
    }
}
