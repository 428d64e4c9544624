package com.jalnotra.video.vast;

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
        com.jalnotra.video.download.VideoDownloader downloader =
                new com.jalnotra.video.download.VideoDownloader(owner.context);

        com.jalnotra.video.vast.parser.VastParser parser =
                new com.jalnotra.video.vast.parser.VastParser(downloader);
        int result = parser.parse(xmlUrl);
        if (result == 0)
        {
            owner.videoModels = parser.getModels();
            VastController.access$2600(owner);
        }
        else
        {
            owner.onError(result);
        }
    }
}
