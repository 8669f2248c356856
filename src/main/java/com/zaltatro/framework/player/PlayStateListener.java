/*
 * Defines a Binder interface that pushes playback state (start, pause, stop, completion, resume,
 * progress) to a listener and reads its track name back, possibly across processes.
 * PlayStateListenerStub is the receiving side: subclasses implement the callbacks, and onTransact
 * unpacks each transaction code into a call on them. asInterface returns either the local object
 * or a proxy that packs each call into a Parcel and sends it with a blocking transact. Both sides
 * must agree on DESCRIPTOR, the transaction codes and the order of arguments.
 */
package com.zaltatro.framework.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 播放状态监听接口
 */
public interface PlayStateListener extends IInterface {

	/**
	 * 
	 * 开始播放
	 * @throws RemoteException
	 */
	void onStart() throws RemoteException;

	/**
	 * 
	 * 播放暂停
	 * @throws RemoteException
	 */
	void onPause() throws RemoteException;

	/**
	 * 
	 * 播放停止
	 * @throws RemoteException
	 */
	void onStop() throws RemoteException;

	/**
	 * 
	 * 播放结束
	 * @throws RemoteException
	 */
	void onComplete() throws RemoteException;

	/**
	 * 
	 * 播放恢复
	 * @throws RemoteException
	 */
	void onResume() throws RemoteException;

	public String getTrackName() throws RemoteException;

	public abstract void onProgress(long position, long duration) throws RemoteException;

	public static abstract class PlayStateListenerStub extends Binder implements PlayStateListener {

		/**
		 * The proxy writes this token and enforceInterface checks it on arrival.
		 * queryLocalInterface also uses it to find a same-process implementation.
		 */
		private static final String DESCRIPTOR = "com.zaltatro.framework.player.IPlayStateListener";

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION: getTrackName is +0 and the callbacks +1
		 * to +6. They form the wire contract, so renumbering breaks any peer built with the old
		 * values.
		 */
		static final int TRANSACTION_onStart = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_onProgress = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_onPause = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_onStop = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_onComplete = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_onResume = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_getTrackName = (IBinder.FIRST_CALL_TRANSACTION + 0);

		/**
		 * Cast an IBinder object into an IPlayStateListener interface,
		 * generating a proxy if needed.
		 */
		public static PlayStateListener asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// In the same process the object itself is returned and calls skip marshalling;
			// otherwise each call goes through the proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null)) && (iin instanceof PlayStateListener)) {
				return ((PlayStateListener) iin);
			}
			return new PlayStateListenerProxy(obj);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)	throws RemoteException {
			switch (code) {
			// The standard interface query is answered with the descriptor.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onStart: {
				data.enforceInterface(DESCRIPTOR);
				this.onStart();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onProgress: {
				data.enforceInterface(DESCRIPTOR);
				// Position is read before duration, the same order the proxy writes them.
				long _arg0 = data.readLong();
				long _arg1 = data.readLong();
				this.onProgress(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onPause: {
				data.enforceInterface(DESCRIPTOR);
				this.onPause();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onStop: {
				data.enforceInterface(DESCRIPTOR);
				this.onStop();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onComplete: {
				data.enforceInterface(DESCRIPTOR);
				this.onComplete();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onResume: {
				data.enforceInterface(DESCRIPTOR);
				this.onResume();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getTrackName: {
				data.enforceInterface(DESCRIPTOR);
				String _result = this.getTrackName();
				// The exception status must be written before the result, because the proxy calls
				// readException before readString.
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			}
			// Unrecognised codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Each method obtains two Parcels, writes the token and arguments, calls transact with
		 * flags 0 and waits for the reply. The finally block recycles both Parcels even when
		 * transact or readException throws.
		 */
		private static class PlayStateListenerProxy implements PlayStateListener {

			private IBinder mRemote;

			PlayStateListenerProxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public String getTrackName() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getTrackName, _data, _reply, 0);
					// Rethrows on this side any exception the remote implementation wrote into the
					// reply.
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void onStart() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_onStart, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onProgress(long position, long duration) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Argument order here must match the two readLong calls in onTransact.
					_data.writeLong(position);
					_data.writeLong(duration);
					mRemote.transact(TRANSACTION_onProgress, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public void onPause() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_onPause, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onStop() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_onStop, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onComplete() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_onComplete, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onResume() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_onResume, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
