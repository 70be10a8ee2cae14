/*
 * A player data source for ijkplayer that serves reads from a local file opened read-only for
 * random access. The length is captured once, when the file is opened.
 */
package app.ui.misc;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class MediaFileDataSource implements IMediaDataSource {
	public long size;
	public RandomAccessFile file;
	public MediaFileDataSource(File file) throws IOException {
		this.file = new RandomAccessFile(file, "r");
		this.size  = this.file.length();
	}
	@Override
	public void close() throws IOException {
		// Precondition: no readAt after this, because the file field becomes null. getSize then
		// reports 0.
		size = 0;
		file.close();
		file = null;
	}
	@Override
	public long getSize() {
		return this.size;
	}
	@Override
	public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
		// A seek is done only when the pointer is elsewhere, so back-to-back sequential reads skip
		// it.
		if(file.getFilePointer() != position)	file.seek(position);
		if(size == 0)	return 0;
		// Returns the number of bytes read, which may be fewer than size, or -1 at end of file.
		return file.read(buffer, offset, size);
	}

}
