/*
 * Client side of ILbs for a binder in another process: selectLbs writes the interface token and
 * the index into a Parcel and sends it as a one-way transaction, so the call returns without
 * waiting for the other side.
 */
package com.yy.sdk.lbs;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class LbsProxy implements ILbs
{
    private IBinder binder;

    LbsProxy(IBinder binder)
    {
        this.binder = binder;
    }

    @Override
    public final IBinder asBinder()
    {
        return binder;
    }

    @Override
    public final void selectLbs(int lbsIndex) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("com.yy.sdk.lbs.ILbs");
            data.writeInt(lbsIndex);
            binder.transact(LbsStub.TRANSACTION_selectLbs, data, null, IBinder.FLAG_ONEWAY);
        } finally
        {
            data.recycle();
        }
    }
}
