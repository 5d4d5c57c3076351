package provisioning.crypto;

import android.graphics.Bitmap;

import app.buffer.ByteArrayResource;

import com.bumptech.glide.load.engine.x_2;

import options.EncodeOptions;

import java.io.ByteArrayOutputStream;

public final class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {

    public final Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    public final int quality = 100;

    @Override
    public final x_2<byte[]> transcode(x_2<Bitmap> resource, EncodeOptions options) {

        Bitmap bitmap = resource.get();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(format, quality, baos);

        resource.c();

        return new ByteArrayResource(baos.toByteArray());

    }
}
