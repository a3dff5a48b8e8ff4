// Stand-in for the Gemini API's generateContent endpoint (the real one is a remote Google service
// that needs an account): a local HTTP server on the JDK's own server. It reads the notifications
// out of the assistant's prompt and answers with the ExtractedData JSON the prompt asks for: the
// 4-6 digit two-factor codes, the parcel tracking numbers (UPS, FedEx, USPS forms) and a summary of
// the other notifications. Point the app at it with the system property gemini.base_url, e.g.
// http://127.0.0.1:<port>/; run it alone with `main(port)`.
package standin.gemini

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.net.InetSocketAddress

object GeminiStandInServer {
    private val notification = Regex(""""notification_id": "([^"]*)", "title": "([^"]*)", "text": "([^"]*)"""")
    private val twoFactorCode = Regex("""\b\d{4,6}\b""")
    private val trackingNumber = Regex("""\b(1Z[0-9A-Z]{16}|\d{20,22}|\d{15}|\d{12})\b""")

    /** Starts the server on [port] (0 picks a free one) of this machine's loopback address. */
    fun start(port: Int = 0): HttpServer =
        HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { exchange -> exchange.use { handle(it) } }
            start()
        }

    private fun handle(exchange: HttpExchange) {
        val key = exchange.requestURI.query.orEmpty().split("&").firstOrNull { it.startsWith("key=") }?.removePrefix("key=")
        if (exchange.requestMethod != "POST" || !exchange.requestURI.path.endsWith(":generateContent")) {
            return respond(exchange, 404, error(404, "Not found", "NOT_FOUND"))
        }
        if (key.isNullOrBlank()) return respond(exchange, 400, error(400, "API key not valid.", "INVALID_ARGUMENT"))
        val request = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
        val prompt = request["contents"]!!.jsonArray.flatMap { content ->
            content.jsonObject["parts"]!!.jsonArray.map { it.jsonObject["text"]!!.jsonPrimitive.content }
        }.joinToString("\n")
        val answer = buildJsonObject {
            put("candidates", buildJsonArray {
                add(buildJsonObject {
                    put("content", buildJsonObject {
                        put("parts", buildJsonArray { add(buildJsonObject { put("text", extract(prompt).toString()) }) })
                        put("role", "model")
                    })
                    put("finishReason", "STOP")
                })
            })
            put("modelVersion", "stand-in")
        }
        respond(exchange, 200, answer)
    }

    /** The prompt's ExtractedData: codes and tracking numbers by notification, and a summary. */
    fun extract(prompt: String): JsonObject {
        val codes = mutableListOf<JsonObject>()
        val parcels = mutableListOf<JsonObject>()
        val summary = mutableListOf<JsonPrimitive>()
        notification.findAll(prompt).forEach { match ->
            val (id, title, text) = match.destructured
            val body = "$title $text"
            val tracking = trackingNumber.findAll(body).map { it.value }.toList()
            val found = twoFactorCode.findAll(body).map { it.value }.toList()
            tracking.forEach { parcels += buildJsonObject { put("notification_id", id); put("tracking_number", it) } }
            found.forEach { codes += buildJsonObject { put("notification_id", id); put("code", it) } }
            if (tracking.isEmpty() && found.isEmpty()) summary += JsonPrimitive("$title: $text")
        }
        return JsonObject(
            mapOf(
                "two_factor_codes" to JsonArray(codes),
                "parcel_tracking_numbers" to JsonArray(parcels),
                "summary" to JsonArray(summary),
            ),
        )
    }

    private fun error(code: Int, message: String, status: String) = buildJsonObject {
        put("error", buildJsonObject { put("code", code); put("message", message); put("status", status) })
    }

    private fun respond(exchange: HttpExchange, status: Int, body: JsonObject) {
        val bytes = body.toString().encodeToByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val server = start(args.firstOrNull()?.toInt() ?: 0)
        println("Gemini stand-in on http://127.0.0.1:${server.address.port}/")
    }
}
