package com.google.crypto.tink.mac;

import com.google.crypto.tink.Key;
import com.google.crypto.tink.SecretKeyAccess;
import com.google.crypto.tink.internal.KeySerializer;
import com.google.crypto.tink.internal.MutableSerializationRegistry;
import com.google.crypto.tink.internal.PrimitiveConstructor;
import com.google.crypto.tink.internal.ProtoKeySerialization;
import com.google.crypto.tink.internal.Serialization;
import com.google.crypto.tink.mac.internal.ChunkedAesCmacImpl;

import java.security.GeneralSecurityException;

public final class g_2 implements KeySerializer.KeySerializationFunction, PrimitiveConstructor.PrimitiveConstructionFunction {

    @Override
    public final Object constructPrimitive(Key key) throws GeneralSecurityException {
        return new ChunkedAesCmacImpl((AesCmacKey) key);
    }

    @Override
    public final Serialization serializeKey(Key key, SecretKeyAccess secretKeyAccess) throws GeneralSecurityException {
        return MutableSerializationRegistry.globalInstance().serializeKey((HmacKey) key, ProtoKeySerialization.class, secretKeyAccess);
    }
}
