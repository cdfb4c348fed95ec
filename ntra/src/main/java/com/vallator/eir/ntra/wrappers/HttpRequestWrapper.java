/*
 * Reads the request body into memory once, then gives each reader its own copy of it through
 * getBody, getInputStream or getReader.
 */
package com.vallator.eir.ntra.wrappers;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.util.StreamUtils;

/**
 * Keeps the body of a request, so that the filters and the controller can each read it.
 */
public class HttpRequestWrapper extends HttpServletRequestWrapper {

	private final byte[] body;

	public HttpRequestWrapper(HttpServletRequest request) throws IOException {
		super(request);
		// This drains the wrapped request's stream, so the wrapper has to be made before anything
		// else reads the body.
		body = StreamUtils.copyToByteArray(request.getInputStream());
	}

	public byte[] getBody() {
		return body;
	}

	@Override
	public ServletInputStream getInputStream() {
		// Each call starts a new stream at the beginning of the body, so one reader's position
		// never affects another.
		ByteArrayInputStream in = new ByteArrayInputStream(body);
		return new ServletInputStream() {

			@Override
			public int read() {
				return in.read();
			}

			@Override
			public boolean isFinished() {
				// available() reaches 0 only after the last byte has been read.
				return in.available() == 0;
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setReadListener(ReadListener readListener) {
				// Only blocking reads are offered; registering a listener for asynchronous reads
				// throws.
				throw new UnsupportedOperationException();
			}
		};
	}

	@Override
	public BufferedReader getReader() {
		// The body is decoded as UTF-8 whatever charset the request declares.
		return new BufferedReader(new InputStreamReader(getInputStream(), StandardCharsets.UTF_8));
	}
}
