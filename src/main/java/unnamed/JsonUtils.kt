package unnamed

import com.google.gson.Gson
import org.json.JSONObject
import java.lang.reflect.Type

/** JSON helpers: Gson for models, org.json for reading single fields of an answer. */
object JsonUtils {

    private val gson = Gson()

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)

    @JvmStatic
    fun <T> fromJson(json: String?, cls: Class<T>): T = gson.fromJson(json, cls)

    @JvmStatic
    fun fromJson(json: String?, type: Type): Any? = gson.fromJson<Any>(json, type)

    /** The text as a JSONObject; an empty or missing text gives an empty object. */
    @JvmStatic
    fun toJsonObject(json: String?): JSONObject =
        if (json.isNullOrBlank()) JSONObject() else JSONObject(json)
}
