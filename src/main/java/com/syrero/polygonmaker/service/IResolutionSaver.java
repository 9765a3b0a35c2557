package com.syrero.polygonmaker.service;

import android.os.RemoteException;

/**
 *
 * IDL Class which facilitates bidirectional communication between different services
 *
 */
public interface IResolutionSaver extends android.os.IInterface {
    /**
     * The binder side of the interface. The descriptor string must be identical in the
     * constructor, asInterface, onTransact and the Proxy, or the interface token check and the
     * local lookup both fail.
     */
    abstract class Stub extends android.os.Binder implements com.syrero.polygonmaker.service.IResolutionSaver {

        private static final java.lang.String DESCRIPTOR = "com.syrero.polygonmaker.service.IResolutionSaver";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub()
        {
            // Registering this object under the descriptor lets queryLocalInterface return it when
            // the caller is in the same process.
            this.attachInterface(this, "com.syrero.polygonmaker.service.IResolutionSaver");
        }
        /**
         * Cast an IBinder object into an com.syrero.polygonmaker.service.IResolutionSave interface,
         * generating a proxy if needed.
         */
        public static com.syrero.polygonmaker.service.IResolutionSaver asInterface(android.os.IBinder input_obj)
        {
            com.syrero.polygonmaker.service.IResolutionSaver tmp_iresolution_save;
            if (input_obj==null) {
                tmp_iresolution_save=null;
            } else {

                /*This method is to retrieve an interface given an IBinder. If obj is null, null is returned.
                 * If the specified binder has a corresponding local interface (the same process),
                 * it's returned directly. Else, a new Proxy is instantiated.
                 * This way, the binder that we pass in is first check for a local implementation via
                 * queryLocalInterface(String). If null is returned, it will return a Proxy
                 */
                android.os.IInterface tmp_iresolution_save_obj = input_obj.queryLocalInterface("com.syrero.polygonmaker.service.IResolutionSaver");

                /*
                 * Here if the tmp_iresolution_save_obj is null
                 * or it is not instance of the IResolution interface
                 * we will make it return a Proxy
                 */
                if (((tmp_iresolution_save_obj!=null) && (tmp_iresolution_save_obj instanceof com.syrero.polygonmaker.service.IResolutionSaver))) {
                    // Same process: the stub itself is returned, so save runs directly on the
                    // caller's thread with no parceling.
                    tmp_iresolution_save=((com.syrero.polygonmaker.service.IResolutionSaver) tmp_iresolution_save_obj);
                } else {
                    // Any other binder is wrapped, and every call is marshalled through transact.
                    tmp_iresolution_save=new com.syrero.polygonmaker.service.IResolutionSaver.Stub.Proxy(input_obj);//Here the new sub-Class proxy is being instantiated
                }

            }
            return tmp_iresolution_save;
        }
        /**
         * Returns this stub itself as the Binder of the interface.
         */
        public android.os.IBinder asBinder()
        {
            return this;
        }
        /**
         * handles incoming transactions on the IBinder interface and processes them
         * at the receiving end.
         */
        public boolean onTransact(int input_code, android.os.Parcel input_data, android.os.Parcel output_reply, int input_flags) throws android.os.RemoteException
        {
            final android.os.Parcel reply=output_reply;
            switch (input_code)
            {
                // Answers the standard descriptor query.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.syrero.polygonmaker.service.IResolutionSaver");
                    return true;
                case TRANSACTION_save: {
                    // Rejects parcels that do not start with the token written by
                    // writeInterfaceToken in the Proxy.
                    input_data.enforceInterface("com.syrero.polygonmaker.service.IResolutionSaver");

                    java.lang.String resolutionConfig;
                    // The read order must match the Proxy's write order: configuration first, then
                    // path.
                    resolutionConfig=input_data.readString();
                    String fileToSave;
                    fileToSave = input_data.readString();
                    boolean result = save(resolutionConfig, fileToSave);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false, and the Proxy
                    // decodes it the same way.
                    reply.writeInt(result?1:0);
                    return true;
                }
            }
            // Unknown codes go to Binder, which returns false for them.
            return super.onTransact(input_code, input_data, output_reply, input_flags);
        }
        /**
         * Shared by the Proxy and onTransact. The value equals IBinder.FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_save = android.os.IBinder.FIRST_CALL_TRANSACTION;

        private static class Proxy implements com.syrero.polygonmaker.service.IResolutionSaver
        {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote=remote;
            }
            public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }


            @Override
            public boolean save(String resolutionConfig, String filetoSave) throws RemoteException {
                // Both parcels come from a pool and are recycled in the finally block, even when
                // transact throws.
                android.os.Parcel data=android.os.Parcel.obtain();
                android.os.Parcel _reply=android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.syrero.polygonmaker.service.IResolutionSaver");
                    data.writeString(resolutionConfig);
                    data.writeString(filetoSave);

                    // Flag 0 makes this a blocking call that waits for the reply.
                    mRemote.transact(TRANSACTION_save, data, _reply, 0);
                    // Rethrows an exception written by the remote side before the result is read.
                    _reply.readException();
                    return ((0!=_reply.readInt())?true:false);
                }
                finally {
                    _reply.recycle();
                    data.recycle();
                }
            }
        }
    }
    boolean save(final String resolutionConfig, String filetoSave) throws android.os.RemoteException;
}
