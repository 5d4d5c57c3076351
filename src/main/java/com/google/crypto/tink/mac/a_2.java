package com.google.crypto.tink.mac;

import com.google.crypto.tink.Key;
import com.google.crypto.tink.Parameters;
import com.google.crypto.tink.SecretKeyAccess;
import com.google.crypto.tink.internal.KeyParser;
import com.google.crypto.tink.internal.MutableSerializationRegistry;
import com.google.crypto.tink.internal.ParametersSerializer;
import com.google.crypto.tink.internal.ProtoKeySerialization;
import com.google.crypto.tink.internal.ProtoParametersSerialization;
import com.google.crypto.tink.internal.Serialization;

import java.security.GeneralSecurityException;

public final class a_2 implements ParametersSerializer.ParametersSerializationFunction, KeyParser.KeyParsingFunction {

    @Override
    public final Serialization serializeParameters(Parameters parameters) throws GeneralSecurityException {
        return MutableSerializationRegistry.globalInstance().serializeParameters((AesCmacParameters) parameters, ProtoParametersSerialization.class);
    }

    @Override
    public final Key parseKey(Serialization serialization, SecretKeyAccess secretKeyAccess) throws GeneralSecurityException {
        return MutableSerializationRegistry.globalInstance().parseKey((ProtoKeySerialization) serialization, secretKeyAccess);
    }
}
