/*
 * Receives phone-state events through callback, a binder stub, and re-posts each one as a Message
 * to mHandler. handleMessage then calls the matching overridable on* method, so subclasses
 * override only the events they care about and get them on the handler's thread rather than a
 * binder thread. The LISTEN_* values double as the Message.what codes. Booleans travel as arg1 set
 * to 1 or 0, ints in arg1 and arg2, and objects in obj. mHandler is built with Handler's
 * no-argument constructor, so the constructing thread must have a Looper.
 */
package com.motorola.telephony;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import com.android.internal.telephony.IPhoneStateListener;

public class SecondaryPhoneStateListener {
    /**
     * Each LISTEN_ value is a distinct power of two, so several can be OR'd into one mask, e.g. 1
     * | 32 = 33 for service and call state.
     */
    public static final int LISTEN_CALL_FORWARDING_INDICATOR = 8;
    public static final int LISTEN_CALL_STATE = 32;
    public static final int LISTEN_CELL_LOCATION = 16;
    public static final int LISTEN_DATA_ACTIVITY = 128;
    public static final int LISTEN_DATA_CONNECTION_STATE = 64;
    public static final int LISTEN_MESSAGE_WAITING_INDICATOR = 4;
    public static final int LISTEN_NONE = 0;
    public static final int LISTEN_SERVICE_STATE = 1;
    public static final int LISTEN_SIGNAL_STRENGTH = 2;
    public static final int LISTEN_SIGNAL_STRENGTHS = 256;
    /**
     * This stub is the object handed to the telephony side; its calls only enqueue messages.
     */
    public IPhoneStateListener callback = new StateCallback();
    Handler mHandler = new EventHandler();

    /**
     * The on* methods below do nothing by default; a subclass overrides the ones it needs.
     */
    public void onCallForwardingIndicatorChanged(boolean enabled) {}

    public void onCallStateChanged(int state, String number) {}

    public void onCellLocationChanged(CellLocation location) {}

    public void onDataActivity(int direction) {}

    public void onDataConnectionStateChanged(int state) {}

    public void onDataConnectionStateChanged(int state, int networkType) {}

    public void onMessageWaitingIndicatorChanged(boolean waiting) {}

    public void onServiceStateChanged(ServiceState serviceState) {}

    /**
     * Called with the single-int strength from LISTEN_SIGNAL_STRENGTH, while
     * onSignalStrengthsChanged receives the full SignalStrength object.
     */
    @Deprecated
    public void onSignalStrengthChanged(int strength) {}

    public void onSignalStrengthsChanged(SignalStrength signalStrength) {}

    // Binder callbacks are forwarded to the handler so the listener methods run on its thread
    private class StateCallback extends IPhoneStateListener.Stub {
        private StateCallback() {}

        public void onCallForwardingIndicatorChanged(boolean enabled) {
            // The boolean is packed into arg1 as 1 or 0 and unpacked again in EventHandler.
            Message.obtain(SecondaryPhoneStateListener.this.mHandler, LISTEN_CALL_FORWARDING_INDICATOR, enabled ? 1 : 0, 0, null).sendToTarget();
        }

        public void onCallStateChanged(int state, String number) {
            Message.obtain(SecondaryPhoneStateListener.this.mHandler, LISTEN_CALL_STATE, state, 0, number).sendToTarget();
        }

        public void onCellLocationChanged(Bundle bundle) {
            // The bundle is turned into a CellLocation here on the binder thread, so the handler
            // receives a ready object in obj.
            Message.obtain(SecondaryPhoneStateListener.this.mHandler, LISTEN_CELL_LOCATION, 0, 0, CellLocation.newFromBundle(bundle)).sendToTarget();
        }

        public void onDataActivity(int direction) {
            Message.obtain(SecondaryPhoneStateListener.this.mHandler, LISTEN_DATA_ACTIVITY, direction, 0, null).sendToTarget();
        }

        public void onDataConnectionStateChanged(int state, int networkType) {
            // State goes in arg1 and network type in arg2, so both reach the two-argument listener
            // method.
            Message.obtain(SecondaryPhoneStateListener.this.mHandler, LISTEN_DATA_CONNECTION_STATE, state, networkType, null).sendToTarget();
        }

        public void onMessageWaitingIndicatorChanged(boolean waiting) {
            Message.obtain(SecondaryPhoneStateListener.this.mHandler, LISTEN_MESSAGE_WAITING_INDICATOR, waiting ? 1 : 0, 0, null).sendToTarget();
        }

        public void onServiceStateChanged(ServiceState serviceState) {
            Message.obtain(SecondaryPhoneStateListener.this.mHandler, LISTEN_SERVICE_STATE, 0, 0, serviceState).sendToTarget();
        }

        public void onSignalStrengthChanged(int strength) {
            Message.obtain(SecondaryPhoneStateListener.this.mHandler, LISTEN_SIGNAL_STRENGTH, strength, 0, null).sendToTarget();
        }

        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            Message.obtain(SecondaryPhoneStateListener.this.mHandler, LISTEN_SIGNAL_STRENGTHS, 0, 0, signalStrength).sendToTarget();
        }
    }

    class EventHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // The flag defaults to true and is cleared only when arg1 is 0, so any nonzero arg1
            // counts as true.
            boolean bool = true;
            switch (message.what) {
                case LISTEN_SERVICE_STATE:
                    SecondaryPhoneStateListener.this.onServiceStateChanged((ServiceState)message.obj);
                    return;
                case LISTEN_SIGNAL_STRENGTH:
                    SecondaryPhoneStateListener.this.onSignalStrengthChanged(message.arg1);
                    return;
                case LISTEN_CELL_LOCATION:
                    SecondaryPhoneStateListener.this.onCellLocationChanged((CellLocation)message.obj);
                    return;
                case LISTEN_MESSAGE_WAITING_INDICATOR: {
                    if (message.arg1 == 0) {
                        bool = false;
                    }

                    SecondaryPhoneStateListener.this.onMessageWaitingIndicatorChanged(bool);
                    return;
                }
                case LISTEN_CALL_FORWARDING_INDICATOR: {
                    if (message.arg1 == 0) {
                        bool = false;
                    }

                    SecondaryPhoneStateListener.this.onCallForwardingIndicatorChanged(bool);
                    return;
                }
                case LISTEN_CALL_STATE:
                    SecondaryPhoneStateListener.this.onCallStateChanged(message.arg1, (String)message.obj);
                    return;
                case LISTEN_DATA_CONNECTION_STATE:
                    // Both overloads are called, the two-argument one first, so a subclass
                    // receives the event whichever of them it overrides.
                    SecondaryPhoneStateListener.this.onDataConnectionStateChanged(message.arg1, message.arg2);
                    SecondaryPhoneStateListener.this.onDataConnectionStateChanged(message.arg1);
                    return;
                case LISTEN_DATA_ACTIVITY:
                    SecondaryPhoneStateListener.this.onDataActivity(message.arg1);
                    return;
                case LISTEN_SIGNAL_STRENGTHS:
                    SecondaryPhoneStateListener.this.onSignalStrengthsChanged((SignalStrength)message.obj);
                    return;
                // Codes with no case are dropped silently.
                default:
                    return;
            }
        }
    }
}
