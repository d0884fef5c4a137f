package com.soldarel.connect.interfaces

/** Hands a value of type T back to whoever listens (usually the hosting activity). */
interface SimpleCallbackListener<T> {
    fun setData(data: T)
}
