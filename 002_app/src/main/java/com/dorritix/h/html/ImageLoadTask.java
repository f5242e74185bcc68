/*
 * Runs a LazyImageView's load, then marks the view loaded and no longer loading before it
 * refreshes.
 */
package com.dorritix.h.html;

class ImageLoadTask implements Runnable {
    final LazyImageView view;

    ImageLoadTask(LazyImageView lazyImageView) {
        this.view = lazyImageView;
    }

    public void run() {
        view.loadImage();
        view.loaded = true;
        view.loading = false;
        view.refreshAfterLoad();
    }
}
