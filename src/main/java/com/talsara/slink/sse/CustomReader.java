/*
 * Adds one line of lookahead to a BufferedReader. readLine returns the buffered line and refills
 * it, and nextLine only peeks; both give null at end of input.
 */
package com.talsara.slink.sse;

import java.io.BufferedReader;
import java.io.IOException;

public class CustomReader
{
	private BufferedReader br = null;
	private String line = null;
	public CustomReader(BufferedReader br) throws IOException
	{
		this.br = br;
		line = this.br.readLine();
	}
	public String readLine() throws IOException
	{
		String cur = line;
		
		line = br.readLine();
		
		return cur;
	}
	public String nextLine()
	{
		return line;
	}
}
