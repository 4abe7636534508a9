/*
 * Base list adapter that shows item images through an SIVLoader built from the shared
 * PromotionContext. Each item first gets a background colour picked from a fixed palette by its
 * position. fillImage then tries the in-memory bitmap and, on a miss, clears the view and queues
 * it with the loader. scrollStateChanged marks the loader busy while the list scrolls and loads
 * the queued bitmaps once it stops.
 */
package com.huaban.sdk.promotion.ui.adapter;

import android.graphics.Color;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.huaban.sdk.promotion.core.PromotionContext;

import org.jocean.android.view.SIVHolder;
import org.jocean.android.view.SIVLoader;
import org.jocean.android.view.SmartImageView;
import org.jocean.idiom.ExectionLoop;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ImageAdapter extends BaseAdapter {

    protected final SIVLoader                    _imageLoader;
    protected final ExectionLoop                 _uiloop;
    protected final ExectionLoop                 _ioloop;

    protected boolean                        _isShowingCache = false;
    protected boolean                        _isLoading      = false;

    private static final Logger LOG = LoggerFactory
            .getLogger(ImageAdapter.class);

    /**
     * Reads the loops, Android context and thumbnail bitmap agent from the given context, so it
     * must be non-null and already filled in.
     */
    public ImageAdapter(PromotionContext promotionContext) {
        this._promotionContext = promotionContext;
        this._uiloop = this._promotionContext._uiLoop;
        this._ioloop = this._promotionContext._ioLoop;
        this._imageLoader = new SIVLoader(_promotionContext._context,
                this._promotionContext._thumbBitmapAgent, _uiloop,
                null);
    }

    /**
     * Replacing it through setPromotionContext does not rebuild the loader or the loops, which
     * keep what the constructor gave them.
     */
    private PromotionContext _promotionContext;

    public static class Util {
        private static final String[] colors = new String[] { "#f1aad4",
                "#b79c8b", "#ead0b8", "#b7c856", "#a29295", "#a99477" };

        public static int genColor(int key) {
            // Example: key 7 with six colours gives 7 % 6 = 1, the second entry, so neighbouring
            // positions get different colours.
            return Color.parseColor(colors[key % colors.length]);
        }
    }

    protected void fillImage(SIVHolder sivHolder, int position) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("{} fillImage", this.toString());
        }
        setBackColor(sivHolder._view, position);
        if (sivHolder._url != null) {
            // False means the bitmap was not in memory and the view has been cleared, so the view
            // is queued and one forced load is tried.
            if (!setImageView(sivHolder, position)) {
                // not exist bitmap object, add view to ImageLoader
                _imageLoader.addView(sivHolder._view);
                _imageLoader.tryForceLoadBitmapsOnce();
            }
        }
    }

    /**
     * set image ImageView.
     */
    protected boolean setImageView(SIVHolder siv, int position) {
        boolean setImageDrawableFromMem = false;
        if (siv._url != null) {
            setImageDrawableFromMem = _imageLoader
                    .checkAndTryLoadBitmapFromMemory(siv);
        }
        if (!setImageDrawableFromMem) {
            // Removes any earlier drawable so only the background colour shows until the loader
            // supplies this item's bitmap.
            siv._view.replaceDrawable(null);
        }
        return setImageDrawableFromMem;
    }

    public void scrollStateChanged(int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Idle means scrolling has stopped, so the loader is marked idle and loads its queued
            // bitmaps; while scrolling it is only marked busy.
            _imageLoader.markOnIdle();
            _imageLoader.loadBitmaps();
        } else {
            _imageLoader.markOnBusy();
        }
    }

    public void refreshImages() {
        _imageLoader.loadBitmaps();
    }

    protected void setBackColor(final SmartImageView imageView, int position) {
        imageView.setBackgroundColor(Util.genColor(position));
    }

    public void setPromotionContext(PromotionContext promotionContext) {
        this._promotionContext = promotionContext;
    }
}
