package com.qualemex.qualemex.coronamap

import com.qualemex.qualemex.coronamap.model.CityDTO
import com.qualemex.qualemex.coronamap.model.StoreDTO
import org.json.JSONObject
import java.net.URL
import java.net.URLEncoder

/**
 * Reads one city's stores from the mask-sale API. The base address is the system property
 * mask.api, the public API by default.
 */
class JsonParser {
    var cities : ArrayList<CityDTO>? = null

    fun execute(city: String) {
        // Network is forbidden on the main thread, but the caller reads cities right after, so the
        // request runs on its own thread and is waited for.
        val thread = Thread { cities = request(city) }
        thread.start()
        thread.join()
    }

    private fun request(city: String): ArrayList<CityDTO>? {
        return try {
            val base = System.getProperty("mask.api", "https://8oi9s0nnth.apigw.ntruss.com/corona19-masks/v1/")
            val json = JSONObject(URL(base + "storesByAddr/json?address=" + URLEncoder.encode("경상남도 $city", "UTF-8")).readText())
            val cityDTO = CityDTO(city, json.getString("address"), 0, json.getInt("count"))
            val stores = json.getJSONArray("stores")
            for (i in 0 until stores.length()) {
                val store = stores.getJSONObject(i)
                // getString reads a JSON null as "null", which the page checks for.
                cityDTO.stores.add(StoreDTO(store.getString("name"), store.getString("addr"),
                        store.getDouble("lat"), store.getDouble("lng"), store.getString("remain_stat"),
                        store.getString("stock_at"), store.getString("created_at")))
            }
            arrayListOf(cityDTO)
        } catch (e: Exception) {
            null
        }
    }
}
