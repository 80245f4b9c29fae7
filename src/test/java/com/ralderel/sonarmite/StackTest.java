/*
 * Pushes partial reads into Stack and checks three things: a line is held until its newline
 * arrives, it comes back with the newline, and leftover bytes such as "SY" begin the next line,
 * over thirty rounds of 102 bytes.
 */
package com.ralderel.sonarmite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StackTest {

	@Test
	public void linesAreAssembledAcrossReadsAndAroundTheBuffer() {
		Stack stack = new Stack();
		stack.push("x 12.3".getBytes(), 6);
		assertFalse(stack.lineready());
		stack.push("4\nSY".getBytes(), 4);
		assertTrue(stack.lineready());
		assertEquals("x 12.34\n", stack.getline());
		assertFalse(stack.lineready());
		String line = "S".repeat(99) + "\n";
		for (int i = 0; i < 30; i++) {
			stack.push(line.getBytes(), 100);
			assertEquals("SY" + line, stack.getline());
			stack.push("SY".getBytes(), 2);
		}
	}
}
