/*
 * Wraps any non-null object as a Glide cache key. Equality and hash delegate to the wrapped
 * object, while the disk-cache digest receives its toString text encoded with the Key's CHARSET.
 */
package app.cache.key;

import text.MessageBuilder;

import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

public final class ObjectKey implements Key{
    public final Object object;

    @Override
    public final String toString() {
        StringBuilder sb = MessageBuilder.build("ObjectKey{object=");
        sb.append(object);
        sb.append('}');
        return sb.toString();
    }

    public ObjectKey(Object object) {
        // Null is rejected here so equals, hashCode and updateDiskCacheKey need no null checks.
        Preconditions.checkNotNull(object);
        this.object = object;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        // Only the toString text is hashed. Two objects that are not equal but print the same text
        // give the same disk digest.
        messageDigest.update(object.toString().getBytes(CHARSET));
    }

    @Override
    public final boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return object.equals(other.object);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return object.hashCode();
    }
}
