/*
 * Turns the entities' dates, string lists and whole entities into column values and back for Room.
 * Dates become fixed-width UTC text, lists become JSON array text, and entities become
 * Java-serialized bytes. Each from/to pair must stay the inverse of its partner, since stored rows
 * are read back only through the matching converter.
 */
package com.domain.persistence

import androidx.room.TypeConverter
import com.domain.persistence.entities.EntityBase
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import org.json.JSONArray
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter
import time.Date

/**
 * Column forms of the entities' lists and dates. Dates are stored as UTC text of fixed width, so
 * that ORDER BY on them is chronological.
 */
class Converters {
    /**
     * Keeps millisecond precision with a trailing offset. In UTC the XXX field prints Z, so
     * 10:30:00.123+02:00 is stored as 08:30:00.123Z, and finer fractions are dropped.
     */
    private val dateFormat = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss.SSSXXX")

    @TypeConverter
    fun fromDate(date: Date?): String? = date?.withOffsetSameInstant(ZoneOffset.UTC)?.format(dateFormat)

    @TypeConverter
    fun toDate(text: String?): Date? = text?.let { OffsetDateTime.parse(it, dateFormat) }

    /**
     * A null list stays a null column, and an empty list becomes the text [] and reads back as an
     * empty list.
     */
    @TypeConverter
    fun fromList(list: List<String>?): String? = list?.let { JSONArray(it).toString() }

    @TypeConverter
    fun toList(text: String?): List<String>? = text?.let { json ->
        JSONArray(json).let { array -> List(array.length()) { array.getString(it) } }
    }

    /**
     * Serializes the whole object graph, so every type reachable from the entity must be
     * Serializable. Changing those classes can make bytes already stored unreadable by toEntity.
     */
    @TypeConverter
    fun fromEntity(entity: EntityBase): ByteArray =
        ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(entity) } }.toByteArray()

    @TypeConverter
    fun toEntity(bytes: ByteArray): EntityBase = ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() as EntityBase }
}
