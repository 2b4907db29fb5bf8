/*
 * Encrypts one 16-byte block with AES and keeps a copy of the state after each step of each round
 * for display. setKey turns a key into a list of round keys through AESKeyGenerator. encrypt then
 * applies an initial AddRoundKey, middle rounds of SubBytes, ShiftRows, MixColumns and
 * AddRoundKey, and a final round without MixColumns, all working on the shared state array. The
 * six step lists are rebuilt on every encrypt; with at least two round keys, each list ends with
 * one entry per round key, null where a step has no place in that round.
 */
package io.github.dramevia.aes_visualizer.cipher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AES {
	
	/**
	 * Indexed by one byte from 0 to 255; subBytes replaces each state byte with its entry.
	 */
	public static int[] SBOX = {
			0x63,0x7c,0x77,0x7b,0xf2,0x6b,0x6f,0xc5,0x30,0x01,0x67,0x2b,0xfe,0xd7,0xab,0x76,
			0xca,0x82,0xc9,0x7d,0xfa,0x59,0x47,0xf0,0xad,0xd4,0xa2,0xaf,0x9c,0xa4,0x72,0xc0,
			0xb7,0xfd,0x93,0x26,0x36,0x3f,0xf7,0xcc,0x34,0xa5,0xe5,0xf1,0x71,0xd8,0x31,0x15,
			0x04,0xc7,0x23,0xc3,0x18,0x96,0x05,0x9a,0x07,0x12,0x80,0xe2,0xeb,0x27,0xb2,0x75,
			0x09,0x83,0x2c,0x1a,0x1b,0x6e,0x5a,0xa0,0x52,0x3b,0xd6,0xb3,0x29,0xe3,0x2f,0x84,
			0x53,0xd1,0x00,0xed,0x20,0xfc,0xb1,0x5b,0x6a,0xcb,0xbe,0x39,0x4a,0x4c,0x58,0xcf,
			0xd0,0xef,0xaa,0xfb,0x43,0x4d,0x33,0x85,0x45,0xf9,0x02,0x7f,0x50,0x3c,0x9f,0xa8,
			0x51,0xa3,0x40,0x8f,0x92,0x9d,0x38,0xf5,0xbc,0xb6,0xda,0x21,0x10,0xff,0xf3,0xd2,
			0xcd,0x0c,0x13,0xec,0x5f,0x97,0x44,0x17,0xc4,0xa7,0x7e,0x3d,0x64,0x5d,0x19,0x73,
			0x60,0x81,0x4f,0xdc,0x22,0x2a,0x90,0x88,0x46,0xee,0xb8,0x14,0xde,0x5e,0x0b,0xdb,
			0xe0,0x32,0x3a,0x0a,0x49,0x06,0x24,0x5c,0xc2,0xd3,0xac,0x62,0x91,0x95,0xe4,0x79,
			0xe7,0xc8,0x37,0x6d,0x8d,0xd5,0x4e,0xa9,0x6c,0x56,0xf4,0xea,0x65,0x7a,0xae,0x08,
			0xba,0x78,0x25,0x2e,0x1c,0xa6,0xb4,0xc6,0xe8,0xdd,0x74,0x1f,0x4b,0xbd,0x8b,0x8a,
			0x70,0x3e,0xb5,0x66,0x48,0x03,0xf6,0x0e,0x61,0x35,0x57,0xb9,0x86,0xc1,0x1d,0x9e,
			0xe1,0xf8,0x98,0x11,0x69,0xd9,0x8e,0x94,0x9b,0x1e,0x87,0xe9,0xce,0x55,0x28,0xdf,
			0x8c,0xa1,0x89,0x0d,0xbf,0xe6,0x42,0x68,0x41,0x99,0x2d,0x0f,0xb0,0x54,0xbb,0x16 };
	
	// 16 bytes
	private int[] state = { 0x87, 0xf2, 0x4d, 0x97, 0x6e, 0x4c, 0x90, 0xec, 0x46, 0xe7, 0x4a, 0xc3, 0xa6, 0x8c, 0xd8,
			0x95 };
	
	/**
	 * One array per round, read by addRoundKey and by encrypt to count rounds; it stays null with
	 * the no-argument constructor until setKey is called.
	 */
	private List<int[]> keyList;
	
	private List<int[]> startOfRoundList;
	private List<int[]> endOfRoundList;
	private List<int[]> subBytesList;
	
	private List<int[]> shiftRowsList;

	private List<int[]> mixColumnsList;

	public AES(String key) {
		setKey(key);
		init();
	}

	public AES(int[] key) {
		setKey(key);
		init();
	}

	/**
	 * Replaces every step list with a new empty one and leaves the key list alone; encrypt calls
	 * it first so each run starts empty.
	 */
	private void init() {
		setStartOfRoundList(new ArrayList<int[]>());
		setEndOfRoundList(new ArrayList<int[]>());
		setSubBytesList(new ArrayList<int[]>());
		setShiftRowsList(new ArrayList<int[]>());
		setMixColumnsList(new ArrayList<int[]>());
	}

	public AES() {
		init();
	}

	/**
	 * Multiplies two bytes in GF(2^8): for each set bit of b it XORs in a, and it doubles a each
	 * pass, reducing by 0x11b when the top bit shifts out. For example, in mul(0x80, 0x02), bit 0
	 * of b is clear and a becomes 0x100 ^ 0x11b = 0x1b; bit 1 then adds it, giving 0x1b.
	 */
	public static int mul(int a, int b) {
		int result = 0;
		while (a != 0 && b != 0) {
			if ((b & 1) != 0) {
				result ^= a;
			}
			if ((a & 0x80) != 0) {
				a = (a << 1) ^ 0x011b;
			} else {
				a <<= 1;
			}
			b >>= 1;
		}
		return result;
	}
	
	// bitwise xor
	public static int[] xor(int[] firstInput, int[] secondInput) throws Exception {
		if (firstInput.length != secondInput.length) {
			throw new Exception("Invalid length");
		}
		int[] result = new int[firstInput.length];
		for (int i = 0; i < firstInput.length; ++i) {
			result[i] = firstInput[i] ^ secondInput[i]; 
		}
		return result;
	}
	
	// substitute with the SBOX
	public void subBytes() {
		// Every state value must lie in 0..255, or the SBOX lookup goes out of range.
		for (int i = 0; i < state.length; ++i) {
			state[i] = SBOX[state[i]];
		}
	}

	/**
	 * XORs in the round key at roundNum, which must be a valid index into the key list.
	 */
	public void addRoundKey(int roundNum) {
		for (int i = 0; i < state.length; ++i) {
			state[i] ^= getKeyList().get(roundNum)[i];
		}
	}

	public void shiftRows() {
		// The byte at column i and row r takes the byte from column (i+r) mod 4 in the same row,
		// so row r moves left by r. For example, index 13 (column 3, row 1) takes state[(16+1)%16]
		// = state[1].
		int newState[] = new int[state.length];
		for (int i = 0; i < 4; ++i) {
			newState[i * 4] = state[i * 4];
			newState[i * 4 + 1] = state[((i + 1) * 4 + 1) % state.length];
			newState[i * 4 + 2] = state[((i + 2) * 4 + 2) % state.length];
			newState[i * 4 + 3] = state[((i + 3) * 4 + 3) % state.length];
		}
		this.state = newState;
	}

	public void mixColumns() {
		int newState[] = new int[state.length];
		// First row of the MixColumns matrix; it is rotated right after each pass, so pass 1 uses
		// {1,2,3,1}.
		int s[] = { 0x02, 0x03, 0x01, 0x01 };

		// Pass j computes output row j of all four columns, where column c is state[4c..4c+3].
		for (int j = 0; j < 4; ++j) {
			newState[0 + j] = mul(s[0], state[0]) ^ mul(s[1], state[1]) ^ mul(s[2], state[2]) ^ mul(s[3], state[3]);
			newState[4 + j] = mul(s[0], state[4]) ^ mul(s[1], state[5]) ^ mul(s[2], state[6]) ^ mul(s[3], state[7]);
			newState[8 + j] = mul(s[0], state[8]) ^ mul(s[1], state[9]) ^ mul(s[2], state[10]) ^ mul(s[3], state[11]);
			newState[12 + j] = mul(s[0], state[12]) ^ mul(s[1], state[13]) ^ mul(s[2], state[14]) ^ mul(s[3], state[15]);
			
			int temp = s[3];
			for (int i = 2; i >= 0; --i) {
				s[i + 1] = s[i];
			}
			s[0] = temp;
		}
		this.state = newState;
	}
	
	// set key from HEX string
	public void setKey(String hexString) {
		int[] key = hexStringToIntArray(hexString);
		setKey(key);
	}

	public void setKey(int[] key) {
		// Replaces only the round key list; the step lists keep their old entries until the next
		// encrypt.
		AESKeyGenerator keyGen = AESKeyGenerator.getInstance();
		setKeyList(keyGen.generateKeys(key));
	}

	// encrypt plaintext string
	public int[] encrypt(String hexString) {
		int[] plaintext = hexStringToIntArray(hexString);
		// Only 32 hex digits pass this check; bad characters and odd lengths already throw in
		// hexStringToIntArray.
		if (plaintext.length != 16) {
			throw new RuntimeException("Invalid plaintext length");
		}
		return encrypt(plaintext);
	}
	
	// encrypt plaintext block
	public int[] encrypt(int[] plaintext) {
		// init lists
		init();
		
		// main encryption
		state = plaintext;
		
		// initial round: add round key only
		getStartOfRoundList().add(Arrays.copyOf(state, state.length));
		
		// Round 0 is AddRoundKey only, so its step entries are null, which keeps every list
		// aligned by round index.
		getSubBytesList().add(null);
		getShiftRowsList().add(null);
		getMixColumnsList().add(null);
		
		addRoundKey(0);
		getEndOfRoundList().add(Arrays.copyOf(state, state.length));
		
		// One middle round for each round key except the first and the last.
		for (int i = 1; i < getKeyList().size() - 1; ++i) {
			getStartOfRoundList().add(Arrays.copyOf(state, state.length));
			
			subBytes();
			// A copy is stored because later steps change state in place or replace it, and each
			// snapshot has to stay as recorded.
			getSubBytesList().add(Arrays.copyOf(state, state.length));
			
			shiftRows();
			getShiftRowsList().add(Arrays.copyOf(state, state.length));
			
			mixColumns();
			getMixColumnsList().add(Arrays.copyOf(state, state.length));
			
			addRoundKey(i);
			getEndOfRoundList().add(Arrays.copyOf(state, state.length));
		}
		
		// final round has no MixColumns
		getStartOfRoundList().add(Arrays.copyOf(state, state.length));
		
		subBytes();
		getSubBytesList().add(Arrays.copyOf(state, state.length));
		
		shiftRows();
		getShiftRowsList().add(Arrays.copyOf(state, state.length));
		
		// This null keeps the MixColumns list as long as the others for the final round.
		getMixColumnsList().add(null);
		addRoundKey(getKeyList().size() - 1);
		getEndOfRoundList().add(Arrays.copyOf(state, state.length));
		
		// Returns a new array, so changes to the result do not reach state.
		return Arrays.copyOf(state, state.length);
	}

	/**
	 * Parses two hex digits per byte, high digit first, so "0f15" gives {0x0f, 0x15}. A non-hex
	 * character or an odd length throws a RuntimeException.
	 */
	public static int[] hexStringToIntArray(String s) {
		if (s.matches(".*[^0-9A-Fa-f].*")) {
			throw new RuntimeException("Invalid HEX string");
		}
		if (s.length() % 2 != 0) {
			throw new RuntimeException("Invalid hex string length");
		}
		int len = s.length();
		int[] data = new int[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16);
		}
		return data;
	}

	public List<int[]> getKeyList() {
		return keyList;
	}

	public List<int[]> getSubBytesList() {
		return subBytesList;
	}

	public List<int[]> getShiftRowsList() {
		return shiftRowsList;
	}

	public List<int[]> getMixColumnsList() {
		return mixColumnsList;
	}

	public List<int[]> getStartOfRoundList() {
		return startOfRoundList;
	}

	public List<int[]> getEndOfRoundList() {
		return endOfRoundList;
	}

	public void setStartOfRoundList(List<int[]> startOfRoundList) {
		this.startOfRoundList = startOfRoundList;
	}

	public void setEndOfRoundList(List<int[]> endOfRoundList) {
		this.endOfRoundList = endOfRoundList;
	}

	public void setSubBytesList(List<int[]> subBytesList) {
		this.subBytesList = subBytesList;
	}

	public void setShiftRowsList(List<int[]> shiftRowsList) {
		this.shiftRowsList = shiftRowsList;
	}

	public void setMixColumnsList(List<int[]> mixColumnsList) {
		this.mixColumnsList = mixColumnsList;
	}

	public void setKeyList(List<int[]> keyList) {
		this.keyList = keyList;
	}
	
	/**
	 * Prints four lines, where line i lists row i, taken from entry i of each column.
	 */
	public void printState() {
		for (int i = 0; i < 4; ++i) {
			System.out.println("[" + Integer.toHexString(state[0 + i])	+ " ," + Integer.toHexString(state[4 + i]) 
			+ " ," + Integer.toHexString(state[8 + i]) + " ," + Integer.toHexString(state[12 + i]) + "]");
		}
	}
	
}
