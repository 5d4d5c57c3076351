package com.google.crypto.tink.mac;

import com.google.crypto.tink.Key;
import com.google.crypto.tink.Parameters;
import com.google.crypto.tink.SecretKeyAccess;
import com.google.crypto.tink.internal.KeyParser;
import com.google.crypto.tink.internal.ParametersSerializer;
import com.google.crypto.tink.internal.ProtoKeySerialization;
import com.google.crypto.tink.internal.Serialization;

public final class a_2 implements ParametersSerializer.ParametersSerializationFunction, KeyParser.KeyParsingFunction {

    @Override
    public final Serialization serializeParameters(Parameters parameters) {
        return AesCmacProtoSerialization.c((AesCmacParameters) parameters);
    }

    @Override
    public final Key parseKey(Serialization serialization, SecretKeyAccess secretKeyAccess) {
        return HmacProtoSerialization.c((ProtoKeySerialization) serialization, secretKeyAccess);
    }
}
