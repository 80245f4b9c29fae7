/*
 * A 2048-char ring buffer shared by all instances through static fields. push writes at top and
 * wraps around, lineready scans from bot for a newline, and getline pulls characters up to and
 * including that newline.
 */
package com.ralderel.sonarmite;

public class Stack {

	private static char[] buffer = new char[2048];
	private static int top=0;
	private static int bot=0;
	
	public Stack() {
		;
	}
	public void push(char c) {
		buffer[top]=c;
		top++;
		if(top>2047) top=0;
	}
	public void push(byte[] b,int len) {
		for(int i=0;i<len;i++) push((char)(b[i] & 0xFF));
	}
	private char pull() {
		char c = 0;
		if(bot != top) {
			c=buffer[bot];
			bot++;
			if(bot>2047) bot=0;
		}
		return c;
	}
	public boolean lineready() {
		int b = bot;
		while(b != top) { 
			if(buffer[b]=='\n') break; 
			b++;
			if(b > 2047) b=0;
		}
		return !(b==top);		
	}
	public String getline() {
		StringBuffer buf = new StringBuffer();
		char c=0;
		while(c != '\n') {
			c=pull();
			buf.append(c);
		}
		return buf.toString(); 
	}
}
