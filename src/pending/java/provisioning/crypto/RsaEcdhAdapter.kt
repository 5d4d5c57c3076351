package provisioning.crypto

import android.content.res.Resources
import b9.KeyParams
import b9.KeyParamsInitializer
import b9.KeyParamsReceiver
import app.typeadapters.BazillionBitRandomNumberGenerator
import app.typeadapters.Disposable
import app.typeadapters.TypeAdapters
import com.bumptech.glide.load.engine.Resource
import com.google.gson.GsonBuilder
import com.selbevia.origo.api.OrigoLorvoTorApiErrorCode
import com.selbevia.origo.network.provider.OrigoDataProvider
import com.selbevia.origo.provisioning.data.response.OrigoProvisionResponse
import app.activity.RsaEngine
import java.lang.reflect.InvocationTargetException
import java.math.BigInteger
import k2.EncodeOptions
import app.network.api.ApiClient
import l9.AsymmetricKeyParams
import l9.ECPrivateKeyData
import l9.ECPublicKeyData
import l9.RandomKeyParams
import app.keys.KeySource
import okhttp3.Response
import sa.ModInverseCalculator
import t2.ResourceWrapper
import w9.BigConstants
import w9.ECAlgorithms

/**
 * One field serves every role. The constructor or initializer used decides which overrides work,
 * because each override casts delegate to its own type and throws ClassCastException otherwise.
 */
class RsaEcdhAdapter : ResourceTranscoder, ApiClient.ResponseCallback, KeyParamsReceiver, KeyParamsInitializer, Disposable {
    @JvmField
    var delegate: Any? = null

    constructor()

    constructor(res: Resources?) {
        delegate = res
    }

    constructor(session: KeySource?) {
        delegate = session
    }

    constructor(aeadIvGenerator: Class<*>) {
        try {
            val typeConstructor = aeadIvGenerator.getConstructor(TypeAdapters::class.java)
            // The constructor is stored before the trial instantiation, so a failure there still
            // throws IllegalArgumentException, with the reflective cause wrapped.
            delegate = typeConstructor
            typeConstructor.newInstance(BazillionBitRandomNumberGenerator<Any?>())
        } catch (e: NoSuchMethodException) {
            throw IllegalArgumentException(e)
        } catch (e: InvocationTargetException) {
            throw IllegalArgumentException(e)
        } catch (e: IllegalAccessException) {
            throw IllegalArgumentException(e)
        } catch (e: InstantiationException) {
            throw IllegalArgumentException(e)
        }
    }

    override fun init(forEncryption: Boolean, params: KeyParams?) {
        // The engine is created on first init and reused on later calls, which only replace the
        // key and direction.
        if ((delegate as RsaEngine?) == null) {
            delegate = RsaEngine()
        }
        val engine = delegate as RsaEngine
        // RandomKeyParams is unwrapped, so the engine always receives the inner asymmetric key.
        engine.key = (if (params is RandomKeyParams) params.parameters else params) as AsymmetricKeyParams?
        engine.forEncryption = forEncryption
    }

    override fun calculateAgreement(publicKey: ECPublicKeyData): BigInteger {
        val params = (delegate as ECPrivateKeyData).parameters
        // Both keys must share domain parameters; mixing curves would yield a meaningless
        // agreement.
        if (params != publicKey.parameters) {
            throw IllegalStateException("ECDH public key has wrong domain parameters")
        }

        var d1 = (delegate as ECPrivateKeyData).d
        val curve = params.curve
        val q = publicKey.q
        if (!curve.isSameCurve(q.curve)) {
            throw IllegalArgumentException("Point must be on the same curve")
        }

        var vo = curve.importPoint(q.exportPoint())
        if (vo.isInfinity()) {
            throw IllegalStateException("Infinity is not a valid public key for ECDH")
        }

        val h8 = params.cofactor
        // If we need to clear the cofactor
        if (h8 != BigConstants.ONE) {
            // The inverse of the cofactor is cached on the domain parameters
            val hi = synchronized(params) {
                if (params.cofactorInverse == null) {
                    params.cofactorInverse = ModInverseCalculator.compute(params.order, params.cofactor)
                }
                params.cofactorInverse
            }

            // Scaling the point by h and the key by h⁻¹ mod n cancels out for points of order n.
            // With h = 4, (4·Q)·(4⁻¹·d) = d·Q, while any small-order component of Q is cleared.
            d1 = hi.multiply(d1).mod(params.order)
            vo = ECAlgorithms.scale(vo, h8)
        }

        vo = vo.multiply(d1).normalize()

        // A small-order public key collapses to infinity here and is rejected.
        if (vo.isInfinity()) {
            throw IllegalStateException("Infinity is not a valid agreement value for ECDH")
        }
        vo.checkValid()

        // Only the affine x-coordinate is returned as the shared secret.
        return vo.x.toBigInteger()
    }

    override fun onResponse(code: Int, response: Response?, message: String?) {
        val errorListener = delegate as OrigoDataProvider.c_2
        // Steps OrigoDataProvider's branch counters; their parity decides which status code is handled here
        val counter = OrigoDataProvider.b + 95
        val nextCounter = counter % 128
        OrigoDataProvider.a_5 = nextCounter
        val counterParity = counter % 2
        val secondCounter = nextCounter + 53
        OrigoDataProvider.b = secondCounter % 128
        val branchFlag = if (secondCounter % 2 == 0) 66 else 32
        // With branchFlag 66 this passes only for code 17388; with 32 it passes only for 201.
        if (if (branchFlag != 32) (if (code == 17388) 43 else 17) != 17 else code == 201) {
            if (response != null) {
                val gson = GsonBuilder().serializeNulls().create()
                val body = response.body!!
                val provisionResponse = gson.fromJson(body.string(), OrigoProvisionResponse::class.java)
                val errorCode = OrigoLorvoTorApiErrorCode.origoApiErrorCodeForRedeemIssuanceToken(code)
                OrigoDataProvider.c_2.a_2.a(errorListener, errorCode, provisionResponse, null, 4)
            } else {
                val skipCounter = OrigoDataProvider.b + 13
                OrigoDataProvider.a_5 = skipCounter % 128
                val skipParity = skipCounter % 2
            }
        } else {
            val errorCode = OrigoLorvoTorApiErrorCode.origoApiErrorCodeForRedeemIssuanceToken(code)
            OrigoDataProvider.c_2.a_2.a(errorListener, errorCode, null, message!!, 2)
            val skipCounter = OrigoDataProvider.b + 13
            OrigoDataProvider.a_5 = skipCounter % 128
            val skipParity = skipCounter % 2
        }
        val finalCounter = OrigoDataProvider.b + 23
        OrigoDataProvider.a_5 = finalCounter % 128
        val finalParity = finalCounter % 2
    }

    override fun initialize(keyParam: KeyParams?) {
        delegate = keyParam as ECPrivateKeyData?
    }

    override fun transcode(resource: Resource<*>?, aVar: EncodeOptions?): Resource<*>? {
        val system = delegate as Resources?
        return if (resource == null) null else ResourceWrapper(system, resource)
    }

    override fun processBlock(input: ByteArray?, inOff: Int): ByteArray? {
        val rsa = delegate as RsaEngine?
        if (rsa == null) {
            throw IllegalStateException("RSA engine not initialised")
        }
        // Input bytes are converted to an integer, run through the RSA operation, then converted
        // back to a block.
        return rsa.convertOutput(rsa.process(rsa.convertInput(input, inOff)))
    }

    override fun getInputBlockSize(): Int {
        return (delegate as RsaEngine).getInputBlockSize()
    }

    override fun getOutputBlockSize(): Int {
        return (delegate as RsaEngine).getOutputBlockSize()
    }
}
