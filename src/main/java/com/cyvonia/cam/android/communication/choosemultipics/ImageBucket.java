/*
 * Serializable group of ImageItem entries under bucketName, with a public count starting at 0.
 */
package com.cyvonia.cam.android.communication.choosemultipics;

import java.io.Serializable;
import java.util.List;

public class ImageBucket implements Serializable{

	private static final long serialVersionUID = 3527502023679820214L;
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
