/*
 * Bundles several unrelated roles around one untyped delegate slot: turning bitmaps into drawables
 * with Resources, running RSA blocks through an RSAEngine, computing ECDH agreement from an EC
 * private key, and reporting provisioning responses through an EventTracker. Each role works only
 * while delegate holds that role's type. Constructors and the init and setParameters methods fill
 * delegate. Each method casts delegate to the type it needs, so setParameters must run before
 * calculateAgreement and init before processBlock. onResult also reads and rewrites the shared
 * counters on OrigoDataProvider.
 */
package provisioning.crypto

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import org.bouncycastle.crypto.CipherParameters
import org.bouncycastle.crypto.AsymmetricBlockCipher
import app.crypto.KeyParamsReceiver
import app.typeadapters.RecursiveTypeAdapter
import app.typeadapters.Disposable
import app.typeadapters.TypedAdapter
import com.bumptech.glide.load.engine.Resource
import com.google.gson.GsonBuilder
import com.selbevia.origo.api.OrigoLorvoTorApiErrorCode
import com.selbevia.origo.network.provider.OrigoDataProvider
import com.selbevia.origo.provisioning.data.response.OrigoProvisionResponse
import org.bouncycastle.crypto.engines.RSAEngine
import java.lang.reflect.InvocationTargetException
import java.math.BigInteger
import com.bumptech.glide.load.Options
import app.network.api.ApiClient
import org.bouncycastle.crypto.params.ECPrivateKeyParameters
import org.bouncycastle.crypto.params.ECPublicKeyParameters
import app.keys.KeySource
import okhttp3.Response
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource
import org.bouncycastle.math.ec.ECConstants
import org.bouncycastle.math.ec.ECAlgorithms

class RsaEcdhAdapter : ResourceTranscoder<Bitmap, BitmapDrawable>, ApiClient.ResponseCallback, KeyParamsReceiver, AsymmetricBlockCipher, Disposable {
    /**
     * Nothing checks the type on write, so a method called while another type is stored fails at
     * its cast.
     */
    @JvmField
    var delegate: Any? = null

    constructor()

    constructor(res: Resources?) {
        delegate = res
    }

    constructor(session: KeySource?) {
        delegate = session
    }

    /**
     * The class needs a public constructor that takes a TypedAdapter. The Constructor object
     * itself is what gets stored, and any reflective failure, including one thrown inside that
     * constructor, is rethrown as IllegalArgumentException.
     */
    constructor(aeadIvGenerator: Class<*>) {
        try {
            val typeConstructor = aeadIvGenerator.getConstructor(TypedAdapter::class.java)
            delegate = typeConstructor
            typeConstructor.newInstance(RecursiveTypeAdapter<Any?>())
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

    override fun init(forEncryption: Boolean, params: CipherParameters?) {
        // A new engine is made only when delegate is null. If delegate holds anything other than
        // an RSAEngine, this cast throws.
        if ((delegate as RSAEngine?) == null) {
            delegate = RSAEngine()
        }
        val engine = delegate as RSAEngine
        // The engine unwraps ParametersWithRandom, so it always keeps the inner asymmetric key.
        engine.init(forEncryption, params)
    }

    override fun calculateAgreement(publicKey: ECPublicKeyParameters): BigInteger {
        // Needs an ECPrivateKeyParameters stored by setParameters. The peer key must carry equal
        // domain parameters.
        val params = (delegate as ECPrivateKeyParameters).parameters
        if (params != publicKey.parameters) {
            throw IllegalStateException("ECDH public key has wrong domain parameters")
        }

        var d1 = (delegate as ECPrivateKeyParameters).d
        val curve = params.curve
        val q = publicKey.q
        if (!curve.equals(q.curve)) {
            throw IllegalArgumentException("Point must be on the same curve")
        }

        var vo = curve.importPoint(q.detachedPoint)
        if (vo.isInfinity()) {
            throw IllegalStateException("Infinity is not a valid public key for ECDH")
        }

        val h8 = params.h
        // If we need to clear the cofactor
        if (h8 != ECConstants.ONE) {
            // The inverse of the cofactor is cached on the domain parameters
            val hi = params.hInv

            // Scaling Q by h and d by h⁻¹ mod n still gives d·Q for points of order n, while
            // clearing any small-subgroup part. For example, with h = 4 the point becomes 4Q and
            // the scalar becomes 4⁻¹·d mod n.
            d1 = hi.multiply(d1).mod(params.n)
            vo = ECAlgorithms.referenceMultiply(vo, h8)
        }

        // normalize yields the affine coordinates that affineXCoord reads. That x coordinate is
        // the agreed value.
        vo = vo.multiply(d1).normalize()

        if (vo.isInfinity()) {
            throw IllegalStateException("Infinity is not a valid agreement value for ECDH")
        }
        check(vo.isValid())

        return vo.affineXCoord.toBigInteger()
    }

    override fun onResult(code: Int, response: Response?, message: String?) {
        val errorListener = delegate as OrigoDataProvider.EventTracker
        // Steps OrigoDataProvider's branch counters; their parity decides which status code is handled here
        val counter = OrigoDataProvider.stateA + 95
        val nextCounter = counter % 128
        OrigoDataProvider.stateB = nextCounter
        val counterParity = counter % 2
        val secondCounter = nextCounter + 53
        OrigoDataProvider.stateA = secondCounter % 128
        val branchFlag = if (secondCounter % 2 == 0) 66 else 32
        // For example, with stateA = 0, counter is 95 and stateB becomes 95. secondCounter is then
        // 148, so stateA becomes 20. Because 148 is even, only code 17388 takes this branch; an
        // odd secondCounter makes code 201 take it instead.
        if (if (branchFlag != 32) (if (code == 17388) 43 else 17) != 17 else code == 201) {
            // If a body is present, Gson that keeps nulls parses it into OrigoProvisionResponse,
            // which is then reported. With no response, nothing is reported.
            if (response != null) {
                val gson = GsonBuilder().serializeNulls().create()
                val body = response.body!!
                val provisionResponse = gson.fromJson(body.string(), OrigoProvisionResponse::class.java)
                val errorCode = OrigoLorvoTorApiErrorCode.origoApiErrorCodeForRedeemIssuanceToken(code)
                OrigoDataProvider.EventTracker.ReportDefaults.report(errorListener, errorCode, provisionResponse, null, 4)
            } else {
                val skipCounter = OrigoDataProvider.stateA + 13
                OrigoDataProvider.stateB = skipCounter % 128
                val skipParity = skipCounter % 2
            }
        } else {
            // Any other code is reported with the message instead of a body, so message must not
            // be null here.
            val errorCode = OrigoLorvoTorApiErrorCode.origoApiErrorCodeForRedeemIssuanceToken(code)
            OrigoDataProvider.EventTracker.ReportDefaults.report(errorListener, errorCode, null, message!!, 2)
            val skipCounter = OrigoDataProvider.stateA + 13
            OrigoDataProvider.stateB = skipCounter % 128
            val skipParity = skipCounter % 2
        }
        val finalCounter = OrigoDataProvider.stateA + 23
        OrigoDataProvider.stateB = finalCounter % 128
        val finalParity = finalCounter % 2
    }

    override fun setParameters(keyParam: CipherParameters) {
        // Only EC private keys pass the cast. The stored key replaces whatever delegate held
        // before.
        delegate = keyParam as ECPrivateKeyParameters?
    }

    override fun transcode(resource: Resource<Bitmap>?, aVar: Options?): Resource<BitmapDrawable>? {
        // A null resource returns null; any other needs non-null Resources in delegate.
        val system = delegate as Resources?
        return if (resource == null) null else LazyBitmapDrawableResource.obtain(system!!, resource)
    }

    override fun processBlock(input: ByteArray?, inOff: Int, inLen: Int): ByteArray? {
        val rsa = delegate as RSAEngine?
        if (rsa == null) {
            throw IllegalStateException("RSA engine not initialised")
        }
        return rsa.processBlock(input, inOff, inLen)
    }

    /**
     * Both size queries throw unless init has installed an RSAEngine.
     */
    override fun getInputBlockSize(): Int {
        return (delegate as RSAEngine).getInputBlockSize()
    }

    override fun getOutputBlockSize(): Int {
        return (delegate as RSAEngine).getOutputBlockSize()
    }
}
