package cn.com.tortevan.dxe.elec_mobile

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The start: launches MainActivity under Robolectric and sends each call of the file named by
 * -Dcalls (a method name, then its argument as JSON) as the Dart side would, printing each reply.
 * Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun run() {
        Dart.grantAll()
        val activity = Dart.launch().get()
        File(System.getProperty("calls") ?: "calls.txt").readLines().filter { it.isNotBlank() }.forEach { line ->
            val method = line.trim().substringBefore(' ')
            val json = line.trim().substringAfter(' ', "").trim()
            val args = if (json.isEmpty()) null else plain(JSONTokener(json).nextValue())
            println("$method -> ${Dart.call(activity, method, args)}")
        }
    }

    /** JSON as Flutter's codec delivers it: HashMap, ArrayList, Integer when it fits, else Long. */
    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> HashMap<String, Any?>().also { map -> value.keys().forEach { map[it] = plain(value.get(it)) } }
        is JSONArray -> ArrayList((0 until value.length()).map { plain(value.get(it)) })
        JSONObject.NULL -> null
        is Long -> if (value in Int.MIN_VALUE..Int.MAX_VALUE) value.toInt() else value
        else -> value
    }
}
