/*
 * Carries a verified image URL back to its ArrangeActivity by calling onImageUrlVerified when run,
 * which ImageUrlChecker does on the UI thread.
 */
package com.meldatia.game.arrangefree;

class ImageShowRunnable implements Runnable {
    final ImageUrlChecker checker;

    ImageShowRunnable(ImageUrlChecker _checker) {
        checker = _checker;
    }

    @Override
    public void run() {
        checker.activity.onImageUrlVerified(checker.url);
    }
}
