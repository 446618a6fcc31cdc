/*
 * Carries ICC card status plus an iccid string across a Parcel. writeToParcel writes iccid, card
 * state, universal PIN state and application count, then for each application its type, state,
 * pin1_replaced, pin1, pin2, imsi, operatorNumeric and operatorAlpha. readFromParcel consumes
 * exactly that sequence, so the two methods must change together or every later field is read
 * misaligned. Enums become ints through CardStateToInt and PinStateToInt on write, and come back
 * through the inherited setters and the IccCardAppInfo converters on read.
 */
package com.motorola.telephony;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.android.internal.telephony.IccCardApplication;
import com.android.internal.telephony.IccCardStatus;

public final class IccCardInfo extends IccCardStatus implements Parcelable {
  /**
   * Parcelable requires this static CREATOR; it rebuilds instances through the Parcel constructor.
   */
  public static final Parcelable.Creator<IccCardInfo> CREATOR = new IccCardInfoCreator();
  public String iccid = null;
  
  public IccCardInfo() {}
  
  public IccCardInfo(Parcel parcel) {
    this.iccid = null;
    readFromParcel(parcel);
  }
  
  /**
   * A null state is logged and gives 2, the same value as any state other than absent (0) or
   * present (1), so those cases cannot be told apart once written.
   */
  public int CardStateToInt(CardState state) {
    int i = 2;
    if (state == null) {
      Log.d("CARDINFO", "oops! null state!");
    } else {
      switch (state) {
        case CARDSTATE_ABSENT:
          i = 0;
          break;
        case CARDSTATE_PRESENT:
          i = 1;
          break;
        default:
          i = 2;
          break;
      }
    } 
    return i;
  }
  
  /**
   * Null and any unlisted state fall back to 0, the same code as PINSTATE_UNKNOWN, so after a
   * round trip such a value reads back as unknown.
   */
  public int PinStateToInt(PinState state) {
    if (state == null) {
      Log.d("CARDINFO", "oops! null pinstate!");
      return 0;
    } 
    switch (state) {
      case PINSTATE_UNKNOWN:
        return 0;
      case PINSTATE_ENABLED_NOT_VERIFIED:
        return 1;
      case PINSTATE_ENABLED_VERIFIED:
        return 2;
      case PINSTATE_DISABLED:
        return 3;
      case PINSTATE_ENABLED_BLOCKED:
        return 4;
      case PINSTATE_ENABLED_PERM_BLOCKED:
        return 5;
    } 
    Log.d("CARDINFO", "use pinstate default: " + state);
    return 0;
  }
  
  @Override
  public int describeContents() {
    return 0;
  }
  
  public void readFromParcel(Parcel parcel) {
    this.iccid = parcel.readString();
    setCardState(parcel.readInt());
    setUniversalPinState(parcel.readInt());
    setNumApplications(parcel.readInt());
    // The bound is the count just set from the parcel, so exactly that many application records
    // are consumed.
    for (int i = 0;; i++) {
      if (i >= getNumApplications())
        return; 
      // Each application gets a fresh object, and its fields are read in the same order
      // writeToParcel writes them.
      IccCardAppInfo iccCardAppInfo = new IccCardAppInfo();
      ((IccCardApplication) iccCardAppInfo).app_type = iccCardAppInfo.AppTypeFromRILInt(parcel.readInt());
      ((IccCardApplication) iccCardAppInfo).app_state = iccCardAppInfo.AppStateFromRILInt(parcel.readInt());
      ((IccCardApplication) iccCardAppInfo).pin1_replaced = parcel.readInt();
      ((IccCardApplication) iccCardAppInfo).pin1 = iccCardAppInfo.PinStateFromRILInt(parcel.readInt());
      ((IccCardApplication) iccCardAppInfo).pin2 = iccCardAppInfo.PinStateFromRILInt(parcel.readInt());
      iccCardAppInfo.imsi = parcel.readString();
      iccCardAppInfo.operatorNumeric = parcel.readString();
      iccCardAppInfo.operatorAlpha = parcel.readString();
      addApplication(iccCardAppInfo);
    } 
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(this.iccid);
    parcel.writeInt(CardStateToInt(getCardState()));
    parcel.writeInt(PinStateToInt(getUniversalPinState()));
    parcel.writeInt(getNumApplications());
    for (int i = 0;; i++) {
      if (i >= getNumApplications())
        return; 
      // The cast needs every stored application to be an IccCardAppInfo; any other
      // IccCardApplication throws ClassCastException here.
      IccCardAppInfo iccCardAppInfo = (IccCardAppInfo)getApplication(i);
      parcel.writeInt(iccCardAppInfo.AppTypeToInt(((IccCardApplication) iccCardAppInfo).app_type));
      parcel.writeInt(iccCardAppInfo.AppStateToInt(((IccCardApplication) iccCardAppInfo).app_state));
      parcel.writeInt(((IccCardApplication) iccCardAppInfo).pin1_replaced);
      parcel.writeInt(PinStateToInt(((IccCardApplication) iccCardAppInfo).pin1));
      parcel.writeInt(PinStateToInt(((IccCardApplication) iccCardAppInfo).pin2));
      parcel.writeString(iccCardAppInfo.imsi);
      parcel.writeString(iccCardAppInfo.operatorNumeric);
      parcel.writeString(iccCardAppInfo.operatorAlpha);
    } 
  }
  
  static class IccCardInfoCreator implements Parcelable.Creator<IccCardInfo> {
    @Override
    public IccCardInfo createFromParcel(Parcel parcel) {
      return new IccCardInfo(parcel);
    }
    
    @Override
    public IccCardInfo[] newArray(int size) {
      return new IccCardInfo[size];
    }
  }
}
