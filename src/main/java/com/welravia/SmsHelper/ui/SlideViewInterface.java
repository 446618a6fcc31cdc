package com.welravia.SmsHelper.ui;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.Map;

/**
 * Adds slots for text, image, video and audio to the basic view contract, with playback control
 * for video and audio.
 */
public interface SlideViewInterface extends ViewInterface {
    /**
     * Sets the text to display.
     *
     * @param text Text to display.
     * @param tag Identifying tag.
     */
    void setText(String text, String tag);

    /**
     * Sets the image to display.
     *
     * @param text Text to display.
     * @param image Image to display.
     */
    void setImage(String text, Bitmap image);

    /**
     * Sets the video to display.
     *
     * @param text Text to display.
     * @param video Video to display.
     */
    void setVideo(String text, Uri video);

    /**
     * Sets the audio to play.
     *
     * @param audio Audio to play.
     * @param audioTag The name of the audio to display.
     * @param extras "Extra" values to be shown.
     */
    void setAudio(Uri audio, String audioTag, Map<String, ?> extras);

    /**
     * Sets region of image fit.
     * 
     * @param fit the fit mode of the image region.
     */
    void setImageRegionFit(String fit);

    /**
     * Set visibility of the image view.
     */
    void setImageVisibility(boolean visible);

    /**
     * Set visibility of the text view.
     */
    void setTextVisibility(boolean visible);

    /**
     * Set visibility of the video view.
     */
    void setVideoVisibility(boolean visible);

    /**
     * Start playing media.
     */
    void startVideo();
    /**
     * Starts audio playback, the audio counterpart of startVideo.
     */
    void startAudio();

    /**
     * Moves video playback to seekTo.
     */
    void seekVideo(int seekTo);
    /**
     * Moves audio playback to seekTo.
     */
    void seekAudio(int seekTo);

    /**
     * Pause playing media.
     */
    void pauseVideo();
    /**
     * Pauses audio playback.
     */
    void pauseAudio();

    /**
     * Stop playing media.
     */
    void stopVideo();
    /**
     * Stops audio playback.
     */
    void stopAudio();
}
