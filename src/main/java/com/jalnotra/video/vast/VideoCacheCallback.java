/*
 * Download listener that keeps a size-capped on-disk video cache and reports download results to a
 * VastController. Cache bookkeeping lives in the "local_dw_video" preference store, which holds
 * one record per cached file plus a "total_size" entry, all accessed through
 * AdWebView.PrefsHelper. checkCachedFile decides whether an existing file can be reused,
 * ensureCacheSpace evicts the oldest records before a new file is added, and onDownloaded and
 * onDownloadFailed move the controller's resolvedCount, with onVideosCached called once it reaches
 * the number of models.
 */
package com.jalnotra.video.vast;

import android.text.TextUtils;

import com.jalnotra.utils.Constants;
import com.jalnotra.utils.LogUtils;
import com.jalnotra.utils.VideoDownloadListener;
import com.jalnotra.web.AdWebView;

import java.io.File;
import java.util.Set;

final class VideoCacheCallback implements VideoDownloadListener
{
    private VastController owner;

    VideoCacheCallback(VastController controller)
    {
        owner = controller;
    }

    /**
     * Returns 1 when the file has a cache record and its length on disk equals fileSize, 0 when
     * there is no record, no file, or the stale file was removed, and -1 when deletion fails or an
     * exception is thrown.
     */
    @Override
    public final int checkCachedFile(String key, String fileName, long fileSize)
    {
        int result = 0;
        try
        {
            File file = new File(Constants.VIDEO_CACHE_DIR + fileName);
            String cachedValue = (String) AdWebView.PrefsHelper.getValue(
                    owner.context,
                    "local_dw_video",
                    fileName);

            if (cachedValue == null)
            {
                result = 0;
            }
            else if (file.exists() && file.length() == fileSize)
            {
                result = 1;
            }
            else if (file.exists() && file.length() != fileSize)
            {
                // the cached file is incomplete, drop it and its record
                if (file.delete())
                {
                    // After the stale file is deleted, its record is dropped and total_size is
                    // adjusted through updateLong with fileSize; result stays 0, the same as an
                    // uncached file.
                    AdWebView.PrefsHelper.removeValue(owner.context, "local_dw_video", key);
                    AdWebView.PrefsHelper.updateLong(
                            owner.context, "local_dw_video",
                            "total_size",
                            fileSize);
                }
                else
                {
                    result = -1;
                }
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            // A preference value that is not a String fails the cast above and also ends here with
            // -1.
            result = -1;
        }
        return result;
    }

    @Override
    public final void onDownloaded(int index, String localPath)
    {
        // Counts this model as resolved before checking completion; with three models, the third
        // success (resolvedCount 3 >= 3) triggers onVideosCached.
        owner.resolvedCount++;
        // index must be a valid position in videoModels; the model's picked media URL is replaced
        // by the local file path.
        owner.videoModels.get(index).setPickedMediaFileURL(localPath);
        if (owner.resolvedCount >= owner.videoModels.size())
        {
            VastController.onVideosCached(owner);
        }
    }

    /**
     * Returns true when no total is recorded, false when size alone is at least 20971520 bytes (20
     * MiB), and otherwise true only if size plus the recorded total reaches the cap or below after
     * at most 50 eviction passes.
     */
    @Override
    public final boolean ensureCacheSpace(long size)
    {
        boolean hasSpace = true;
        Object totalSizeObj = AdWebView.PrefsHelper.getValue(
                owner.context,
                "local_dw_video",
                "total_size");

        // A missing or empty total is treated as an empty cache, so true is returned without
        // checking size against the cap.
        if ((totalSizeObj == null) || TextUtils.isEmpty(totalSizeObj.toString()))
        {
            hasSpace = true;
        }
        else
        {
            long totalSize = Long.valueOf(totalSizeObj.toString());
            long currentTime = System.currentTimeMillis();

            String oldestVideoName = "";
            LogUtils.logInfo("totalSize=" + totalSize);
            // 视频文件过大
            if (size >= 20971520L) {
                hasSpace = false;
                LogUtils.logInfo("video size too large =" + size);
            }
            else
            {
                // evict the oldest cached videos until the new one fits
                int passes = 0;
                // Example: with a recorded total of 18 MiB and a new 5 MiB file, 23 MiB exceeds
                // the cap, so passes run until evictions bring the total to 15 MiB or less.
                while ((size + totalSize) > 20971520L && passes <= 50)
                {
                    // look for the oldest remaining video in each pass
                    currentTime = System.currentTimeMillis();
                    // Both trackers are reset each pass so the scan finds the earliest timestamp
                    // among records still present; an empty name means nothing was found.
                    oldestVideoName = "";
                    Set<String> keys = AdWebView.PrefsHelper.getPreferences(
                            owner.context,
                            "local_dw_video").getAll().keySet();
                    for (String key : keys)
                    {
                        // total_size shares the preference store with the per-file records, so it
                        // is skipped as a candidate.
                        if (TextUtils.isEmpty(key) || key.equals("total_size"))
                        {
                            continue;
                        }
                        // stored value is "<timestamp>_<size>"
                        String itemVal = (String) AdWebView.PrefsHelper.getValue(
                                owner.context,
                                "local_dw_video",
                                key);
                        if (TextUtils.isEmpty(itemVal))
                        {
                            continue;
                        }
                        String[] parts = itemVal.split("_");
                        // A value whose first part is not numeric throws here, and nothing in this
                        // method catches it.
                        long savedTime = Long.valueOf(parts[0]);
                        // Only positive timestamps earlier than the running minimum qualify, so
                        // zero or future-dated records are never chosen for eviction.
                        if (savedTime > 0 && savedTime < currentTime)
                        {
                            currentTime = savedTime;
                            oldestVideoName = key;
                        }
                    }

                    // When no candidate was found the pass changes nothing, so the loop keeps
                    // running until the pass limit and then returns false.
                    if (!TextUtils.isEmpty(oldestVideoName))
                    {
                        // The preference key doubles as the file name inside VIDEO_CACHE_DIR.
                        File file = new File(Constants.VIDEO_CACHE_DIR + oldestVideoName);
                        if (file.exists())
                        {
                            // If deletion fails, the record and total stay untouched and the same
                            // record is picked again on the next pass.
                            if (file.delete())
                            {
                                String value = (String) AdWebView.PrefsHelper.getValue(
                                        owner.context,
                                        "local_dw_video",
                                        oldestVideoName);
                                if (!TextUtils.isEmpty(value))
                                {
                                    String[] parts = value.split("_");
                                    AdWebView.PrefsHelper.removeValue(owner.context, "local_dw_video", oldestVideoName);
                                    // The evicted record's size, the part after the underscore, is
                                    // passed to updateLong, then totalSize is re-read so the loop
                                    // condition uses the stored total.
                                    AdWebView.PrefsHelper.updateLong(
                                            owner.context,
                                            "local_dw_video",
                                            "total_size",
                                            Long.valueOf(parts[1]));

                                    totalSize = (Long)AdWebView.PrefsHelper.getValue(
                                            owner.context,
                                            "local_dw_video",
                                            "total_size");
                                }
                            }
                        }
                        else
                        {
                            // A record whose file is already gone is dropped the same way, so its
                            // size is still applied to total_size and it is not chosen again.
                            String value = (String) AdWebView.PrefsHelper.getValue(
                                    owner.context,
                                    "local_dw_video",
                                    oldestVideoName);
                            if (!TextUtils.isEmpty(value))
                            {
                                String[] parts = value.split("_");
                                AdWebView.PrefsHelper.removeValue(owner.context, "local_dw_video", oldestVideoName);
                                AdWebView.PrefsHelper.updateLong(
                                        owner.context, "local_dw_video",
                                        "total_size",
                                        Long.valueOf(parts[1]));

                                totalSize = (Long)AdWebView.PrefsHelper.getValue(
                                        owner.context,
                                        "local_dw_video",
                                        "total_size");
                            }
                        }
                    }
                    passes++;
                }
                // Only running out of passes makes this false; fitting within the cap at an
                // earlier check leaves passes at 50 or below.
                hasSpace = passes <= 50;
            }
        }

        return hasSpace;
    }

    /**
     * Returns true if the directory already exists, otherwise whether mkdirs created it along with
     * any missing parents.
     */
    @Override
    public final boolean createCacheDir()
    {
        File file = new File(Constants.VIDEO_CACHE_DIR);
        return !file.exists() ? file.mkdirs() : true;
    }

    @Override
    public final void onDownloadFailed(int errorCode)
    {
        // Reverses a count for the failed download so resolvedCount reflects successes minus
        // failures.
        owner.resolvedCount--;
        // A released controller gets neither the error nor the stopPlayers call.
        if (!owner.released)
        {
            owner.onError(errorCode);
            VastController.stopPlayers(owner, true);
        }
    }
}
