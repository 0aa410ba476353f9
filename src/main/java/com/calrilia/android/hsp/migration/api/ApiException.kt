/*
 * Represents a runtime exception carrying an integer code. The code is -1 when the exception is
 * built from a cause alone, and responseBody is mutable.
 */
package com.calrilia.android.hsp.migration.api

internal class ApiException : RuntimeException {
    val code: Int
    /**
     * HttpClient puts the request's transaction ID here, not the server's response body.
     */
    var responseBody: String? = null

    constructor(throwable: Throwable) : super(throwable) {
        code = -1
    }

    constructor(code: Int,message: String) : super(message) {
        this.code = code
    }

    constructor(code: Int) : super() {
        this.code = code
    }

    constructor(code: Int, message: String, cause: Throwable) : super(message, cause) {
        this.code = code
    }
}
