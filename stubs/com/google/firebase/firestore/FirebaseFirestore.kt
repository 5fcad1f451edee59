// Stand-in for Firebase Firestore (not served here, and its server can't be reached): an in-memory
// document store loaded from a JSON data file of collection -> document id -> fields. The file is the
// system property firestore.data, stubs/firestore.json by default. Nothing is written back to it.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

class FirebaseFirestore private constructor(private val data: JsonObject?, private val error: FirebaseFirestoreException?) {
    private val registrations = ArrayList<Registration<*>>()

    fun collection(name: String) = CollectionReference(this, name)

    internal fun documents(collection: String) =
            data?.getAsJsonObject(collection)?.entrySet()?.map { QueryDocumentSnapshot(it.key, it.value.asJsonObject) } ?: emptyList()

    /** Sends a snapshot now and a fresh one on each change to the collection, until removed. */
    internal fun <T> listen(collection: String, listener: EventListener<T>, snapshot: () -> T): ListenerRegistration =
            Registration(collection, listener, snapshot).also { registrations.add(it); it.send() }

    /** Writes a document's fields, as a change on the server would. */
    internal fun set(collection: String, id: String, fields: JsonObject) {
        (data!!.getAsJsonObject(collection) ?: JsonObject().also { data.add(collection, it) }).add(id, fields)
        registrations.filter { it.collection == collection }.forEach { it.send() }
    }

    private inner class Registration<T>(val collection: String, val listener: EventListener<T>, val snapshot: () -> T) : ListenerRegistration {
        /** Calls back on the main thread, as the real client does, unless removed by then. */
        fun send() = Handler(Looper.getMainLooper()).post {
            if (this in registrations) listener.onEvent(if (error == null) snapshot() else null, error)
        }

        override fun remove() { registrations.remove(this) }
    }

    companion object {
        private val instances = HashMap<String, FirebaseFirestore>()

        /** One store per data file; when the file can't be read, every listener gets the error. */
        @JvmStatic fun getInstance(): FirebaseFirestore {
            val path = System.getProperty("firestore.data", "stubs/firestore.json")
            return instances.getOrPut(path) {
                try {
                    FirebaseFirestore(JsonParser.parseString(File(path).readText()).asJsonObject, null)
                } catch (e: Exception) {
                    FirebaseFirestore(null, FirebaseFirestoreException("Can't read $path", e))
                }
            }
        }
    }
}

class FirebaseFirestoreException(message: String, cause: Throwable?) : Exception(message, cause)

class GeoPoint(val latitude: Double, val longitude: Double)

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

open class Query internal constructor(protected val firestore: FirebaseFirestore, protected val collection: String,
        private val select: (List<QueryDocumentSnapshot>) -> List<QueryDocumentSnapshot> = { it }) {
    enum class Direction { ASCENDING, DESCENDING }

    /** Sorts by the field, leaving out the documents that lack it, as Firestore does. */
    fun orderBy(field: String, direction: Direction) = Query(firestore, collection) { documents ->
        val sorted = select(documents).filter { it.data!!.has(field) }.sortedWith { a, b -> compare(a.data!![field], b.data!![field]) }
        if (direction == Direction.ASCENDING) sorted else sorted.reversed()
    }

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>) =
            firestore.listen(collection, listener) { QuerySnapshot(select(firestore.documents(collection))) }

    private fun compare(a: JsonElement, b: JsonElement) =
            if (a.asJsonPrimitive.isNumber && b.asJsonPrimitive.isNumber) a.asDouble.compareTo(b.asDouble)
            else a.asString.compareTo(b.asString)
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, name: String) : Query(firestore, name) {
    fun document(id: String) = DocumentReference(firestore, collection, id)
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, private val collection: String, private val id: String) {
    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>) =
            firestore.listen(collection, listener) { firestore.documents(collection).find { it.id == id } ?: DocumentSnapshot(id, null) }

    /** Replaces the document's fields (a GeoPoint becomes {"latitude", "longitude"}); listeners get the change. */
    fun set(data: Any) = firestore.set(collection, id, Gson().toJsonTree(data).asJsonObject)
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
