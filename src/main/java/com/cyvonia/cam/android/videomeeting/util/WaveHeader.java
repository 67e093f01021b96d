package com.cyvonia.cam.android.videomeeting.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * WAV 文件头（44字节，小端）：RIFF、fmt 和 data 三段
 */
public class WaveHeader {
	/** RIFF 段长度：数据长度 + 36 */
	public long fileLength;
	public int FmtHdrLeth;
	public short FormatTag;
	public short Channels;
	public int SamplesPerSec;
	public int AvgBytesPerSec;
	public short BlockAlign;
	public short BitsPerSample;
	/** data 段长度 */
	public long DataHdrLeth;

	public byte[] getHeader() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(new byte[] { 'R', 'I', 'F', 'F' });
		writeInt(bos, (int) fileLength);
		bos.write(new byte[] { 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ' });
		writeInt(bos, FmtHdrLeth);
		writeShort(bos, FormatTag);
		writeShort(bos, Channels);
		writeInt(bos, SamplesPerSec);
		writeInt(bos, AvgBytesPerSec);
		writeShort(bos, BlockAlign);
		writeShort(bos, BitsPerSample);
		bos.write(new byte[] { 'd', 'a', 't', 'a' });
		writeInt(bos, (int) DataHdrLeth);
		bos.flush();
		return bos.toByteArray();
	}

	private static void writeShort(ByteArrayOutputStream bos, int s) {
		bos.write(s & 0xff);
		bos.write((s >> 8) & 0xff);
	}

	private static void writeInt(ByteArrayOutputStream bos, int n) {
		bos.write(n & 0xff);
		bos.write((n >> 8) & 0xff);
		bos.write((n >> 16) & 0xff);
		bos.write((n >> 24) & 0xff);
	}
}
