// Stand-in for Firebase Firestore (not served here, and its server can't be reached): an in-memory
// document store loaded from a JSON data file of collection -> document id -> fields. The file is the
// system property firestore.data, stubs/firestore.json by default. Nothing is written back.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

class FirebaseFirestore private constructor(private val data: JsonObject?, private val error: FirebaseFirestoreException?) {
    fun collection(name: String): CollectionReference {
        val documents = data?.getAsJsonObject(name)?.entrySet()?.map { QueryDocumentSnapshot(it.key, it.value.asJsonObject) }
        return CollectionReference(documents ?: emptyList(), error)
    }

    companion object {
        /** Reads the data file; when it can't be read, every listener gets the error. */
        @JvmStatic fun getInstance(): FirebaseFirestore {
            val path = System.getProperty("firestore.data", "stubs/firestore.json")
            return try {
                FirebaseFirestore(JsonParser.parseString(File(path).readText()).asJsonObject, null)
            } catch (e: Exception) {
                FirebaseFirestore(null, FirebaseFirestoreException("Can't read $path", e))
            }
        }
    }
}

class FirebaseFirestoreException(message: String, cause: Throwable?) : Exception(message, cause)

class GeoPoint(val latitude: Double, val longitude: Double)

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

/** Calls back on the main thread, as the real client does. */
private fun <T> post(listener: EventListener<T>, value: T?, error: FirebaseFirestoreException?) {
    Handler(Looper.getMainLooper()).post { listener.onEvent(if (error == null) value else null, error) }
}

open class Query internal constructor(
        protected val documents: List<QueryDocumentSnapshot>, protected val error: FirebaseFirestoreException?) {
    enum class Direction { ASCENDING, DESCENDING }

    /** Sorts by the field, leaving out the documents that lack it, as Firestore does. */
    fun orderBy(field: String, direction: Direction): Query {
        val sorted = documents.filter { it.data!!.has(field) }.sortedWith { a, b -> compare(a.data!![field], b.data!![field]) }
        return Query(if (direction == Direction.ASCENDING) sorted else sorted.reversed(), error)
    }

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>) = post(listener, QuerySnapshot(documents), error)

    private fun compare(a: JsonElement, b: JsonElement) =
            if (a.asJsonPrimitive.isNumber && b.asJsonPrimitive.isNumber) a.asDouble.compareTo(b.asDouble)
            else a.asString.compareTo(b.asString)
}

class CollectionReference internal constructor(documents: List<QueryDocumentSnapshot>, error: FirebaseFirestoreException?) :
        Query(documents, error) {
    fun document(id: String) = DocumentReference(documents.find { it.id == id } ?: DocumentSnapshot(id, null), error)
}

class DocumentReference internal constructor(private val snapshot: DocumentSnapshot, private val error: FirebaseFirestoreException?) {
    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>) = post(listener, snapshot, error)
}

class QuerySnapshot internal constructor(private val documents: List<QueryDocumentSnapshot>) : Iterable<QueryDocumentSnapshot> {
    override fun iterator() = documents.iterator()
}

/** A document's fields, null when it doesn't exist. */
open class DocumentSnapshot internal constructor(val id: String, internal val data: JsonObject?) {
    /** Fills the class from the fields; throws when they don't fit it. */
    open fun <T> toObject(valueType: Class<T>): T? = data?.let { Gson().fromJson(it, valueType) }
}

class QueryDocumentSnapshot internal constructor(id: String, data: JsonObject) : DocumentSnapshot(id, data) {
    override fun <T> toObject(valueType: Class<T>): T = super.toObject(valueType)!!
}
