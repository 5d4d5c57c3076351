/*
 * Wraps a non-null File as a Glide resource: get() returns that same file, getSize() always
 * reports one unit, and recycle() releases nothing.
 */
package app.file.loader;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

import java.io.File;

public final class FileFetcher implements Resource {
    public final Object file;

    public FileFetcher(File file) {
        Preconditions.checkNotNull(file);
        this.file = file;
    }

    @Override
    public final void recycle() {
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public final Class<File> getResourceClass() {
        // The resource class is taken from the stored object's runtime class.
        return (Class<File>) file.getClass();
    }

    @Override
    public final Object get() {
        return file;
    }
}
