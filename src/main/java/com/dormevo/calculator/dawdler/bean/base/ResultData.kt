package com.dormevo.calculator.dawdler.bean.base

/**
 * A repository's result: Success with the server's parsed reply, or Error with why it failed.
 */
sealed class ResultData<out T> {
    data class Success<out T>(val data: T) : ResultData<T>()
    data class Error(val exception: Exception) : ResultData<Nothing>()
}
