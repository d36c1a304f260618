/*
 * Computes a table-driven CRC over length bytes of buf starting at offset, beginning from -1 and
 * inverting the result; the 256-entry table is built on the first call and reused afterwards.
 */
package unnamed;

final class Crc32 {
	private static int[] crcTable;

	static int crc32(byte[] buf, int offset, int length) {
		int i = 0;
		int crc = -1;
		
		if (crcTable == null) {
			crcTable = new int[256];

			for (i = 0; i < 256; i++) {
				int value = i;

				for (int j = 0; j < 8; j++) {
					if ((value & 1) == 1) {
						value = -306674912 ^ value >>> 1;
					} else {
						value >>>= 1;
					}
				}

				crcTable[i] = value;
			}
		}

		for (i = offset; i < length + offset; i++) {
			crc = crcTable[(crc ^ buf[i]) & 255] ^ crc >>> 8;
		}

		return ~crc;
	}
}
