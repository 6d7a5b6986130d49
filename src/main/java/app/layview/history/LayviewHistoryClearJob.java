/*
 * Runnable that clears the history of the web view of the MLayview it holds each time it runs.
 */
package app.layview.history;

import meta.uemapp.gfga.mcode.mlayactivity.MLayview;

public final class LayviewHistoryClearJob implements Runnable {
    public final MLayview layview;

    public LayviewHistoryClearJob(MLayview layview) {
        this.layview = layview;
    }

    @Override
    public final void run() {
        layview.webView.clearHistory();
    }
}
