/*
 * Decodes a File source into a FileFetcher resource, ignoring the requested width, height and
 * options, and reports that it handles any source.
 */
package app.file.loader;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;
import java.io.IOException;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

public final class FileLoaderFactory implements ResourceDecoder {

    @Override
    public final Resource decode(Object source, int width, int height, Options options) throws IOException {
        File file = (File) source;
        return new FileFetcher(file);
    }

    @Override
    public final boolean handles(Object source, Options options) throws IOException {
        // The cast makes a non-File source fail with ClassCastException before true is returned.
        File file = (File) source;
        return true;
    }
}
