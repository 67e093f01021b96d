package com.cyvonia.cam.android.phone.util;

import java.io.File;
import java.util.LinkedList;

/**
 * 遍历目录
 */
public class DirTraversal {

	/** 目录（含子目录）下所有文件的路径；目录不存在时为空表 */
	public static LinkedList<String> listLinkedFiles(String path) {
		LinkedList<String> files = new LinkedList<String>();
		LinkedList<File> dirs = new LinkedList<File>();
		File root = new File(path);
		if (!root.isDirectory()) {
			return files;
		}
		dirs.add(root);
		while (!dirs.isEmpty()) {
			File[] children = dirs.removeFirst().listFiles();
			if (children == null) {
				continue;
			}
			for (File f : children) {
				if (f.isDirectory()) {
					dirs.add(f);
				} else {
					files.add(f.getAbsolutePath());
				}
			}
		}
		return files;
	}
}
