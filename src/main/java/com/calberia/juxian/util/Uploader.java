package com.calberia.juxian.util;

import com.calberia.juxian.bean.Part;

/**
 * Receives a file cut into parts: upload() once per part, then done() with the file name and the
 * number of parts.
 */
public interface Uploader {
    void upload(Part part);

    void done(String fileName, long partCount);
}
