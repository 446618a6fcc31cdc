/*
 * Base for retry policies: subclasses supply a retry limit and waiting interval, starting from the
 * retry count given at construction.
 */
package com.welravia.SmsHelper.transaction;

public abstract class AbstractRetryScheme {
    public final static int OUTGOING = 1;
    public final static int INCOMING = 2;

    protected int mRetriedTimes = 0;

    public AbstractRetryScheme(int retriedTimes) {
        mRetriedTimes = retriedTimes;
    }

    abstract public int getRetryLimit();

    abstract public long getWaitingInterval();
}
