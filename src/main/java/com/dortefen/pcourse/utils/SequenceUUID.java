/*
 * Makes random identifiers by dropping the four dashes from a java.util.UUID string.
 */
package com.dortefen.pcourse.utils;

import java.util.UUID;

/**
 * 主键生成工具类
 */
public class SequenceUUID {

	/**
	 * A new random UUID as 32 hex characters, without dashes.
	 */
	public static String getSequence() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
