/*
 * Turns the HTTP result of a create-pass request into exactly one listener call: the issuance
 * token on success, or a failure response carrying an SSO error code. onResult first checks
 * whether a response arrived, then branches on the status code. For 400 and 403 it also reads the
 * JSON error body and refines the code by its sub-status. A 401 calls the static
 * PassRequestClient.clearPreference before the failure is reported.
 */
package pass.create

import app.network.api.ApiClient
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.selbevia.origo.api.internal.OrigoSSOErrorCode
import com.selbevia.origo.sso.listener.CreatePassRequestListener
import com.selbevia.origo.sso.response.CreatePassErrorResponse
import com.selbevia.origo.sso.response.CreatePassResponse
import com.selbevia.origo.sso.response.SSOPassResponse
import okhttp3.Response

/**
 * Acts as the ApiClient response callback. The listener gets exactly one success or failure call
 * for each onResult that finishes without throwing.
 */
class CreatePassHttpCallback(
    private val client: PassRequestClient,
    private val listener: CreatePassRequestListener
) : ApiClient.ResponseCallback {

    /**
     * A null response always gives UNKNOWN_ERROR, whatever responseCode is. Otherwise the status
     * code alone picks the outcome, and only the catch-all branch looks at an error body.
     */
    override fun onResult(
        responseCode: Int,
        response: Response?,
        errorMessage: String?
    ) {
        if (response != null) {
            when (responseCode) {
                201 -> {
                    // 201 means the pass was created: the body is parsed as SSOPassResponse and
                    // only the token string is passed on. The body must be non-null because body!!
                    // throws otherwise. A JsonSyntaxException is not caught here, so it leaves
                    // onResult without any listener call.
                    val result = GsonBuilder().serializeNulls().create().fromJson(
                        response.body!!.string(),
                        SSOPassResponse::class.java
                    )
                    listener.onCreatePassSuccess(result.issuanceToken.token)
                }

                // A server error is reported straight away, without reading the body.
                500 -> {
                    listener.onCreatePassFailed(
                        CreatePassResponse(OrigoSSOErrorCode.INTERNAL_SERVER_ERROR)
                    )
                }

                401 -> {
                    // The stored preference is cleared before the failure is reported, so whatever
                    // the listener does in response already finds it cleared.
                    PassRequestClient.clearPreference()
                    listener.onCreatePassFailed(CreatePassResponse(OrigoSSOErrorCode.UNAUTHORIZED))
                }

                else -> {
                    // The body is read once and parsed as an error response, since an OkHttp body
                    // can be consumed only a single time. Malformed JSON turns into a null error
                    // rather than an exception, but any other exception still propagates.
                    val error = try {
                        GsonBuilder().serializeNulls().create().fromJson(
                            response.body!!.string(),
                            CreatePassErrorResponse::class.java
                        )
                    } catch (e: JsonSyntaxException) {
                        null
                    }
                    // A null error, header or sub-status all fall back to the elvis default, so
                    // the lookup below always runs on a non-null string.
                    val subStatusCode = error?.responseHeader?.subStatusCode ?: ""
                    // Only 400 and 403 responses are refined by their sub-status code
                    val origoSSOErrorCode = if (responseCode != 400 && responseCode != 403) {
                        // Example: 422 always gives CREDENTIAL_INVENTORY_IS_LOW, whatever its body
                        // says, while 404 or 409 give UNKNOWN_ERROR. The parsed sub-status only
                        // matters for 400 and 403.
                        if (responseCode != 422) {
                            OrigoSSOErrorCode.UNKNOWN_ERROR
                        } else {
                            OrigoSSOErrorCode.CREDENTIAL_INVENTORY_IS_LOW
                        }
                    } else {
                        // The sub-status is matched first by its String.hashCode and then by full
                        // equality with the string the companion helper writes into decoded[0]. A
                        // different sub-status that happens to share a listed hash falls through
                        // to UNKNOWN_ERROR instead of picking the wrong code.
                        when (subStatusCode.hashCode()) {
                            -1983805509 -> {
                                // Each branch creates its own one-element array as the helper's
                                // output slot, and its first element is cast to String before the
                                // comparison.
                                val decoded = arrayOfNulls<Any>(1)
                                OrigoSSOErrorCode.Companion.decryptString(true, "", IntArray(0), decoded)
                                if (subStatusCode == (decoded[0] as String).intern()) {
                                    OrigoSSOErrorCode.ORGANIZATION_MIGRATION_IN_PROGRESS
                                } else {
                                    OrigoSSOErrorCode.UNKNOWN_ERROR
                                }
                            }

                            -953398582 -> {
                                val decoded = arrayOfNulls<Any>(1)
                                OrigoSSOErrorCode.Companion.decryptString(false, "", IntArray(0), decoded)
                                if (subStatusCode == (decoded[0] as String).intern()) {
                                    OrigoSSOErrorCode.ORGANIZATION_NOT_FOUND
                                } else {
                                    OrigoSSOErrorCode.UNKNOWN_ERROR
                                }
                            }

                            -889580940 -> {
                                val decoded = arrayOfNulls<Any>(1)
                                OrigoSSOErrorCode.Companion.decodeString("", 1, decoded)
                                if (subStatusCode == (decoded[0] as String).intern()) {
                                    OrigoSSOErrorCode.SUBSCRIPTION_NOT_ACTIVE
                                } else {
                                    OrigoSSOErrorCode.UNKNOWN_ERROR
                                }
                            }

                            -75433118 -> {
                                val decoded = arrayOfNulls<Any>(1)
                                OrigoSSOErrorCode.Companion.decodeString("", 1, decoded)
                                if (subStatusCode == (decoded[0] as String).intern()) {
                                    OrigoSSOErrorCode.USER_NOT_FOUND
                                } else {
                                    OrigoSSOErrorCode.UNKNOWN_ERROR
                                }
                            }

                            31036557 -> {
                                val decoded = arrayOfNulls<Any>(1)
                                OrigoSSOErrorCode.Companion.decodeString("", 1, decoded)
                                if (subStatusCode == (decoded[0] as String).intern()) {
                                    OrigoSSOErrorCode.PASS_TEMPLATE_NOT_FOUND
                                } else {
                                    OrigoSSOErrorCode.UNKNOWN_ERROR
                                }
                            }

                            // This branch gives the same code as a bare 422, so a 400 or 403 with
                            // this sub-status is reported just like a 422.
                            140499434 -> {
                                val decoded = arrayOfNulls<Any>(1)
                                OrigoSSOErrorCode.Companion.decodeString("", 1, decoded)
                                if (subStatusCode == (decoded[0] as String).intern()) {
                                    OrigoSSOErrorCode.CREDENTIAL_INVENTORY_IS_LOW
                                } else {
                                    OrigoSSOErrorCode.UNKNOWN_ERROR
                                }
                            }

                            // This branch and the next three map sub-statuses to separate ID token
                            // codes: invalid, invalid issuer, role not available and expired. The
                            // listener can therefore tell these cases apart from organisation,
                            // subscription, user or template failures.
                            226699441 -> {
                                val decoded = arrayOfNulls<Any>(1)
                                OrigoSSOErrorCode.Companion.decryptString(false, "", IntArray(0), decoded)
                                if (subStatusCode == (decoded[0] as String).intern()) {
                                    OrigoSSOErrorCode.ID_TOKEN_INVALID
                                } else {
                                    OrigoSSOErrorCode.UNKNOWN_ERROR
                                }
                            }

                            412266325 -> {
                                val decoded = arrayOfNulls<Any>(1)
                                OrigoSSOErrorCode.Companion.decryptString(true, null, IntArray(0), decoded)
                                if (subStatusCode == (decoded[0] as String).intern()) {
                                    OrigoSSOErrorCode.ID_TOKEN_INVALID_ISSUER
                                } else {
                                    OrigoSSOErrorCode.UNKNOWN_ERROR
                                }
                            }

                            1097855966 -> {
                                val decoded = arrayOfNulls<Any>(1)
                                OrigoSSOErrorCode.Companion.decryptString(false, "", IntArray(0), decoded)
                                if (subStatusCode == (decoded[0] as String).intern()) {
                                    OrigoSSOErrorCode.ID_TOKEN_ROLE_NOT_AVAILABLE
                                } else {
                                    OrigoSSOErrorCode.UNKNOWN_ERROR
                                }
                            }

                            1252646367 -> {
                                val decoded = arrayOfNulls<Any>(1)
                                OrigoSSOErrorCode.Companion.decryptString(true, "", IntArray(0), decoded)
                                if (subStatusCode == (decoded[0] as String).intern()) {
                                    OrigoSSOErrorCode.ID_TOKEN_EXPIRED
                                } else {
                                    OrigoSSOErrorCode.UNKNOWN_ERROR
                                }
                            }

                            else -> OrigoSSOErrorCode.UNKNOWN_ERROR
                        }
                    }
                    // Every path of the catch-all branch ends in this single failure call. 500 and
                    // 401 are handled above and never reach the body parsing.
                    listener.onCreatePassFailed(CreatePassResponse(origoSSOErrorCode))
                }
            }
        } else {
            // When response is null
            listener.onCreatePassFailed(CreatePassResponse(OrigoSSOErrorCode.UNKNOWN_ERROR))
        }
    }
}
