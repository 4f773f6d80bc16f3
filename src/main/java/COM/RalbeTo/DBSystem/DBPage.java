package COM.RalbeTo.DBSystem;

/**
 * One block of a file held in memory, shared by the accessors at the same block (equal pages
 * have equal block pointers).
 */
public class DBPage {
	public byte[] data;
	public long blkPtr = -1;
	public boolean dirty = false;
	public int ref = 0;
	public long logSequence = 0;
	public DBSession logSession = null;
	public DBFile file = null;

	public DBPage() {
	}

	public DBPage(DBFile file) {
		this(file,file.blkLen);
	}

	protected DBPage(DBFile file, int size) {
		this.file = file;
		data = new byte[size];
	}

	public void fetch(int off, byte[] to) {
		Value.move(to,0,data,off,Math.min(to.length,data.length-off));
	}

	public void update() {
		dirty = true;
	}

	public void update(int off, byte[] from) {
		Value.move(data,off,from,0,Math.min(from.length,data.length-off));
		dirty = true;
	}

	public boolean equals(Object o) {
		return o instanceof DBPage && ((DBPage)o).blkPtr==blkPtr;
	}

	public int hashCode() {
		return (int)(blkPtr^(blkPtr>>>32));
	}
}
