package com.zenvilio.followme.base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Decodes Base64 text with the alphabet and pad of Shared into a UTF-8 string.
 */
public class Base64 {

	public static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int bits = 0;
		int count = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Stops at the first pad; anything after it is ignored.
			if (c == Shared.pad)
				break;
			int v = Shared.chars.indexOf(c);
			// 跳过换行等字母表以外的字符
			if (v < 0)
				continue;
			// Each character adds 6 bits and a byte is written whenever 8 are pending, so 4
			// characters give 3 bytes (24 bits).
			bits = (bits << 6) | v;
			count += 6;
			if (count >= 8) {
				count -= 8;
				// Older high bits shift out of the int, and only the low 8 bits above count are
				// read.
				out.write((bits >> count) & 0xFF);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
