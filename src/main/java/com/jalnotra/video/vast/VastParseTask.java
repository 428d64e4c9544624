/*
 * Runnable that parses a VAST document by URL, storing the models on the controller and notifying
 * it on success, or passing the error code on.
 */
package com.jalnotra.video.vast;

import com.jalnotra.video.download.VideoDownloader;
import com.jalnotra.video.vast.parser.VastParser;

final class VastParseTask implements Runnable
{
    private VastController owner;
    private String xmlUrl;

    VastParseTask(VastController controller, String url)
    {
        owner = controller;
        xmlUrl = url;
    }

    @Override
    public final void run()
    {
        VideoDownloader downloader = new VideoDownloader(owner.context);

        VastParser parser = new VastParser(downloader);
        int result = parser.parse(xmlUrl);
        if (result == 0)
        {
            // Stored before onVastParsed so the callback finds the models on the controller.
            owner.videoModels = parser.getModels();
            VastController.onVastParsed(owner);
        }
        else
        {
            owner.onError(result);
        }
    }
}
