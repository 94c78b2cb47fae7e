/*
 * Persists small pieces of app state through Context extension functions. Each value lives in its
 * own SharedPreferences file, whose name equals the key stored inside it. Track and search lists
 * are stored as Gson JSON, while the token, user id and first-use flag are stored as plain values.
 * An AES key is stored Base64-encoded and is created the first time it is read. Writes use apply,
 * except saveFirstUse, which commits synchronously and reports whether it succeeded.
 */
package br.com.evbevio.util

import android.content.Context
import android.util.Base64
import android.widget.Toast
import br.com.evbevio.model.PlayerData
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.security.SecureRandom
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class SharedPreferencesUtil {

    companion object {
        const val TRACKS = "TRACKS"
        const val TRACKS_LIST = "TRACKS_LIST"
        const val SEARCH_LIST = "SEARCH_LIST"
        const val TOKEN = "TOKEN"
        const val ID = "ID"
        const val FIRST_USE = "FIRST_USE"
    }

}

/**
 * Each key also names the preferences file that holds it, so every file keeps a single entry.
 */
const val SHARED_PREF_TRACKS_KEY = "TRACKS"
const val SHARED_PREF_TOKEN_KEY = "TOKEN"
const val SHARED_PREF_ID_USER_KEY = "ID"
const val SHARED_PREF_FIRST_USER_KEY = "FIRST_USE"
const val SHARED_PREF_SEARCH_USER_KEY = "SEARCH_LIST"
const val SHARED_PREF_SECRET_KEY = "SecretKey"

/**
 * Clears the whole tracks file, which holds only the saved PlayerData.
 */
fun Context.clearTrackList() =
    this.getSharedPreferences(SHARED_PREF_TRACKS_KEY, Context.MODE_PRIVATE).edit().clear().apply()

fun Context.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Context.saveTrackList(playerData: PlayerData) {
    val sharedPref =
        this.getSharedPreferences(SHARED_PREF_TRACKS_KEY, Context.MODE_PRIVATE).edit()
    sharedPref.putString(SHARED_PREF_TRACKS_KEY, Gson().toJson(playerData))
    sharedPref.apply()
}

/**
 * Returns null when nothing is saved, because Gson parses the empty default to null. Malformed
 * JSON is logged and also yields null.
 */
fun Context.getTrackList(): PlayerData? {
    return try {
        val sharedPref =
            this.getSharedPreferences(SHARED_PREF_TRACKS_KEY, Context.MODE_PRIVATE)
        val defaultValue = ""
        val jsonTracks: String? = sharedPref.getString(SHARED_PREF_TRACKS_KEY, defaultValue)
        return Gson().fromJson(jsonTracks, PlayerData::class.java)
    } catch (e: JsonSyntaxException) {
        e.printStackTrace()
        null
    }
}

fun Context.saveToken(token: String) {
    val sharedPref =
        this.getSharedPreferences(SHARED_PREF_TOKEN_KEY, Context.MODE_PRIVATE).edit()
    sharedPref.putString(SHARED_PREF_TOKEN_KEY, token)
    sharedPref.apply()
}

fun Context.saveIdUser(id: String) {
    val sharedPref =
        this.getSharedPreferences(SHARED_PREF_ID_USER_KEY, Context.MODE_PRIVATE).edit()
    sharedPref.putString(SHARED_PREF_ID_USER_KEY, id)
    sharedPref.apply()
}

/**
 * Returns an empty string, not null, when no id has been saved.
 */
fun Context.getIdUser(): String? {
    val sharedPref =
        this.getSharedPreferences(SHARED_PREF_ID_USER_KEY, Context.MODE_PRIVATE)
    val defaultValue: String? = ""
    return sharedPref.getString(SHARED_PREF_ID_USER_KEY, defaultValue)
}

/**
 * Returns an empty string, not null, when no token has been saved.
 */
fun Context.getToken(): String? {
    val sharedPref =
        this.getSharedPreferences(SHARED_PREF_TOKEN_KEY, Context.MODE_PRIVATE)
    val defaultValue: String? = ""
    return sharedPref.getString(SHARED_PREF_TOKEN_KEY, defaultValue)
}

/**
 * commit writes synchronously and returns whether it succeeded. After it succeeds, isFirstUse
 * returns false.
 */
fun Context.saveFirstUse(): Boolean {
    val sharedPref =
        this.getSharedPreferences(SHARED_PREF_FIRST_USER_KEY, Context.MODE_PRIVATE).edit()
    sharedPref.putBoolean(SHARED_PREF_FIRST_USER_KEY, false)
    return sharedPref.commit()
}

/**
 * Defaults to true, so only a successful saveFirstUse turns it off.
 */
fun Context.isFirstUse(): Boolean {
    val sharedPref =
        this.getSharedPreferences(SHARED_PREF_FIRST_USER_KEY, Context.MODE_PRIVATE)
    val defaultValue = true
    return sharedPref.getBoolean(SHARED_PREF_FIRST_USER_KEY, defaultValue)
}

fun Context.saveSearchList(searchList: List<String>) {
    val sharedPref =
        this.getSharedPreferences(SHARED_PREF_SEARCH_USER_KEY, Context.MODE_PRIVATE).edit()
    sharedPref.putString(SHARED_PREF_SEARCH_USER_KEY, Gson().toJson(searchList))
    sharedPref.apply()
}

/**
 * An unsaved list gives null. Unlike getTrackList, malformed JSON here throws JsonSyntaxException
 * to the caller.
 */
fun Context.getSearchList(): List<String>? {
    val sharedPref =
        this.getSharedPreferences(SHARED_PREF_SEARCH_USER_KEY, Context.MODE_PRIVATE)
    val defaultValue = ""
    val jsonTracks = sharedPref.getString(SHARED_PREF_SEARCH_USER_KEY, defaultValue)
    val listType = object :
        TypeToken<List<String>>() {}.type
    return Gson().fromJson(jsonTracks, listType)
}

/**
 * Returns the Base64 text it writes, while apply persists it asynchronously.
 */
fun Context.saveSecretKey(secretKey: SecretKey): String {
    val sharedPref =
        this.getSharedPreferences(SHARED_PREF_SECRET_KEY, Context.MODE_PRIVATE)
    val encodedKey = Base64.encodeToString(secretKey.encoded, Base64.DEFAULT)
    sharedPref.edit().putString(SHARED_PREF_SECRET_KEY, encodedKey).apply()
    return encodedKey
}

/** Returns the stored AES key, generating and storing a new one on first use. */
@Throws(Exception::class)
fun Context.getSecretKey(): SecretKey {
    val sharedPref =
        this.getSharedPreferences(SHARED_PREF_SECRET_KEY, Context.MODE_PRIVATE)
    // The null default separates a missing key from a stored one.
    val secretKeyString = sharedPref.getString(SHARED_PREF_SECRET_KEY, null)

    return if (secretKeyString != null) {
        val decodedKey = Base64.decode(secretKeyString, Base64.DEFAULT)
        // Rebuilds the key from the stored raw bytes. Keys generated here are 16 bytes.
        SecretKeySpec(decodedKey, 0, decodedKey.size, "AES")
    } else {
        // The new key is saved before it is returned, so later calls read back the same key.
        val secretKeyValue = generateSecretKey()!!
        saveSecretKey(secretKeyValue)
        secretKeyValue
    }
}

@Throws(Exception::class)
fun generateSecretKey(): SecretKey? {
    val secureRandom = SecureRandom()
    // getInstance throws when AES is unavailable instead of returning null, so the safe calls
    // below never skip.
    val keyGenerator: KeyGenerator? =
        KeyGenerator.getInstance("AES")
    // A 128-bit key, so its stored Base64 decodes to 16 bytes.
    keyGenerator?.init(128, secureRandom)
    return keyGenerator?.generateKey()
}
