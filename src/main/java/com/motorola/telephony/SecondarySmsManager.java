/*
 * Thin client for the ISms binder service registered as "isms2". Each method looks the service up
 * anew, calls it and swallows RemoteException, so an absent service or failed call gives false, an
 * empty list or simply no effect. getDefault hands out one lazily created instance. The send
 * methods check their arguments first and throw IllegalArgumentException. The ICC methods copy,
 * update, free and read message records on the card, and createMessageListFromRawRecords wraps the
 * raw records read back.
 */
package com.motorola.telephony;

import android.app.PendingIntent;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.SmsMessageBase;
import com.android.internal.telephony.SmsRawData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SecondarySmsManager {
  public static final int RESULT_ERROR_GENERIC_FAILURE = 1;
  
  public static final int RESULT_ERROR_LIMIT_EXCEEDED = 5;
  
  public static final int RESULT_ERROR_NO_SERVICE = 4;
  
  public static final int RESULT_ERROR_NULL_PDU = 3;
  
  public static final int RESULT_ERROR_RADIO_OFF = 2;
  
  public static final int STATUS_ON_ICC_FREE = 0;
  
  public static final int STATUS_ON_ICC_READ = 1;
  
  public static final int STATUS_ON_ICC_SENT = 5;
  
  public static final int STATUS_ON_ICC_UNREAD = 3;
  
  public static final int STATUS_ON_ICC_UNSENT = 7;
  
  /**
   * Set on the first getDefault call and reused afterwards.
   */
  private static SecondarySmsManager sInstance;
  
  private SecondarySmsManager() {}
  
  /**
   * A null list gives an empty list, and null entries are skipped. Each record is parsed with its
   * one-based position as its index, so the record at position 0 becomes index 1.
   */
  private ArrayList<SmsMessage> createMessageListFromRawRecords(List<SmsRawData> records) {
    ArrayList<SmsMessage> arrayList = new ArrayList<>();
    if (records != null) {
      int size = records.size();
      for (int index = 0;; index++) {
        SmsMessageBase smsMessageBase;
        if (index >= size)
          return arrayList; 
        SmsRawData smsRawData = records.get(index);
        SmsMessage smsMessage = null;
        if (smsRawData != null) {
          // phone type 1 selects the CDMA record format, anything else GSM
          if (SystemProperties.getInt("gsm.current.phone-type", -1) == 1) {
            smsMessageBase = com.android.internal.telephony.cdma.SmsMessage.createFromEfRecord(index + 1, smsRawData.getBytes());
          } else {
            smsMessageBase = com.android.internal.telephony.gsm.SmsMessage.createFromEfRecord(index + 1, smsRawData.getBytes());
          } 
          smsMessage = new SmsMessage();
          smsMessage.mWrappedSmsMessage = smsMessageBase;
        } 
        if (smsMessage != null)
          arrayList.add(smsMessage); 
      } 
    } 
    return arrayList;
  }
  
  public static SecondarySmsManager getDefault() {
    if (sInstance == null)
      sInstance = new SecondarySmsManager(); 
    return sInstance;
  }
  
  public boolean copyMessageToIcc(byte[] smsc, byte[] pdu, int status) {
    boolean result = false;
    try {
      // A null lookup result leaves result false, the same as a failed call.
      ISms sms = ISms.Stub.asInterface(ServiceManager.getService("isms2"));
      if (sms != null)
        result = sms.copyMessageToIccEf(status, pdu, smsc); 
    } catch (RemoteException remoteException) {}
    return result;
  }
  
  public boolean deleteMessageFromIcc(int messageIndex) {
    boolean result = false;
    // an all-0xFF record with status 0 frees the slot
    byte[] freeRecord = new byte[175];
    Arrays.fill(freeRecord, (byte)-1);
    try {
      ISms sms = ISms.Stub.asInterface(ServiceManager.getService("isms2"));
      if (sms != null)
        result = sms.updateMessageOnIccEf(messageIndex, STATUS_ON_ICC_FREE, freeRecord); 
    } catch (RemoteException remoteException) {}
    return result;
  }
  
  public ArrayList<String> divideMessage(String text) {
    // Splitting is fully delegated to SmsMessage.fragmentText.
    return SmsMessage.fragmentText(text);
  }
  
  public ArrayList<SmsMessage> getAllMessagesFromIcc() {
    List<SmsRawData> list;
    try {
      ISms sms = ISms.Stub.asInterface(ServiceManager.getService("isms2"));
      // A missing service or a RemoteException both become a null list, which the converter turns
      // into an empty one.
      list = (sms != null) ? sms.getAllMessagesFromIccEf() : null;
    } catch (RemoteException remoteException) {
      list = null;
    } 
    return createMessageListFromRawRecords(list);
  }
  
  public void sendCommand(String destinationAddress, String scAddress, byte first, byte second, byte third, byte fourth, byte[] data, PendingIntent sentIntent, PendingIntent deliveryIntent) {}
  
  public void sendDataMessage(String destinationAddress, String scAddress, short destinationPort, byte[] data, PendingIntent sentIntent, PendingIntent deliveryIntent) {
    if (TextUtils.isEmpty(destinationAddress))
      throw new IllegalArgumentException("Invalid destinationAddress"); 
    if (data == null || data.length == 0)
      throw new IllegalArgumentException("Invalid message data"); 
    try {
      ISms sms = ISms.Stub.asInterface(ServiceManager.getService("isms2"));
      // Masking with 0xFFFF undoes sign extension of the short, so (short)-1 is sent as port 65535
      // rather than -1.
      if (sms != null)
        sms.sendData(destinationAddress, scAddress, destinationPort & 0xFFFF, data, sentIntent, deliveryIntent); 
    } catch (RemoteException remoteException) {}
  }
  
  public void sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
    PendingIntent sentIntent = null;
    PendingIntent deliveryIntent = null;
    if (TextUtils.isEmpty(destinationAddress))
      throw new IllegalArgumentException("Invalid destinationAddress"); 
    if (parts == null || parts.size() < 1)
      throw new IllegalArgumentException("Invalid message body"); 
    // Only lists with more than one part take the multipart call; a single part goes through
    // sendTextMessage, which still rejects an empty body.
    if (parts.size() > 1) {
      try {
        ISms sms = ISms.Stub.asInterface(ServiceManager.getService("isms2"));
        if (sms != null)
          sms.sendMultipartText(destinationAddress, scAddress, parts, sentIntents, deliveryIntents); 
      } catch (RemoteException remoteException) {}
      return;
    } 
    // Only the first intent of each list is used, and null or empty lists give a null intent.
    if (sentIntents != null && sentIntents.size() > 0)
      sentIntent = sentIntents.get(0); 
    if (deliveryIntents != null && deliveryIntents.size() > 0)
      deliveryIntent = deliveryIntents.get(0); 
    sendTextMessage(destinationAddress, scAddress, parts.get(0), sentIntent, deliveryIntent);
  }
  
  public void sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
    if (TextUtils.isEmpty(destinationAddress))
      throw new IllegalArgumentException("Invalid destinationAddress"); 
    // An empty or null body throws before any service lookup.
    if (TextUtils.isEmpty(text))
      throw new IllegalArgumentException("Invalid message body"); 
    try {
      ISms sms = ISms.Stub.asInterface(ServiceManager.getService("isms2"));
      if (sms != null)
        sms.sendText(destinationAddress, scAddress, text, sentIntent, deliveryIntent); 
    } catch (RemoteException remoteException) {}
  }
  
  public boolean updateMessageOnIcc(int messageIndex, int newStatus, byte[] pdu) {
    boolean result = false;
    try {
      ISms sms = ISms.Stub.asInterface(ServiceManager.getService("isms2"));
      if (sms != null)
        result = sms.updateMessageOnIccEf(messageIndex, newStatus, pdu); 
    } catch (RemoteException remoteException) {}
    return result;
  }
}
