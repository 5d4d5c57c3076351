package app.file.loader;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;
import java.io.IOException;

import load.EncodeOptions;
import load.ModelLoader;

public final class FileLoaderFactory implements ModelLoader {

    @Override
    public final Resource build(Object source, int width, int height, EncodeOptions options) throws IOException {
        File file = (File) source;
        return new FileFetcher(file);
    }

    @Override
    public final boolean handles(Object source, EncodeOptions options) throws IOException {
        File file = (File) source;
        return true;
    }
}
