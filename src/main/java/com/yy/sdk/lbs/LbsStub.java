/*
 * Server side of ILbs: subclasses implement selectLbs, and onTransact unpacks incoming calls and
 * invokes it. asInterface returns the local object when the binder lives in this process and
 * otherwise wraps the binder in LbsProxy, so callers use the same interface either way.
 */
package com.yy.sdk.lbs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class LbsStub extends Binder implements ILbs
{
    /**
     * 这个是用于区别接口的
     */
    public LbsStub()
    {
        this.attachInterface(this, "com.yy.sdk.lbs.ILbs");
    }

    /**
     * 将binder转换为 ILbs
     */
    public static ILbs asInterface(IBinder obj)
    {
        if ((obj == null))
        {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.yy.sdk.lbs.ILbs");
        if (((iin != null) && (iin instanceof ILbs)))
        {
            return ((ILbs) iin);
        }
        return new LbsProxy(obj);
    }

    @Override
    public IBinder asBinder()
    {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
    {
        switch (code)
        {
            case INTERFACE_TRANSACTION:
            {
                reply.writeString("com.yy.sdk.lbs.ILbs");
                return true;
            }
            case TRANSACTION_selectLbs:
            {
                // A parcel whose interface token does not match is rejected before the index is
                // read.
                data.enforceInterface("com.yy.sdk.lbs.ILbs");
                int lbsIndex = data.readInt();
                // No reply is written; LbsProxy sends this code one-way with a null reply parcel.
                selectLbs(lbsIndex);
                return true;
            }
            // 向上传递
        }
        return super.onTransact(code, data, reply, flags);
    }

    static final int TRANSACTION_selectLbs = (IBinder.FIRST_CALL_TRANSACTION + 0);
}
