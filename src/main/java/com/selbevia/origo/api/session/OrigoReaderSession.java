package com.selbevia.origo.api.session;

import java.io.Closeable;

/** A session with a door reader, opened through the endpoint. */
public interface OrigoReaderSession extends Closeable {
}
