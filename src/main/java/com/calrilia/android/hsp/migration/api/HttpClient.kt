/*
 * Sends HTTP requests over HttpURLConnection and reports the outcome as Pair(result, error)
 * instead of throwing. requestWithRetry calls executeRequest repeatedly with a growing timeout
 * until one attempt returns a body or the attempts run out. executeRequest adds query parameters
 * to the URL and sets JSON headers plus a random transaction ID. For methods other than GET it
 * also writes a body. It treats only 200 and 201 as success and wraps every failure in an
 * ApiException. encodeBody turns form parameters into either JSON or joined key=value text.
 */
package com.calrilia.android.hsp.migration.api

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID

internal object HttpClient {
    private const val TAG = "HttpUrlConnectionUtil"
    /**
     * Recomputed on every access from defaultCharset, giving "application/json; charset=UTF-8".
     */
    private val httpContentType: String
        get() = "application/json; charset=" + HttpDefaults.defaultCharset.name()

    /**
     * Only 200 and 201 count as success, and null gives false. For example, a 204 takes the error
     * path in executeRequest even though it is a 2xx code.
     */
    fun isSuccessCode(resultCode: Int?): Boolean {
        return if (resultCode != null && resultCode == HttpURLConnection.HTTP_OK) {
            true
        } else resultCode != null && resultCode == HttpURLConnection.HTTP_CREATED
    }

    /**
     * @param stringUrl HTTP URL
     * @param params query parameters
     * @param formParams data that is encoded as the request body
     * @param rawBody if specified, it will override formParams
     * @param timeout timeout of the first attempt in milliseconds
     * @param retries number of attempts
     * @param timeoutStep timeout added after each attempt
     */
    fun requestWithRetry(
        method: String = "GET",
        stringUrl: String,
        params: Map<String, Any>? = null,
        formParams: Map<String, Any>? = null,
        rawBody: String? = null,
        headers: Map<String, String>? = null,
        timeout: Int = 5000,
        retries: Int = 3,
        timeoutStep: Int = 2500
    ): Pair<String?, Exception?> {
        // retries is the total number of attempts. With 3, executeRequest runs at most three
        // times. With 0 or a negative value, the do-while still runs once.
        var retryCount = retries
        var retryException: Exception? = null
        var retryTimeout = timeout
        // With the defaults (timeout 5000, step 2500), the attempts use timeouts of 5000, 7500 and
        // 10000 ms.
        do {
            retryCount--
            val (result, exception) = executeRequest(
                method,
                stringUrl,
                params,
                formParams,
                rawBody,
                headers,
                retryTimeout
            )
            // A success returns at once and drops the errors from earlier attempts.
            if (result != null) {
                return Pair(result, null)
            } else {
                retryException = exception
            }
            retryTimeout += timeoutStep
            // The log shows how many attempts remain, for example "#2" before the second attempt
            // when retries is 3.
            if (retryCount > 0) {
                Logger.warn(
                    TAG,
                    "Retry getResponse($stringUrl) #$retryCount"
                )
            }
        } while (retryCount > 0 && retryException != null)
        Logger.warn(
            TAG,
            "Failed getResponse($stringUrl) $retries times!"
        )
        // Only the last attempt's exception is returned.
        return Pair(null, retryException)
    }

    internal fun encodeBody(params: Map<String, Any>?, bodyType: BodyType, encodingType: String): String {
        val resultString = StringBuilder()
        // Null params give an empty string. In JSON mode even an empty map goes through
        // JsonHelper.
        if (params == null) {
            return resultString.toString()
        }
        when (bodyType) {
            BodyType.JSON -> {
                resultString.append(JsonHelper.toJson(params))
            }
            BodyType.NORMAL -> {
                if (params.isEmpty()) {
                    return resultString.toString()
                }
                try {
                    // Each key and value is URL-encoded and the entries are joined as "a=1&b=2".
                    // Any exception leaves the result empty.
                    params.entries
                        .map { "${URLEncoder.encode(it.key, encodingType)}=${URLEncoder.encode(it.value.toString(), encodingType)}" }
                        .reduce { a, b -> "$a&$b" }
                        .also { resultString.append(it) }
                } catch (ignore: Exception) {
                }
            }
        }
        return resultString.toString()
    }

    /**
     * @param stringUrl HTTP URL
     * @param params query parameters
     * @param formParams data that is encoded as the request body
     * @param rawBody if specified, it will override formParams
     * @param headers additional request headers
     * @param timeout read and connect timeout in milliseconds
     */
    fun executeRequest(
        requestMethod: String = "GET",
        stringUrl: String,
        params: Map<String, Any>? = null,
        formParams: Map<String, Any>? = null,
        rawBody: String? = null,
        headers: Map<String, String>? = null,
        timeout: Int = 5000
    ): Pair<String?, ApiException?> {
        val startTime = System.currentTimeMillis()

        var resultPair: Pair<String?, ApiException?>
        var urlConnection: HttpURLConnection? = null
        try {
            val queryParams = StringBuilder()
            var body = ""

            // setting query parameters
            if (params != null) {
                // Each entry gets a leading "&" and then "?" is put in front, so {a=1, b=2}
                // becomes "?&a=1&b=2". Keys and values are URL-encoded as UTF-8, and a non-null
                // empty map yields just "?".
                params.entries
                    .map { "${URLEncoder.encode(it.key, "UTF-8")}=${URLEncoder.encode(it.value.toString(), "UTF-8")}" }
                    .forEach {
                        queryParams.append("&")
                        queryParams.append(it)
                    }
                queryParams.insert(0, "?")
            }

            // A malformed URL throws here and ends in the outer catch, giving code -1 and no
            // transaction ID.
            val url = URL("$stringUrl$queryParams")
            urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = requestMethod
            urlConnection.setRequestProperty("Content-Type", httpContentType)
            urlConnection.setRequestProperty("Accept", "application/json")

            // Each attempt gets a new UUID, which is also stored in responseBody of any
            // ApiException built after this point.
            val transactionId = UUID.randomUUID().toString()
            urlConnection.setRequestProperty("X-TCGB-Transaction-Id", transactionId)

            // The same value is used for both the connect timeout and the read timeout.
            urlConnection.readTimeout = timeout
            urlConnection.connectTimeout = timeout

            // Custom headers are set after the defaults, so a header with the same name replaces
            // Content-Type, Accept or the transaction ID.
            if (headers != null) {
                headers.entries
                    .forEach { urlConnection.setRequestProperty(it.key, it.value) }

            }

            // If not GET, setting Body(parameter)
            if (requestMethod != "GET") {
                urlConnection.doOutput = true
                // A chunk length of 0 selects the default chunk size, so the body is streamed
                // without a Content-Length header.
                urlConnection.setChunkedStreamingMode(0)

                // set body
                if (rawBody != null && rawBody.isNotEmpty()) {
                    body = rawBody
                } else if (formParams != null && formParams.isNotEmpty()) {
                    // formParams are encoded with defaultBodyType, which is JSON.
                    body = encodeBody(formParams, HttpDefaults.defaultBodyType, "UTF-8")
                }

                Logger.verbose(TAG, "Parameters : $body")
                val outputStream = urlConnection.outputStream
                if (outputStream != null) {
                    outputStream.write(body.toByteArray(HttpDefaults.defaultCharset))
                }
                urlConnection.outputStream?.close()
            }

            Logger.verbose(
                TAG, "Call Rest API($requestMethod) : $url"
            )
            try {
                // Reading responseCode sends the request. An I/O failure here goes to the inner
                // catch, which wraps it with code -1 and keeps the transaction ID.
                val resultCode = urlConnection.responseCode

                if (isSuccessCode(resultCode)) {
                    // Reads the whole body into memory and always decodes it as UTF-8.
                    val result = urlConnection.inputStream.readBytes().toString(Charsets.UTF_8)
                    Logger.debug(
                        TAG,
                        "Response Success($resultCode) : $result"
                    )
                    resultPair = Pair(result, null)
                } else if (urlConnection.errorStream != null) {
                    val errorStream = urlConnection.errorStream.readBytes().toString(Charsets.UTF_8)
                    Logger.warn(
                        TAG,
                        "Response Failed($resultCode) : $errorStream"
                    )
                    // The error body becomes the exception message, and the HTTP status becomes
                    // its code.
                    val exception = ApiException(resultCode, errorStream)
                    exception.responseBody = transactionId
                    resultPair = Pair(null, exception)
                } else {
                    val message = "urlConnection.errorStream is null"
                    Logger.warn(
                        TAG, "Response Failed($resultCode) : $message"
                    )
                    val exception = ApiException(resultCode, message)
                    exception.responseBody = transactionId
                    resultPair = Pair(null, exception)
                }
                // the input stream is not available for error responses
                try {
                    // getInputStream throws for error responses, so its failure is swallowed to
                    // let errorStream still be closed.
                    urlConnection.inputStream?.close()
                } catch (ignore: Exception) {
                }
                urlConnection.errorStream?.close()

            } catch (e: Exception) {
                e.printStackTrace()
                Logger.warn(
                    TAG, "Exception from getResponse : ${e.message}"
                )
                val exception = ApiException(e)
                exception.responseBody = transactionId
                resultPair = Pair(null, exception)
            }
            // Reached after any response handling, because the inner catch absorbs failures while
            // reading. When the outer catch fires, it disconnects instead.
            urlConnection.disconnect()
        } catch (e: Exception) {
            // Covers failures before the response is read, such as a bad URL, a failed connection
            // or an error while writing the body; an opened connection is released here too.
            urlConnection?.disconnect()
            resultPair = Pair(null, ApiException(e))
        }

        // Elapsed milliseconds for the whole call, including connection setup and body transfer.
        val diff = System.currentTimeMillis() - startTime
        if(null != resultPair.first) {
            Logger.debug(
                TAG,
                "http responseTime : ${diff}m/s"
            )
        } else {
            Logger.warn(
                TAG,
                "http responseTime with error : ${diff}m/s"
            )
        }

        return resultPair
    }

    /**
     * NORMAL produces URL-encoded key=value text, and JSON produces JsonHelper output.
     */
    enum class BodyType {
        NORMAL, JSON
    }
}
