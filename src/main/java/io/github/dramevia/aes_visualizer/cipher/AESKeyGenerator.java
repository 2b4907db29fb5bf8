package io.github.dramevia.aes_visualizer.cipher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Expands a 16-, 24- or 32-byte key into 11, 13 or 15 round keys of 16 bytes each, in the same
 * column-major order as the state: word c of a round key is bytes 4c to 4c+3.
 */
public class AESKeyGenerator {

	private static final AESKeyGenerator instance = new AESKeyGenerator();

	public static AESKeyGenerator getInstance() {
		return instance;
	}

	public List<int[]> generateKeys(int[] key) {
		// nk words in the key, one round key per round plus the initial one
		int nk = key.length / 4;
		int roundKeys = nk + 7;
		int[] w = Arrays.copyOf(key, roundKeys * 16);
		int rcon = 0x01;

		// byte i of the expanded key is byte i % 4 of word i / 4
		for (int i = key.length; i < w.length; i += 4) {
			int[] temp = Arrays.copyOfRange(w, i - 4, i);
			if ((i / 4) % nk == 0) {
				// RotWord, SubWord and the round constant
				temp = new int[] { AES.SBOX[temp[1]] ^ rcon, AES.SBOX[temp[2]], AES.SBOX[temp[3]], AES.SBOX[temp[0]] };
				rcon = AES.mul(rcon, 0x02);
			} else if (nk > 6 && (i / 4) % nk == 4) {
				// 32-byte keys take an extra SubWord
				for (int j = 0; j < 4; ++j) {
					temp[j] = AES.SBOX[temp[j]];
				}
			}
			for (int j = 0; j < 4; ++j) {
				w[i + j] = w[i - key.length + j] ^ temp[j];
			}
		}

		List<int[]> keyList = new ArrayList<int[]>();
		for (int r = 0; r < roundKeys; ++r) {
			keyList.add(Arrays.copyOfRange(w, r * 16, r * 16 + 16));
		}
		return keyList;
	}

}
