package com.soldarel.connect.network

import com.google.gson.Gson
import com.google.gson.JsonParseException
import retrofit2.Response
import java.io.IOException

object ErrorUtils {

    private val gson = Gson()

    /**
     * Reads the error body of a failed call as an APIError. A missing, empty or unreadable body
     * gives an APIError without a message, so callers fall back to their own text.
     */
    fun parseError(response: Response<*>?): APIError {
        val body = response?.errorBody() ?: return APIError()
        return try {
            val text = body.string()
            if (text.isBlank()) APIError() else gson.fromJson(text, APIError::class.java) ?: APIError()
        } catch (e: IOException) {
            APIError()
        } catch (e: JsonParseException) {
            APIError()
        }
    }
}
