/*
 * Runnable that, when run, releases the player at the index given at construction.
 */
package com.jalnotra.video.vast;

final class ReleaseIndexRunnable implements Runnable
{
    private int index;

    ReleaseIndexRunnable(VastController controller, int i)
    {
        index = i;
    }

    @Override
    public final void run()
    {
        VastController.VastPlayer.releaseIndex(index);
    }
}
