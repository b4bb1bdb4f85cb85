/*
 * Hands out increasing sequence numbers starting at 1 from one AtomicInteger shared by the whole
 * process.
 */
package com.velnevik.mpc2.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 请求序列号生成器。序列号从1开始递增，0表示不需要响应
 */
public class SequenceMaker {
	private static final AtomicInteger sequence = new AtomicInteger();

	public static int next() {
		return sequence.incrementAndGet();
	}
}
