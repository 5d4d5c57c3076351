package com.selbevia.origo.provider;

import logging.AndroidLoggerFactory;

/**
 * Passes 0 to the AndroidLoggerFactory constructor and adds no behaviour of its own.
 */
public class OrigoFileProvider extends AndroidLoggerFactory {
	public OrigoFileProvider() {
		super(0);
	}
}
