/*
 * Runnable that calls VastController.VastPlayer.stop when run, ignoring its controller.
 */
package com.jalnotra.video.vast;

final class StopRunnable implements Runnable
{
    StopRunnable(VastController controller) {}

    @Override
    public final void run()
    {
        VastController.VastPlayer.stop();
    }
}
