/*
 * Serializable holder for the state of a block-based upload: block size, upload id, current block,
 * offset, last-modified time, maximum length and the list of uploaded parts. Each part pairs a
 * part number with its ETag. The class only stores the values passed to its setters and computes
 * nothing itself.
 */
package com.cyvonia.cam.android.phone.transfer.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Recorder implements Serializable {
	
	private static final long serialVersionUID = 5596030688002716705L;
	
	/**
	 * Declared int, while offset and maxLength are long.
	 */
	private int blockSize;
	private String uploadId;
	private int currentBlock;
	private long offset;
	private long lastModify;
	private ArrayList<UploadPart> uploadParts;
	
	private long maxLength;

	public int getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
	}

	public long getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(long maxLength) {
		this.maxLength = maxLength;
	}

	/**
	 * Starts with an empty list, so getUploadParts is non-null until setUploadParts replaces it,
	 * possibly with null.
	 */
	public Recorder() {
		setUploadParts(new ArrayList<UploadPart>());
	}
	
	public String getUploadId() {
		return uploadId;
	}
	public void setUploadId(String uploadId) {
		this.uploadId = uploadId;
	}
	public int getCurrentBlock() {
		return currentBlock;
	}
	public void setCurrentBlock(int currentBlock) {
		this.currentBlock = currentBlock;
	}
	public long getOffset() {
		return offset;
	}
	public void setOffset(long offset) {
		this.offset = offset;
	}
	public long getLastModify() {
		return lastModify;
	}
	public void setLastModify(long lastModify) {
		this.lastModify = lastModify;
	}
	public ArrayList<UploadPart> getUploadParts() {
		return uploadParts;
	}
	/**
	 * Stores the given list reference itself, so later changes to that list show up here.
	 */
	public void setUploadParts(ArrayList<UploadPart> uploadParts) {
		this.uploadParts = uploadParts;
	}


	/**
	 * block的ETag
	 */
	public static class UploadPart implements Serializable{
		private static final long serialVersionUID = -4327817354032990900L;

		/**
		 * The part number and ETag are set together here; the setters can change either one later.
		 */
		public UploadPart(int partNum, String etag){
			setPartNum(partNum);
			setEtag(etag);
		}

		private int partNum;
		private String etag;

		public int getPartNum() {
			return partNum;
		}

		public void setPartNum(int partNum) {
			this.partNum = partNum;
		}

		public String getEtag() {
			return etag;
		}

		public void setEtag(String etag) {
			this.etag = etag;
		}
	}
}
