/*
 * Builds the storage list once, in the private constructor run by the first getInstance call, so
 * mounts that appear later are not seen. Both sources feed add, which keeps only existing
 * directories and drops repeated paths. The list order therefore follows file order, and the first
 * two entries answer getInternalInfo and getExternalInfo.
 */
package com.zalvono.androidclient.tdtuku.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 存储卡挂载信息：先读 /system/etc/vold.fstab 的 dev_mount 行，没有时读 /proc/mounts 里
 * /mnt、/storage 下的 vfat/fuse/sdcardfs 挂载点。第一个是内部存储，第二个是外部存储卡；
 * 只列出存在的目录，没有时返回 null。
 */
public class Dev_MountInfo implements IDev {

	public static class DevInfo {
		private final String label;
		private final String path;

		public DevInfo(String label, String path) {
			this.label = label;
			this.path = path;
		}

		public String getLabel() {
			return label;
		}

		public String getPath() {
			return path;
		}
	}

	private static Dev_MountInfo instance;

	private final List<DevInfo> mDevs = new ArrayList<DevInfo>();

	public static synchronized Dev_MountInfo getInstance() {
		if (instance == null) {
			instance = new Dev_MountInfo();
		}
		return instance;
	}

	private Dev_MountInfo() {
		// vold.fstab: dev_mount <label> <mount_point> <part> <sysfs_path...>
		for (String[] f : readFields("/system/etc/vold.fstab")) {
			if (f.length >= 3 && "dev_mount".equals(f[0])) {
				add(f[1], f[2]);
			}
		}
		// /proc/mounts is read only when vold.fstab produced no usable directory, either because
		// the file is absent or because it lists none.
		if (mDevs.isEmpty()) {
			// /proc/mounts: <device> <mount_point> <type> <options> ...
			for (String[] f : readFields("/proc/mounts")) {
				if (f.length >= 3 && (f[1].startsWith("/mnt/") || f[1].startsWith("/storage/"))
						&& (f[2].equals("vfat") || f[2].equals("fuse") || f[2].equals("sdcardfs"))) {
					// Here the device field serves as the label.
					add(f[0], f[1]);
				}
			}
		}
	}

	private void add(String label, String path) {
		if (!new File(path).isDirectory()) {
			return;
		}
		for (DevInfo dev : mDevs) {
			if (dev.getPath().equals(path)) {
				return;
			}
		}
		mDevs.add(new DevInfo(label, path));
	}

	private static List<String[]> readFields(String file) {
		List<String[]> lines = new ArrayList<String[]>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("#")) {
					// Blank lines and lines starting with # are skipped; fields are split on any
					// run of whitespace.
					lines.add(line.split("\\s+"));
				}
			}
		} catch (IOException e) {
			// 文件不存在或不可读：没有挂载信息
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		// On a read error the lines gathered so far are returned, which may be none.
		return lines;
	}

	@Override
	public DevInfo getInternalInfo() {
		return mDevs.size() > 0 ? mDevs.get(0) : null;
	}

	@Override
	public DevInfo getExternalInfo() {
		return mDevs.size() > 1 ? mDevs.get(1) : null;
	}
}
