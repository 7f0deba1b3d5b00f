package com.rd.downfile.utils;

/** Stand-in for the video kit's closed core (not served by any registry): what a download reports, from its own thread. */
public interface IDownFileListener {
    /** progress in percent. */
    void onProgress(long id, int progress);

    void Finished(long id, String savePath);

    /** Cancelled, or failed. */
    void Canceled(long id);
}
