package com.welravia.SmsHelper.ui;

/**
 * Base contract for views that can be reset, shown or hidden, and measured.
 */
public interface ViewInterface {
    /**
     * Resets the view's content.
     */
    void reset();

    /**
     * Set visibility of the view.
     */
    void setVisibility(boolean visible);

    /**
     * Return the width of the view's contents.
     */
    int getWidth();

    /**
     * Return the height of the view's contents.
     */
    int getHeight();
}
