/*
 * Checks the AES class: encrypting one 16-byte block with 16-, 24- and 32-byte keys, the per-round
 * states it records for the view, and the rejection of malformed hex and blocks of the wrong size.
 */
package io.github.dramevia.aes_visualizer.cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

public class AESTest {

	private static final String PLAINTEXT = "00112233445566778899aabbccddeeff";

	@Test
	void encryptsFips197ExamplesWithEachKeySize() {
		String[][] cases = {
				{ "000102030405060708090a0b0c0d0e0f", "69c4e0d86a7b0430d8cdb78070b4c55a" },
				{ "000102030405060708090a0b0c0d0e0f1011121314151617", "dda97ca4864cdfe06eaf70a0ec0d7191" },
				{ "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f", "8ea2b7ca516745bfeafc49904b496089" } };
		// These are 4 + 7, 6 + 7 and 8 + 7 for keys of 4, 6 and 8 words.
		int[] roundKeys = { 11, 13, 15 };
		for (int i = 0; i < cases.length; ++i) {
			AES aes = new AES(cases[i][0]);
			// The key hex is the failure message, so a failure names its case.
			assertArrayEquals(AES.hexStringToIntArray(cases[i][1]), aes.encrypt(PLAINTEXT), cases[i][0]);
			assertEquals(roundKeys[i], aes.getKeyList().size());
		}
	}

	@Test
	void recordsEveryRoundForTheView() {
		AES aes = new AES("000102030405060708090a0b0c0d0e0f");
		int[] cipherText = aes.encrypt(PLAINTEXT);
		int rounds = aes.getKeyList().size();
		// Each list holds one entry per round key, counting the initial key addition as round 0.
		assertEquals(rounds, aes.getStartOfRoundList().size());
		assertEquals(rounds, aes.getSubBytesList().size());
		assertEquals(rounds, aes.getShiftRowsList().size());
		assertEquals(rounds, aes.getMixColumnsList().size());
		assertEquals(rounds, aes.getEndOfRoundList().size());
		// Round 0 only adds the key, so its three transformation entries must be null.
		assertNull(aes.getSubBytesList().get(0));
		assertNull(aes.getShiftRowsList().get(0));
		assertNull(aes.getMixColumnsList().get(0));
		// MixColumns is recorded up to the second-to-last round and must be null in the last one.
		assertNotNull(aes.getMixColumnsList().get(rounds - 2));
		assertNull(aes.getMixColumnsList().get(rounds - 1));
		assertArrayEquals(cipherText, aes.getEndOfRoundList().get(rounds - 1));
	}

	@Test
	void rejectsMalformedHexAndBlocks() {
		// A non-hex digit.
		assertThrows(RuntimeException.class, () -> AES.hexStringToIntArray("0g"));
		// An odd number of digits.
		assertThrows(RuntimeException.class, () -> AES.hexStringToIntArray("abc"));
		AES aes = new AES("000102030405060708090a0b0c0d0e0f");
		// A block of 4 bytes instead of 16.
		assertThrows(RuntimeException.class, () -> aes.encrypt("00112233"));
	}

}
