/*
 * Base fragment that takes the PromotionContext from IocContainer when it is created and forwards
 * its own resume and pause to every LifecycleListener registered in that context's listener set.
 */
package com.huaban.sdk.promotion.ui.fragment;

import android.support.v4.app.Fragment;

import com.huaban.sdk.promotion.core.PromotionContext;
import com.huaban.sdk.promotion.core.ioc.IocContainer;
import com.huaban.sdk.promotion.core.listener.LifecycleListener;

import org.jocean.idiom.COWCompositeSupport;
import org.jocean.idiom.Visitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbsFragment extends Fragment {

    private final Logger LOG = LoggerFactory.getLogger(AbsFragment.class);

    /**
     * Set at construction, so a PromotionContext must already be stored under PROMOTION; otherwise
     * the next field dereferences null.
     */
    protected PromotionContext _promotionContext = IocContainer
            .getPromotionContext();

    /**
     * Taken once from the first context; setPromotionContext later does not change which listener
     * set gets the callbacks.
     */
    protected final COWCompositeSupport<LifecycleListener> _lifecycleListenerSupport = _promotionContext._lifecycleListenerSupport;

    public void setPromotionContext(PromotionContext promotionContext) {
        this._promotionContext = promotionContext;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (LOG.isDebugEnabled()) {
            LOG.debug("onResume ");
        }
        // The fragment's own resume runs first, then each registered listener's onResume in the
        // set's order.
        _lifecycleListenerSupport
                .foreachComponent(new Visitor<LifecycleListener>() {

                    @Override
                    public void visit(LifecycleListener t) throws Exception {
                        t.onResume();

                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (LOG.isDebugEnabled()) {
            LOG.debug("onPause ");
        }
        // Mirrors onResume, calling onPause on the same listener set after the fragment's own
        // pause.
        _lifecycleListenerSupport
                .foreachComponent(new Visitor<LifecycleListener>() {

                    @Override
                    public void visit(LifecycleListener t) throws Exception {
                        t.onPause();

                    }
                });
    }

}
