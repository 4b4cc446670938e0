/*
 * Defines the binder contract for the image service and its marshalling. Stub is the service-side
 * Binder: it decodes each transaction code and calls the matching method. Proxy is the client
 * side: it writes the same arguments in the same order and reads the reply. asInterface returns
 * the local object when the binder is in the caller's process, which skips parcelling, and wraps a
 * remote binder in a Proxy otherwise. Each Proxy method and its onTransact case must agree on the
 * token, the code and the order and form of every value, or the other side misreads the data.
 */
package com.zalvono.androidclient.tdtuku.service;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface IHandleImageService extends IInterface {
	//旋转,返回新文件路径
	public String rotateImage(int rotate,UploadFileEntity path)throws RemoteException;
	//非法图片处理,压缩
	public List<String> handlerImage(final List<String> paths)throws RemoteException;
	//非法图片处理,压缩
	public List<UploadFileEntity> handlerImageEntity(final List<UploadFileEntity> entitys)throws RemoteException;
	//取得合法图片
	public List<String> getImage(final List<String> paths)throws RemoteException;
	//压缩图片,压缩目标路径，oldpath原始路径，newpath新图片路径
	public Bitmap compressBitmap(String oldpath,String newpath)throws RemoteException;
	abstract class Stub extends Binder implements IHandleImageService {
		/**
		 * Proxy writes this token and Stub checks it, so both ends must use the same string.
		 */
		private static final String DESCRIPTOR = "com.zalvono.androidclient.tdtuku.service.IHandleImageService";

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			// attachInterface lets queryLocalInterface find this object from the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IHandleImageService interface, generating a proxy if
		 * needed.
		 */
		public static IHandleImageService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// A local object is used only if it implements this interface; otherwise the binder is
			// treated as remote.
			if (iin != null && iin instanceof IHandleImageService) {
				return (IHandleImageService) iin;
			}
			return new Proxy(obj);
		}

		/** Retrieve the IBinder being used as the target of a transaction. */
		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Codes count up from FIRST_CALL_TRANSACTION in this order, not in declaration order;
		 * rotateImage, for example, is FIRST_CALL_TRANSACTION + 3, and Proxy and Stub share these
		 * constants.
		 */
		static final int TRANSACTION_handlerImage = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_handlerImageEntity = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getImage = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_rotateImage = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_compressBitmap = (IBinder.FIRST_CALL_TRANSACTION + 4);

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				// A descriptor query is answered with the descriptor string.
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_handlerImage: {
				// enforceInterface throws SecurityException when the caller's token differs from
				// DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				List<String> paths = data.createStringArrayList();
				List<String> result = this.handlerImage(paths);
				// The no-exception marker goes before the result so Proxy's readException finds it
				// first.
				reply.writeNoException();
				reply.writeStringList(result);
				return true;
			}
			case TRANSACTION_handlerImageEntity: {
				data.enforceInterface(DESCRIPTOR);
				// Entities are rebuilt with UploadFileEntity.CREATOR, so the method changes
				// copies, and those changes reach the caller only through the returned list.
				List<UploadFileEntity> paths = data.createTypedArrayList(UploadFileEntity.CREATOR);
				List<UploadFileEntity> result = this.handlerImageEntity(paths);
				reply.writeNoException();
				reply.writeTypedList(result);
				return true;
			}
			case TRANSACTION_getImage: {
				data.enforceInterface(DESCRIPTOR);
				List<String> paths = data.createStringArrayList();
				List<String> result = this.getImage(paths);
				reply.writeNoException();
				reply.writeStringList(result);
				return true;
			}
			case TRANSACTION_rotateImage: {
				data.enforceInterface(DESCRIPTOR);
				int rotate = data.readInt();
				UploadFileEntity path;
				// A leading int marks an entity: 0 means null, any other value means an entity
				// follows, as Proxy.rotateImage writes it.
				if (0 != data.readInt()) {
					path = UploadFileEntity.CREATOR.createFromParcel(data);
				} else {
					path = null;
				}
				String result = this.rotateImage(rotate, path);
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_compressBitmap: {
				data.enforceInterface(DESCRIPTOR);
				String oldpath =data.readString();
				String newpath=data.readString();
				Bitmap result = this.compressBitmap(oldpath,newpath);
				reply.writeNoException();
				// The same scheme marks the Bitmap: 0 for none, or 1 followed by its parcel data.
				if (result != null) {
					reply.writeInt(1);
					result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			}
			// Unknown codes go to Binder's default handling and run no method here.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IHandleImageService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public List<String> handlerImage(final List<String> paths)
					throws RemoteException {
				// Each call takes two Parcels from the pool and recycles both in finally, even
				// when transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<String> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStringList(paths);
					// Flag 0 makes the call synchronous, so the reply is filled when transact
					// returns.
					mRemote.transact(Stub.TRANSACTION_handlerImage, _data, _reply,
							0);
					// readException rethrows any exception the service reported, before the result
					// is read.
					_reply.readException();
					_result = _reply.createStringArrayList();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override
			public List<UploadFileEntity> handlerImageEntity(final List<UploadFileEntity> paths)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<UploadFileEntity> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeTypedList(paths);
					mRemote.transact(Stub.TRANSACTION_handlerImageEntity, _data, _reply,
							0);
					_reply.readException();
					_result = _reply.createTypedArrayList(UploadFileEntity.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			public List<String> getImage(final List<String> paths)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<String> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStringList(paths);
					mRemote.transact(Stub.TRANSACTION_getImage, _data, _reply,
							0);
					_reply.readException();
					_result = _reply.createStringArrayList();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override
			public String rotateImage(int rotate, UploadFileEntity path)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(rotate);
					// This flag is what the Stub's rotateImage case reads to decide whether to
					// decode an entity.
					if (path != null) {
						_data.writeInt(1);
						path.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_rotateImage, _data, _reply,
							0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override
			public Bitmap compressBitmap(String oldpath, String newpath) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				Bitmap _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(oldpath);
					_data.writeString(newpath);
					mRemote.transact(Stub.TRANSACTION_compressBitmap, _data, _reply,
							0);
					_reply.readException();
					// A 0 flag means the service returned no Bitmap; otherwise Bitmap.CREATOR
					// rebuilds it from the reply.
					if (0 != _reply.readInt()) {
						_result = Bitmap.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

		}
	}
}
