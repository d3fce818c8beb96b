package com.pelrorel.statistics;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

final class AlarmBinder extends Binder
{
  AlarmBinder(AlarmService service)
  {
    this.service = service;
  }

  protected final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    return super.onTransact(code, data, reply, flags);
  }

  final AlarmService service;
}
