package unnamed;

final class Crc32 {
	private static int[] crcTable;

	static int crc32(byte[] buf, int offset, int length) {
		int i = 0;
		int start = offset;
		int c = -1;
		
		if (crcTable == null) {
			crcTable = new int[256];

			for (i = 0; i < 256; i++) {
				int k = i;

				for (int j = 0; j < 8; j++) {
					if ((k & 1) == 1) {
						k = -306674912 ^ k >>> 1;
					} else {
						k >>>= 1;
					}
				}

				crcTable[i] = k;
			}
		}

		for (i = start; i < length + start; i++) {
			c = crcTable[(c ^ buf[i]) & 255] ^ c >>> 8;
		}

		return ~c;
	}
}
