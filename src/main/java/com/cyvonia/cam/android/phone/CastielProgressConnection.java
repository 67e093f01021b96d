/*
 * Defines a Binder interface with one call, getProName, that returns a String across processes. A
 * server extends Stub and implements getProName, and a client passes the IBinder it receives to
 * Stub.asInterface. That returns the implementation itself within the same process, or otherwise a
 * Proxy. The Proxy writes the interface token into a Parcel and calls transact, and
 * Stub.onTransact checks the token, runs getProName and writes the result back. Default implements
 * the interface with a null binder and a null name.
 */
package com.cyvonia.cam.android.phone;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**aidl接口文件*/
public interface CastielProgressConnection extends IInterface{
	
	
	public static abstract class Stub extends Binder implements
			CastielProgressConnection {
		/**
		 * Both sides check this token, and a mismatch makes enforceInterface throw, so the caller
		 * and the callee must use the same string.
		 */
		private static final String DESCRIPTOR = "com.cyvonia.cam.android.phone.CastielProgressConnection";
		static final int TRANSACTION_getProName = (IBinder.FIRST_CALL_TRANSACTION + 0);
        
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * 用来将服务端的Binder对象转换成客户端所需的AIDL接口类型的对象。
		 * @param obj Binder对象
		 * @return 如果是同一进程，返回本地对象；否则返回远程的Proxy
		 */
		public static CastielProgressConnection asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.cyvonia.cam.android.phone.CastielProgressConnection))) {
				return ((CastielProgressConnection) iin);
			}
			return new CastielProgressConnection.Stub.Proxy(
					obj);
		}

		//特别要注意的是，如果我们的服务端和客户端都运行在同一个进程
		//里，那么CastielProgressConnection不会产生代理对象。
		static private class Proxy implements CastielProgressConnection {
			/**
			 * Fallback shared by every Proxy, used by getProName only when transact returns false.
			 */
			public static CastielProgressConnection sDefaultImpl;
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

            @Override
            public String getProName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes a two-way call that blocks until the reply Parcel is filled.
                    boolean _status = mRemote.transact(TRANSACTION_getProName,_data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                    	return getDefaultImpl().getProName();
                    }
                    // Rethrows an exception the remote side wrote in place of a result, before any
                    // string is read.
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
		
		}
		/**
		 * Only the first non-null implementation is kept, and later calls return false without
		 * replacing it.
		 */
		public static boolean setDefaultImpl(CastielProgressConnection impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
            	Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
        public static CastielProgressConnection getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

		/**
		 * 处理客户端通过transact()发来的调用。
		 * 第一个参数是方法ID。
		 * 第二个参数是Parcel指定的输入参数 
		 * 第三个参数是Parcel指定的返回值
		 * 第四个参数是标识符0或１　１是方法单向调用，无返回值
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
		    switch (code) {
            case INTERFACE_TRANSACTION:{
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_getProName:{
                // Throws if the caller's token differs from DESCRIPTOR, so nothing runs for a
                // mismatched interface.
                data.enforceInterface(DESCRIPTOR);
                String _result = this.getProName();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            }
            // Codes not handled here go to Binder.onTransact.
            return super.onTransact(code, data, reply, flags);
		}
		
	}

	public static class Default implements CastielProgressConnection {
        @Override
        public IBinder asBinder() {return null;}

        @Override
        public String getProName() throws RemoteException {
            return null;
        }
    }

    public String getProName() throws RemoteException;
}
