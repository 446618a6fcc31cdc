package com.welravia.SmsHelper.model;

import android.content.ContentResolver;

import com.welravia.SmsHelper.ContentRestrictionException;

/**
 * Carrier restrictions on message content.
 */
public interface ContentRestriction{
    // Check that we're at (or below) the maximum message size
    // allowed by the carrier.
    public void checkMessageSize(int restrictedSize, int currentSize,
            ContentResolver resolver) throws ContentRestrictionException;
    /**
     * Check that the given video content type is okay for the carrier. Like the other checks, a
     * rejection is reported by throwing ContentRestrictionException, not by a return value.
     */
    public void checkVideoContentType(String contentType)
            throws ContentRestrictionException;

    // Check that the given resolution is okay for the carrier.
    public void checkResolution(int height,
            int width) throws ContentRestrictionException;

    // Check that the given image is okay for the carrier.
    public void checkImageContentType(String contentType)
            throws ContentRestrictionException;

    // Check that the given audio content is ok for the carrier.
    public void checkAudioContentType(String contentType)
            throws ContentRestrictionException;
}
