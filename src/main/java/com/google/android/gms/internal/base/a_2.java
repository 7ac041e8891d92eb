/*
 * A Binder that is its own IInterface, registered under the given descriptor so that local lookups
 * return this object.
 */
package com.google.android.gms.internal.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class a_2 extends Binder implements IInterface {
    protected a_2(String descriptor) {
        attachInterface(this, descriptor);
    }

    /**
     * Subclasses override this to handle call codes; false reports the code as unhandled.
     */
    protected boolean a(int code, Parcel data, Parcel reply, int flags) {
        return false;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean onTransact;
        // Codes above IBinder.LAST_CALL_TRANSACTION (16777215) go to Binder's built-in handling.
        // Lower codes must carry this descriptor, or enforceInterface throws before a runs.
        if (code > 16777215) {
            onTransact = super.onTransact(code, data, reply, flags);
        } else {
            data.enforceInterface(getInterfaceDescriptor());
            onTransact = false;
        }
        return onTransact ? true : a(code, data, reply, flags);
    }
}
