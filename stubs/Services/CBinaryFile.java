// Stand-in for the game runtime: an object's stored data, read in order.
package Services;

public class CBinaryFile {

	byte[] data;
	int pointer;

	public CBinaryFile(byte[] data) {
		this.data = data;
	}

	public void skipBytes(int n) {
		pointer += n;
	}

	// Little-endian.
	public short readShort() {
		short value = (short) ((data[pointer] & 0xFF) | (data[pointer + 1] << 8));
		pointer += 2;
		return value;
	}

	// A zero-ended string.
	public String readString() {
		int start = pointer;
		while (data[pointer] != 0)
			pointer++;
		String value = new String(data, start, pointer - start);
		pointer++;
		return value;
	}
}
