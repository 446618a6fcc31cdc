/*
 * Callback notified with the Observable that it watches for changes.
 */
package com.welravia.SmsHelper.transaction;

public interface Observer {

    void update(Observable observable);
}
