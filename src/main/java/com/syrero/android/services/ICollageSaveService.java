/*
 * Exposes a cross-process interface with two calls: one returns an int pid, and one runs a collage
 * save for a path string and reports success as a boolean. A client passes the service's IBinder
 * to asInterface. In the same process it gets the Stub implementation directly; otherwise it gets
 * a Proxy that writes each call into a Parcel and sends it with transact. On the service side,
 * Stub.onTransact reads the Parcel, calls the implementing subclass and writes the reply. Proxy
 * and Stub must agree on the transaction codes and on the order of every write and read.
 */
package com.syrero.android.services;

public interface ICollageSaveService extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements ICollageSaveService
    {
        /**
         * The Proxy writes this token and the Stub checks it with enforceInterface; it is also the
         * key for queryLocalInterface, so both sides must use the identical string.
         */
        private static final java.lang.String DESCRIPTOR = "com.syrero.android.services.ICollageSaveService";
        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            // Registers this object under DESCRIPTOR, which lets asInterface return it directly
            // when caller and service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.syrero.android.services.ICollageSaveService interface,
         * generating a proxy if needed.
         */
        public static ICollageSaveService asInterface(android.os.IBinder obj)
        {
            // A null binder gives a null interface rather than a Proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder is a local Stub, so calls skip Parcel marshalling
            // entirely; otherwise the remote binder is wrapped in a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ICollageSaveService))) {
                return (ICollageSaveService) iin;
            }
            return new ICollageSaveService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                // Descriptor queries are answered here without calling the implementation.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getPid: {
                    // Throws if the caller's interface token differs from DESCRIPTOR, so a
                    // mismatched client never reaches getPid.
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getPid();
                    // The no-exception marker must come before the result, because the Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_saveResolution: {
                    data.enforceInterface(DESCRIPTOR);
                    // The single string is read at the same point the Proxy wrote it, right after
                    // the interface token.
                    String saveDetailsPath = data.readString();
                    boolean _result = this.saveResolution(saveDetailsPath);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0, and the Proxy turns any nonzero value
                    // back into true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Runs in the caller's process. Each method fills _data, blocks in transact until the
         * reply arrives, then reads any remote exception and the result from _reply.
         */
        private static class Proxy implements ICollageSaveService
        {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder()
            {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            /**
             * Returns the pid
             */
            @Override
            public int getPid() throws android.os.RemoteException
            {
                // Both parcels come from a shared pool and are recycled in finally, even when
                // transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking two-way call rather than a one-way call.
                    mRemote.transact(Stub.TRANSACTION_getPid, _data, _reply, 0);
                    // Rethrows an exception that the service side wrote into the reply before any
                    // result is read.
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Runs the save collage routine
             */
            @Override
            public boolean saveResolution(String saveDetailsPath) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(saveDetailsPath);
                    mRemote.transact(Stub.TRANSACTION_saveResolution, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int from the service reads as true.
                    _result = (0 != _reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION (getPid +0, saveResolution +1);
         * renumbering them breaks callers built against the old numbers.
         */
        static final int TRANSACTION_getPid = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_saveResolution = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }
    /**
     * Returns the pid
     */
    public int getPid() throws android.os.RemoteException;

    /**
     * Runs the save collage routine
     */
    public boolean saveResolution(String saveDetailsPath) throws android.os.RemoteException;
}
