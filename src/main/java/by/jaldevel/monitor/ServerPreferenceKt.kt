@file:JvmName("ServerPreferenceKt")

package by.jaldevel.monitor

/**
 * This is the file name. Changing it makes previously saved URLs unreachable.
 */
const val SHARED_PREFERENCE_NAME = "ServerPreference"
const val SERVER_URL_KEY = "serverUrl"
const val DEFAULT_SERVER_URL = "https://monitor.example/"
