/*
 * Keeps the server address under a single key in a private SharedPreferences file. The default
 * methods depend on the implementer's getSharedPreferences, which an Activity already provides
 * through Context.
 */
@file:JvmName("ServerPreferenceKt")

package by.jaldevel.monitor

import android.content.Context
import android.content.SharedPreferences

const val SHARED_PREFERENCE_NAME = "ServerPreference"
const val SERVER_URL_KEY = "serverUrl"
const val DEFAULT_SERVER_URL = "https://monitor.example/"

interface ServerPreference {

    /**
     * This signature matches Context's method, so an Activity satisfies it without writing any
     * extra code.
     */
    fun getSharedPreferences(name: String, mode: Int): SharedPreferences?

    /**
     * Сохранить URL сервера
     * @param newUrl новый адрес
     */
    fun savePreference(newUrl: String) {
        val sharedPreference = getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
        // apply writes to disk asynchronously, but a later getServerUrl already sees the new
        // value.
        sharedPreference?.edit()?.putString(SERVER_URL_KEY, newUrl)?.apply()
    }

    /**
     * Получить URL сервера
     * @return адрес сервера
     */
    fun getServerUrl() : String {
        val sharedPreference = getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
        // The default is returned while the key is absent, for example after clearPreference.
        return sharedPreference?.getString(SERVER_URL_KEY, DEFAULT_SERVER_URL)!!
    }

    /**
     * Сбросить настройки
     */
    fun clearPreference() {
        val sharedPreference = getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
        // Every key in this preference file is removed, not just the URL.
        sharedPreference?.edit()?.clear()?.apply()
    }
}
