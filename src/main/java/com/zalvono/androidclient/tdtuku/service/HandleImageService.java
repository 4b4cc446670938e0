/*
 * Does image work for clients bound through IHandleImageService. onBind returns the one binder
 * created with the service, whose methods rotate, compress, measure and filter images through
 * ImageUtils. rotateImage saves into the entity's temp file. On the first rotation saveImageBitmap
 * creates a "_duplicate" path next to the image, so later rotations of the same entity object
 * overwrite that one file.
 */
package com.zalvono.androidclient.tdtuku.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalvono.androidclient.tdtuku.utils.ImageUtils;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.UploadTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HandleImageService extends Service {
	private HandleImageBinder binder;

	public HandleImageService() {
		binder = new HandleImageBinder();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class HandleImageBinder extends IHandleImageService.Stub {

		// 返回旋转后图片的路径
		@Override
		public String rotateImage(int rotate, UploadFileEntity file)
				throws RemoteException {
			// A temp file left by an earlier rotation is read in preference to the image file, so
			// each rotation applies to the last result.
			File imagefile = file.getTempFile() != null ? file.getTempFile()
					: file.getImgFile();
			Bitmap mBitmap = ImageUtils.getBitmap4Min(HandleImageService.this,
					Uri.fromFile(imagefile), 720);// 限制不超过720
			String filepath = null;
			if (mBitmap != null) {
				mBitmap = ImageUtils.rotateBitmap(mBitmap, rotate);
				filepath = saveImageBitmap(file, mBitmap);
				// The bitmap is recycled once saved; if decoding gives null, the method returns a
				// null path.
				mBitmap.recycle();
			}
			return filepath;
		}

		@Override
		public List<String> handlerImage(List<String> paths)
				throws RemoteException {
			List<String> newpaths = new ArrayList<String>();
			for (String path : paths) {
				// Paths whose compressed file is null or missing are dropped, so the result can be
				// shorter than the input.
				File file = ImageUtils.compressFile(getApplicationContext(), new File(path));
				if (file != null&&file.exists())
					newpaths.add(file.getPath());
			}
			return newpaths;
		}

		@Override
		public List<UploadFileEntity> handlerImageEntity(
				List<UploadFileEntity> paths) throws RemoteException {
			for (UploadFileEntity entity : paths) {
				File file=ImageUtils.compressFile(getApplicationContext(),
						entity.getSourceImageFile());
				entity.setImgFile(file);
				//设置宽高
				int[] bitSize=ImageUtils.getBitmapSize(entity.getSourceImageFile());
				int rotate=ImageUtils.readPictureDegree(entity.getSourceImageFile().getPath());
				String resolution=null;
				// If the degree read is not a multiple of 180 the two sizes swap: bitSize {4000,
				// 3000} at 90 gives "3000*4000", and at 0 or 180 gives "4000*3000".
				if(rotate%180!=0)
					resolution=bitSize[1]+"*"+bitSize[0];
				else
					resolution=bitSize[0]+"*"+bitSize[1];
				entity.setPicResolution(resolution);
				// An existing id is kept; only an empty one gets a new id from UploadTool.
				if(StringUtils.isEmpty(entity.getImgId()))
					entity.setImgId(UploadTool.createFileId());
			}
			// The input list is returned with its entities changed in place.
			return paths;
		}

		@Override
		public Bitmap compressBitmap(String srcpath, String despath)
				throws RemoteException {
			return ImageUtils.compressImage(getApplicationContext(), new File(srcpath),
					new File(despath));
		}

		@Override
		public List<String> getImage(List<String> paths) throws RemoteException {
			List<String> newpaths = new ArrayList<String>();
			for (String path : paths) {
				File file = new File(path);
				if (ImageUtils.getIsBitmap(getApplicationContext(), file))
					newpaths.add(file.getPath());
			}
			return newpaths;
		}
	}

	private String saveImageBitmap(UploadFileEntity file, Bitmap mBitmap) {
		File oldFile = file.getTempFile();
		if (oldFile == null) {
			String path = file.getImgFile().getPath();
			int last = path.lastIndexOf(".");
			// A dot at or before the last separator belongs to a directory, so the suffix goes at
			// the end: "/a.b/img" becomes "/a.b/img_duplicate" and "/x/p.jpg" becomes
			// "/x/p_duplicate.jpg".
			if (last <= path.lastIndexOf(File.separatorChar))
				last = path.length();
			String type = path.subSequence(last, path.length()).toString();
			oldFile = new File(path.substring(0, last) + "_duplicate" + type);
			// Storing the path on the entity makes a later call with the same entity object reuse
			// this file.
			file.setTempFile(oldFile);
		}
		ImageUtils.saveSDBitmapNoNotice(mBitmap, oldFile.getPath());
		return oldFile.getPath();
	}
}
