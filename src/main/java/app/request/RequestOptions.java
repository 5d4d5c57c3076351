/*
 * Collects image-loading options for a request and records in the fields bit set which options
 * were explicitly set, so that apply copies only those from another instance. Each setter follows
 * one pattern: with auto-clone on it reruns on a clone; otherwise it changes this object, sets its
 * bit, calls checkNotLocked and returns this for chaining. The drawable and resource-id variants
 * of error, placeholder and fallback exclude each other by clearing the other's value and bit.
 * equals and hashCode compare the option values but not fields or useAnimationPool.
 */
package app.request;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.Map;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import app.cache.key.EmptySignature;
import app.cache.key.ObjectKey;

import com.bumptech.glide.util.Preconditions;
import app.util.HashUtil;
import com.bumptech.glide.util.CachedHashCodeArrayMap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.DrawableTransformation;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableTransformation;

public abstract class RequestOptions<T extends RequestOptions<T>> implements Cloneable {

    // Bit set of the options that were explicitly set
    public int fields;

    public Resources.Theme theme;

    public Drawable errorPlaceholder;

    public int errorId;

    public Drawable placeholderDrawable;

    public boolean isTransformationRequired;

    public int placeholderId;

    public Drawable fallbackDrawable;

    /**
     * When true, checkNotLocked throws IllegalStateException. Setters call it after assigning, so
     * the value has already changed when the exception is thrown.
     */
    public boolean isLocked;

    /**
     * When true, every setter and apply work on a clone and return it, leaving this instance
     * unchanged. clone turns this off in the copy, so the redirect happens only once.
     */
    public boolean isAutoCloneEnabled;

    public int fallbackId;

    public boolean onlyRetrieveFromCache;

    public boolean useUnlimitedSourcePool;

    public boolean useAnimationPool;

    public float sizeMultiplier = 1.0f;

    public DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.AUTOMATIC;

    public Priority priority = Priority.NORMAL;

    public boolean isCacheable = true;

    /**
     * A value of -1 means no override size. override sets width and height together.
     */
    public int overrideHeight = -1;

    public int overrideWidth = -1;

    public Key signature = EmptySignature.EMPTY;

    public boolean isTransformationAllowed = true;

    public Options options = new Options();

    /**
     * Keyed by resource class. A single transform call fills four entries.
     */
    public Map<Class<?>, Transformation<?>> transformations = new CachedHashCodeArrayMap<>();

    public Class<?> resourceClass = Object.class;

    /**
     * Stays true until setTransformation adds any transformation. apply copies it together with
     * the transformation map under bit 2048.
     */
    public boolean isScaleOnlyOrNoTransform = true;

    /**
     * Each value is copied only when its bit is set in other.fields, so defaults left in other
     * never overwrite values here.
     */
    public T apply(RequestOptions<?> other) {
        if (this.isAutoCloneEnabled) {
            return clone().apply(other);
        }
        if (isSet(other.fields, 2)) {
            this.sizeMultiplier = other.sizeMultiplier;
        }
        if (isSet(other.fields, 262144)) {
            this.onlyRetrieveFromCache = other.onlyRetrieveFromCache;
        }
        if (isSet(other.fields, 1048576)) {
            this.useAnimationPool = other.useAnimationPool;
        }
        if (isSet(other.fields, 4)) {
            this.diskCacheStrategy = other.diskCacheStrategy;
        }
        if (isSet(other.fields, 8)) {
            this.priority = other.priority;
        }
        // The error drawable and the error id exclude each other. -33 is ~32, so a fields value of
        // 48 becomes 16. When other has both bits, the id branch runs second and its value wins.
        if (isSet(other.fields, 16)) {
            this.errorPlaceholder = other.errorPlaceholder;
            this.errorId = 0;
            this.fields &= -33;
        }
        if (isSet(other.fields, 32)) {
            this.errorId = other.errorId;
            this.errorPlaceholder = null;
            this.fields &= -17;
        }
        if (isSet(other.fields, 64)) {
            this.placeholderDrawable = other.placeholderDrawable;
            this.placeholderId = 0;
            this.fields &= -129;
        }
        if (isSet(other.fields, 128)) {
            this.placeholderId = other.placeholderId;
            this.placeholderDrawable = null;
            this.fields &= -65;
        }
        // Bit 256 lets a false isCacheable, as set by skipMemoryCache, carry over.
        if (isSet(other.fields, 256)) {
            this.isCacheable = other.isCacheable;
        }
        if (isSet(other.fields, 512)) {
            this.overrideWidth = other.overrideWidth;
            this.overrideHeight = other.overrideHeight;
        }
        if (isSet(other.fields, 1024)) {
            this.signature = other.signature;
        }
        if (isSet(other.fields, 4096)) {
            this.resourceClass = other.resourceClass;
        }
        if (isSet(other.fields, 8192)) {
            this.fallbackDrawable = other.fallbackDrawable;
            this.fallbackId = 0;
            this.fields &= -16385;
        }
        if (isSet(other.fields, 16384)) {
            this.fallbackId = other.fallbackId;
            this.fallbackDrawable = null;
            this.fields &= -8193;
        }
        if (isSet(other.fields, 32768)) {
            this.theme = other.theme;
        }
        if (isSet(other.fields, 65536)) {
            this.isTransformationAllowed = other.isTransformationAllowed;
        }
        if (isSet(other.fields, 131072)) {
            this.isTransformationRequired = other.isTransformationRequired;
        }
        // Transformations are merged with putAll, so entries for classes that other does not have
        // are kept.
        if (isSet(other.fields, 2048)) {
            this.transformations.putAll(other.transformations);
            this.isScaleOnlyOrNoTransform = other.isScaleOnlyOrNoTransform;
        }
        if (isSet(other.fields, 524288)) {
            this.useUnlimitedSourcePool = other.useUnlimitedSourcePool;
        }
        // This runs after every copy, so a disallow set here or copied from other drops all
        // transformations and the required flag, together with bits 2048 and 131072.
        if (!this.isTransformationAllowed) {
            this.transformations.clear();
            int i = this.fields & -2049;
            this.fields = i;
            this.isTransformationRequired = false;
            this.fields = i & -131073;
            this.isScaleOnlyOrNoTransform = true;
        }
        // The bits are ORed in after the clearing above, so every bit set in other ends up set
        // here, even one just cleared.
        this.fields |= other.fields;
        // Options have no bit and are always merged.
        this.options.putAll(other.options);
        checkNotLocked();
        return (T) this;
    }

    @Override
    public T clone() {
        try {
            T cloned = (T) ((RequestOptions) super.clone());
            cloned.options = new Options();
            cloned.options.putAll(this.options);
            cloned.transformations = new CachedHashCodeArrayMap<>();
            cloned.transformations.putAll(this.transformations);
            cloned.isLocked = false;
            cloned.isAutoCloneEnabled = false;
            return cloned;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The strategy is stored under DownsampleStrategy.OPTION, then the transformation is
     * registered with z false, so it is not marked required.
     */
    public final RequestOptions downsampleAndTransform(DownsampleStrategy strategy, BitmapTransformation transformationWrapper) {
        if (this.isAutoCloneEnabled) {
            return clone().downsampleAndTransform(strategy, transformationWrapper);
        }
        Option option = DownsampleStrategy.OPTION;
        Preconditions.checkNotNull(strategy);
        setOption(option, strategy);
        return transform(transformationWrapper, false);
    }

    @Override
    public final boolean equals(Object o) {
        // An instance of any RequestOptions subclass can match. Float.compare makes two NaN
        // multipliers equal and keeps 0.0 and -0.0 apart.
        if (!(o instanceof RequestOptions)) {
            return false;
        }
        RequestOptions other = (RequestOptions) o;
        if (Float.compare(other.sizeMultiplier, this.sizeMultiplier) != 0 || this.errorId != other.errorId || !HashUtil.areEqual(this.errorPlaceholder, other.errorPlaceholder) || this.placeholderId != other.placeholderId || !HashUtil.areEqual(this.placeholderDrawable, other.placeholderDrawable) || this.fallbackId != other.fallbackId || !HashUtil.areEqual(this.fallbackDrawable, other.fallbackDrawable) || this.isCacheable != other.isCacheable || this.overrideHeight != other.overrideHeight || this.overrideWidth != other.overrideWidth || this.isTransformationRequired != other.isTransformationRequired || this.isTransformationAllowed != other.isTransformationAllowed || this.onlyRetrieveFromCache != other.onlyRetrieveFromCache || this.useUnlimitedSourcePool != other.useUnlimitedSourcePool || !this.diskCacheStrategy.equals(other.diskCacheStrategy) || this.priority != other.priority || !this.options.equals(other.options) || !this.transformations.equals(other.transformations) || !this.resourceClass.equals(other.resourceClass) || !HashUtil.areEqual(this.signature, other.signature) || !HashUtil.areEqual(this.theme, other.theme)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the same fields that equals compares. It starts from 527 (17 * 31) plus the
        // multiplier's float bits and multiplies by 31 before each primitive. Object fields go
        // through HashUtil.combine.
        float multiplier = this.sizeMultiplier;
        char[] hashChars = HashUtil.hashChars;
        return HashUtil.combine(HashUtil.combine(HashUtil.combine(HashUtil.combine(HashUtil.combine(HashUtil.combine(HashUtil.combine(((((((HashUtil.combine(HashUtil.combine(HashUtil.combine((Float.floatToIntBits(multiplier) + 527) * 31
                + this.errorId, this.errorPlaceholder) * 31 + this.placeholderId, this.placeholderDrawable) * 31 + this.fallbackId, this.fallbackDrawable) * 31 + (this.isCacheable ? 1 : 0)) * 31 + this.overrideHeight) * 31 + this.overrideWidth) * 31
                + (this.isTransformationRequired ? 1 : 0)) * 31 + (this.isTransformationAllowed ? 1 : 0)) * 31 + (this.onlyRetrieveFromCache ? 1 : 0)) * 31 + (this.useUnlimitedSourcePool ? 1 : 0), this.diskCacheStrategy), this.priority), this.options),
                this.transformations), this.resourceClass), this.signature), this.theme);
    }

    /**
     * Options have no bit in fields, and apply merges them unconditionally.
     */
    public final <Y> T setOption(Option<Y> option, Y y) {
        if (this.isAutoCloneEnabled) {
            return clone().setOption(option, y);
        }
        Preconditions.checkNotNull(option);
        Preconditions.checkNotNull(y);
        this.options.set(option, y);
        checkNotLocked();
        return (T) this;
    }

    /**
     * Tests one bit: isSet(48, 16) is true because 48 & 16 = 16, and isSet(48, 8) is false.
     */
    public static boolean isSet(int flags, int flag) {
        return (flags & flag) != 0;
    }

    public final T resourceClass(Class<?> cls) {
        if (this.isAutoCloneEnabled) {
            return clone().resourceClass(cls);
        }
        this.resourceClass = cls;
        this.fields |= 4096;
        checkNotLocked();
        return (T) this;
    }

    public final T diskCacheStrategy(DiskCacheStrategy strategy) {
        if (this.isAutoCloneEnabled) {
            return (T) clone().diskCacheStrategy(strategy);
        }
        Preconditions.checkNotNull(strategy);
        this.diskCacheStrategy = strategy;
        this.fields |= 4;
        checkNotLocked();
        return (T) this;
    }

    /**
     * Width and height share bit 512, so apply copies them as a pair.
     */
    public final T override(int width, int height) {
        if (this.isAutoCloneEnabled) {
            return (T) clone().override(width, height);
        }
        this.overrideWidth = width;
        this.overrideHeight = height;
        this.fields |= 512;
        checkNotLocked();
        return (T) this;
    }

    public final T priority(Priority priority) {
        if (this.isAutoCloneEnabled) {
            return (T) clone().priority(priority);
        }
        Preconditions.checkNotNull(priority);
        this.priority = priority;
        this.fields |= 8;
        checkNotLocked();
        return (T) this;
    }

    /**
     * This is called at the end of each setter, after the change has been made.
     */
    public final void checkNotLocked() {
        if (this.isLocked) {
            throw new IllegalStateException("You cannot modify locked T, consider clone()");
        }
    }

    public final RequestOptions signature(ObjectKey key) {
        if (this.isAutoCloneEnabled) {
            return clone().signature(key);
        }
        this.signature = key;
        this.fields |= 1024;
        checkNotLocked();
        return this;
    }

    /**
     * This only turns caching off. Bit 256 makes apply carry that false value over.
     */
    public final RequestOptions skipMemoryCache() {
        if (this.isAutoCloneEnabled) {
            return clone().skipMemoryCache();
        }
        this.isCacheable = false;
        this.fields |= 256;
        checkNotLocked();
        return this;
    }

    /**
     * Adding any transformation allows transformations again (bit 65536) and clears
     * isScaleOnlyOrNoTransform. z true also marks them required (bit 131072), while z false leaves
     * an earlier required flag in place.
     */
    public final <Y> T setTransformation(Class<Y> cls, Transformation<Y> transformation, boolean z) {
        if (this.isAutoCloneEnabled) {
            return (T) clone().setTransformation(cls, transformation, z);
        }
        Preconditions.checkNotNull(transformation);
        this.transformations.put(cls, transformation);
        this.fields |= 2048;
        this.isTransformationAllowed = true;
        this.fields |= 65536;
        this.isScaleOnlyOrNoTransform = false;
        if (z) {
            this.fields |= 131072;
            this.isTransformationRequired = true;
        }
        checkNotLocked();
        return (T) this;
    }

    /**
     * Registers one bitmap transformation under four resource classes: as is for Bitmap, wrapped
     * in one shared DrawableTransformation for both drawable classes, and wrapped in
     * GifDrawableTransformation for the GIF key.
     */
    public final T transform(Transformation<Bitmap> transformation, boolean z) {
        // With auto-clone on, the whole registration runs on the clone, whose flag is off, so the
        // four setTransformation calls don't clone again.
        if (this.isAutoCloneEnabled) {
            return (T) clone().transform(transformation, z);
        }
        DrawableTransformation drawableTransformation = new DrawableTransformation(transformation, z);
        setTransformation(Bitmap.class, transformation, z);
        setTransformation(Drawable.class, drawableTransformation, z);
        setTransformation(BitmapDrawable.class, drawableTransformation.asBitmapDrawable(), z);
        setTransformation(GifDrawable.class, new GifDrawableTransformation(transformation), z);
        checkNotLocked();
        return (T) this;
    }

    /**
     * Bit 1048576 lets apply copy this, though equals and hashCode ignore it.
     */
    public final RequestOptions useAnimationPool() {
        if (this.isAutoCloneEnabled) {
            return clone().useAnimationPool();
        }
        this.useAnimationPool = true;
        this.fields |= 1048576;
        checkNotLocked();
        return this;
    }
}
