package com.selbevia.origo.provider;

import androidx.core.content.FileProvider;

/**
 * Passes 0 to the FileProvider constructor and adds no behaviour of its own.
 */
public class OrigoFileProvider extends FileProvider {
	public OrigoFileProvider() {
		super(0);
	}
}
