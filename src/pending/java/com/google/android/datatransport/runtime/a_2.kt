/*
 * Groups small unrelated conversions in one stateless class. a_2 serves as a corner-size operator,
 * a primitive constructor, a MotionCallback converter and a version extractor, and each of these
 * casts or delegates its argument in one step. The companion adds static helpers that build a
 * protobuf-tagged field descriptor, write a code and a flag to a Parcel, and apply a linear
 * shift-scale-offset transform.
 */
package com.google.android.datatransport.runtime

import android.content.Context
import android.os.Parcel
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.android.material.shape.CornerSize
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.crypto.tink.Key
import com.google.crypto.tink.internal.PrimitiveConstructor
import com.google.crypto.tink.mac.HmacKey
import com.google.crypto.tink.mac.internal.ChunkedHmacImpl
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.encoders.FieldDescriptor
import com.google.firebase.encoders.proto.AtProtobuf
import com.google.firebase.platforminfo.LibraryVersionComponent
import java.security.GeneralSecurityException
import java.util.Date
import conversion.MotionCallback

class a_2
    : ShapeAppearanceModel.CornerSizeUnaryOperator,
    PrimitiveConstructor.PrimitiveConstructionFunction<Key, Any>, MotionCallback,
    LibraryVersionComponent.VersionExtractor<Any> {

    override fun apply(cornerSize: CornerSize): CornerSize {
        return MaskableFrameLayout.b(cornerSize)
    }

    override fun extract(c: Any?): String {
        // The argument is cast to Context?, so passing any other non-null type throws
        // ClassCastException.
        return FirebaseCommonRegistrar.b(c as Context?)
    }

    @Throws(GeneralSecurityException::class)
    override fun constructPrimitive(key: Key?): Any {
        // Passing a key that is not an HmacKey throws ClassCastException rather than
        // GeneralSecurityException.
        return ChunkedHmacImpl(key as HmacKey?)
    }

    // Converts a Date to epoch seconds as a string
    override fun convert(value: Any): Any {
        // Date.time is in milliseconds, and Long division truncates toward zero, so 1500 ms gives
        // "1" and -1500 ms gives "-1".
        return (Date::class.java
            .cast(value)
            .time / 1000)
            .toString()
    }

    companion object {
        /**
         * Builds the field descriptor with an AtProtobuf annotation carrying the given protoTag.
         */
        @JvmStatic
        fun b(
            protoTag: Int,
            builder: FieldDescriptor.Builder
        ): FieldDescriptor {
            return builder
                .withProperty(AtProtobuf.builder().tag(protoTag).build())
                .build()
        }

        @JvmStatic
        fun c(parcel: Parcel, code: Int, flag: Boolean?) {
            // The code and the flag are written as two consecutive ints, and a reader must read
            // them in this order.
            parcel.writeInt(code)
            // A null flag throws NullPointerException here, after the code has already been
            // written to the parcel.
            parcel.writeInt(if (flag!!) 1 else 0)
        }

        @JvmStatic
        fun a(value: Float, newStart: Float, scale: Float, newOffset: Float): Float {
            // Shifts value by newStart, scales it, then offsets it; for example (5 - 2) * 3 + 1 =
            // 10.
            return (value - newStart) * scale + newOffset
        }
    }
}
