package com.talsara.util;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * 한 줄씩 읽어들이는 기능 @ 다음줄을 읽었을 경우 이전줄을 버린다. @
 * nextLine()을 이용해서 다음줄을 미리 확인할 수 있다.
 */
public class CustomReader {
	private BufferedReader br = null;
	private String line = null;

	/**
	 * 생성 시 첫 줄을 미리 읽어둔다.
	 * @param br 읽어들일 대상
	 */
	public CustomReader(BufferedReader br) throws IOException {
		this.br = br;
		// The first line is read ahead, so readLine returns the held line and nextLine returns
		// null once the stream is exhausted.
		this.line = br.readLine();
	}

	public String readLine() throws IOException {
		String tmpLine = line;
		line = br.readLine();
		return tmpLine;
	}

	/**
	 * Peeks at the next line without consuming it.
	 */
	public String nextLine() {
		return line;
	}
}
