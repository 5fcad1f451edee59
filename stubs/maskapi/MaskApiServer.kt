// Stand-in for the public mask-sale API (not reachable here): a small HTTP server on a free loopback
// port that answers storesByAddr/json?address=... from a JSON file of stores, the system property
// mask.stores, stubs/stores.json by default. Only the stores whose addr names the asked place are given.
package maskapi

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

object MaskApiServer {
    /** Starts the server and returns its base address, as JsonParser's setting mask.api takes it. */
    fun start(): String {
        val stores = JsonParser.parseString(File(System.getProperty("mask.stores", "stubs/stores.json")).readText()).asJsonArray
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/storesByAddr/json") { exchange ->
            val address = URLDecoder.decode(exchange.requestURI.rawQuery.orEmpty().substringAfter("address="), "UTF-8")
            // "경상남도 창원시" asks for the stores whose words after the province ("경상남도" or "경남")
            // begin with 창원시.
            val asked = address.split(' ').drop(1)
            val found = JsonArray()
            stores.filter { it.asJsonObject["addr"].asString.split(' ').drop(1).take(asked.size) == asked }.forEach(found::add)
            val answer = JsonObject()
            answer.addProperty("address", address)
            answer.addProperty("count", found.size())
            answer.add("stores", found)
            val body = answer.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        return "http://127.0.0.1:${server.address.port}/"
    }
}
