/*
 * Contract for sending a stored message by id; failures raise MmsException.
 */
package com.welravia.SmsHelper.transaction;

import com.google.android.mms.MmsException;

public interface MessageSender {

    public final static String RECIPIENTS_SEPARATOR = ";";

    public boolean sendMessage(long protoId) throws MmsException;

}
