package unnamed

/**
 * Keeps a location (as JSON) in the app's SharedPreferences under the given key.
 */
object LocationStore {

    @JvmStatic
    fun save(key: String, location: Any?) {
        SpUtils.putString(key, JsonUtils.toJson(location))
    }
}
