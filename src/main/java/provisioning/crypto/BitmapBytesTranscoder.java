/*
 * Converts a Glide bitmap resource into a byte-array resource that holds the bitmap compressed as
 * JPEG at quality 100.
 */
package provisioning.crypto;

import android.graphics.Bitmap;

import app.buffer.ByteArrayResource;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Options;

import java.io.ByteArrayOutputStream;

public final class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {

    public final Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    public final int quality = 100;

    @Override
    public final Resource<byte[]> transcode(Resource<Bitmap> resource, Options options) {

        Bitmap bitmap = resource.get();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(format, quality, baos);

        // Recycling comes after compression, since the bitmap must not be read once its resource
        // is released.
        resource.recycle();

        return new ByteArrayResource(baos.toByteArray());

    }
}
