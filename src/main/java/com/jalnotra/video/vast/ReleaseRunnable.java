/*
 * Runnable that calls VastController.VastPlayer.release when run, ignoring its controller
 * argument.
 */
package com.jalnotra.video.vast;

final class ReleaseRunnable implements Runnable
{
    ReleaseRunnable(VastController controller) {}

    @Override
    public final void run()
    {
        VastController.VastPlayer.release();
    }
}
