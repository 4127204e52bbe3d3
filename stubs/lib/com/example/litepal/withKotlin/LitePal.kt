// Stand-in for the in-house LitePal module (com.example.litepal.withKotlin), which no registry serves:
// only what this SDK needs. Models extend LitePalSupport and are stored in SQLite, one table per class,
// one column per field of a simple type; values always travel as ContentValues or selection arguments.
package com.example.litepal.withKotlin

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.blankj.utilcode.util.Utils
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.Date

object LitePal {
    /** Name of the SQLite file under the app's databases folder. */
    const val DATABASE_NAME = "litepal.db"

    /** The primary key column of every table; LitePalSupport.getBaseObjId() holds its value. */
    const val ID_COLUMN = "_id"

    private var helper: SQLiteOpenHelper? = null
    private val tables = HashMap<Class<*>, Table>()

    /** Opens (creating if needed) the database. Without a context the application from Utils.getApp() is used. */
    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun initialize(context: Context? = null) {
        if (helper != null) return
        val app = (context ?: Utils.getApp()).applicationContext
        helper = object : SQLiteOpenHelper(app, DATABASE_NAME, null, 1) {
            override fun onCreate(db: SQLiteDatabase) {}
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
    }

    @JvmStatic
    @Synchronized
    fun getDatabase(): SQLiteDatabase {
        if (helper == null) initialize()
        return helper!!.writableDatabase
    }

    /** Conditions are an SQL fragment with ? placeholders followed by its arguments: where("tag = ?", tag). */
    @JvmStatic
    fun where(vararg conditions: String?): ClusterQuery = ClusterQuery().where(*conditions)

    @JvmStatic
    fun order(column: String?): ClusterQuery = ClusterQuery().order(column)

    @JvmStatic
    fun limit(value: Int): ClusterQuery = ClusterQuery().limit(value)

    @JvmStatic
    fun <T : LitePalSupport> findAll(modelClass: Class<T>): List<T> = ClusterQuery().find(modelClass)

    @JvmStatic
    fun <T : LitePalSupport> find(modelClass: Class<T>, id: Long): T? =
        ClusterQuery().where("$ID_COLUMN = ?", id.toString()).findFirst(modelClass)

    @JvmStatic
    fun <T : LitePalSupport> findFirst(modelClass: Class<T>): T? = ClusterQuery().findFirst(modelClass)

    @JvmStatic
    fun count(modelClass: Class<out LitePalSupport>): Int = ClusterQuery().count(modelClass)

    /** Deletes the rows matching the conditions (all rows when none are given) and returns how many went. */
    @JvmStatic
    fun deleteAll(modelClass: Class<out LitePalSupport>, vararg conditions: String?): Int {
        val (where, args) = splitConditions(conditions)
        synchronized(this) {
            val table = table(modelClass)
            return getDatabase().delete(table.quotedName, where, args)
        }
    }

    @JvmStatic
    fun delete(modelClass: Class<out LitePalSupport>, id: Long): Int =
        deleteAll(modelClass, "$ID_COLUMN = ?", id.toString())

    /** Saves every model in one transaction; false if any save failed (then nothing is kept). */
    @JvmStatic
    fun saveAll(models: Collection<LitePalSupport>): Boolean {
        synchronized(this) {
            val db = getDatabase()
            db.beginTransaction()
            try {
                for (m in models) if (!saveModel(m)) return false
                db.setTransactionSuccessful()
                return true
            } finally {
                db.endTransaction()
            }
        }
    }

    // ---------------------------------------------------------------- internals

    internal fun splitConditions(conditions: Array<out String?>?): Pair<String?, Array<String?>?> {
        if (conditions == null || conditions.isEmpty() || conditions[0].isNullOrEmpty()) return null to null
        val args: Array<String?>? = if (conditions.size > 1) Array(conditions.size - 1) { conditions[it + 1] } else null
        return conditions[0] to args
    }

    @Synchronized
    internal fun saveModel(model: LitePalSupport): Boolean {
        val table = table(model.javaClass)
        val db = getDatabase()
        val values = table.toValues(model)
        if (model.baseObjId > 0) {
            val n = db.update(table.quotedName, values, "$ID_COLUMN = ?", arrayOf(model.baseObjId.toString()))
            if (n > 0) return true
            values.put(ID_COLUMN, model.baseObjId)
        }
        val id = db.insert(table.quotedName, null, values)
        if (id == -1L) return false
        model.baseObjId = id
        return true
    }

    @Synchronized
    internal fun deleteModel(model: LitePalSupport): Int {
        if (model.baseObjId <= 0) return 0
        val table = table(model.javaClass)
        val n = getDatabase().delete(table.quotedName, "$ID_COLUMN = ?", arrayOf(model.baseObjId.toString()))
        model.baseObjId = 0
        return n
    }

    @Synchronized
    internal fun table(modelClass: Class<*>): Table =
        tables.getOrPut(modelClass) { Table(modelClass).also { it.create(getDatabase()) } }

    /** One model class mapped to one table. */
    internal class Table(private val modelClass: Class<*>) {
        val name: String = modelClass.name.substringAfterLast('.').replace('$', '_')
        val quotedName = quote(name)
        val fields: List<Field> = collectFields(modelClass)

        fun create(db: SQLiteDatabase) {
            val cols = StringBuilder("${quote(ID_COLUMN)} INTEGER PRIMARY KEY AUTOINCREMENT")
            for (f in fields) cols.append(", ").append(quote(f.name)).append(' ').append(sqlType(f.type))
            db.execSQL("CREATE TABLE IF NOT EXISTS $quotedName ($cols)")
            // Add the columns of fields added to the class since the table was made.
            val existing = HashSet<String>()
            db.rawQuery("PRAGMA table_info($quotedName)", null).use { c ->
                val idx = c.getColumnIndex("name")
                while (c.moveToNext()) existing.add(c.getString(idx).lowercase())
            }
            for (f in fields) if (f.name.lowercase() !in existing) {
                db.execSQL("ALTER TABLE $quotedName ADD COLUMN ${quote(f.name)} ${sqlType(f.type)}")
            }
        }

        fun toValues(model: Any): ContentValues {
            val v = ContentValues()
            for (f in fields) {
                val key = f.name
                when (val value = f.get(model)) {
                    null -> v.putNull(key)
                    is String -> v.put(key, value)
                    is Int -> v.put(key, value)
                    is Long -> v.put(key, value)
                    is Short -> v.put(key, value)
                    is Byte -> v.put(key, value)
                    is Boolean -> v.put(key, if (value) 1 else 0)
                    is Float -> v.put(key, value)
                    is Double -> v.put(key, value)
                    is Char -> v.put(key, value.toString())
                    is ByteArray -> v.put(key, value)
                    is Date -> v.put(key, value.time)
                }
            }
            return v
        }

        fun <T> fromCursor(c: Cursor, cls: Class<T>): T {
            val ctor = cls.getDeclaredConstructor()
            ctor.isAccessible = true
            val model = ctor.newInstance()
            (model as LitePalSupport).baseObjId = c.getLong(c.getColumnIndexOrThrow(ID_COLUMN))
            for (f in fields) {
                val i = c.getColumnIndex(f.name)
                if (i < 0) continue
                val t = f.type
                if (c.isNull(i)) {
                    if (!t.isPrimitive) f.set(model, null)
                    continue
                }
                val value: Any = when (t) {
                    String::class.java -> c.getString(i)
                    Int::class.javaPrimitiveType, Int::class.javaObjectType -> c.getInt(i)
                    Long::class.javaPrimitiveType, Long::class.javaObjectType -> c.getLong(i)
                    Short::class.javaPrimitiveType, Short::class.javaObjectType -> c.getShort(i)
                    Byte::class.javaPrimitiveType, Byte::class.javaObjectType -> c.getInt(i).toByte()
                    Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> c.getInt(i) != 0
                    Float::class.javaPrimitiveType, Float::class.javaObjectType -> c.getFloat(i)
                    Double::class.javaPrimitiveType, Double::class.javaObjectType -> c.getDouble(i)
                    Char::class.javaPrimitiveType, Char::class.javaObjectType -> c.getString(i).firstOrNull() ?: ' '
                    ByteArray::class.java -> c.getBlob(i)
                    Date::class.java -> Date(c.getLong(i))
                    else -> continue
                }
                f.set(model, value)
            }
            return model
        }

        companion object {
            private val SUPPORTED: Set<Class<*>> = setOf(
                String::class.java, ByteArray::class.java, Date::class.java,
                Int::class.javaPrimitiveType!!, Int::class.javaObjectType,
                Long::class.javaPrimitiveType!!, Long::class.javaObjectType,
                Short::class.javaPrimitiveType!!, Short::class.javaObjectType,
                Byte::class.javaPrimitiveType!!, Byte::class.javaObjectType,
                Boolean::class.javaPrimitiveType!!, Boolean::class.javaObjectType,
                Float::class.javaPrimitiveType!!, Float::class.javaObjectType,
                Double::class.javaPrimitiveType!!, Double::class.javaObjectType,
                Char::class.javaPrimitiveType!!, Char::class.javaObjectType
            )

            /** Instance fields of simple types, from the class up to (not including) LitePalSupport. */
            fun collectFields(cls: Class<*>): List<Field> {
                val out = ArrayList<Field>()
                val seen = HashSet<String>()
                var c: Class<*>? = cls
                while (c != null && c != LitePalSupport::class.java && c != Any::class.java) {
                    for (f in c.declaredFields) {
                        val m = f.modifiers
                        if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic) continue
                        if (f.type !in SUPPORTED || f.name.equals(ID_COLUMN, true)) continue
                        if (!seen.add(f.name.lowercase())) continue
                        f.isAccessible = true
                        out.add(f)
                    }
                    c = c.superclass
                }
                return out
            }

            fun sqlType(t: Class<*>): String = when (t) {
                String::class.java, Char::class.javaPrimitiveType, Char::class.javaObjectType -> "TEXT"
                Float::class.javaPrimitiveType, Float::class.javaObjectType,
                Double::class.javaPrimitiveType, Double::class.javaObjectType -> "REAL"
                ByteArray::class.java -> "BLOB"
                else -> "INTEGER"
            }

            fun quote(identifier: String) = "\"" + identifier.replace("\"", "\"\"") + "\""
        }
    }
}

/** A query built by LitePal.where/order/limit and run by find/findFirst/count. */
class ClusterQuery internal constructor() {
    private var where: String? = null
    private var args: Array<String?>? = null
    private var orderBy: String? = null
    private var limit: Int = -1
    private var offset: Int = -1

    fun where(vararg conditions: String?): ClusterQuery {
        val (w, a) = LitePal.splitConditions(conditions)
        where = w
        args = a
        return this
    }

    /** An ORDER BY fragment made of column names, e.g. "time desc". */
    fun order(column: String?): ClusterQuery = apply { orderBy = column }

    fun limit(value: Int): ClusterQuery = apply { limit = value }

    fun offset(value: Int): ClusterQuery = apply { offset = value }

    fun <T : LitePalSupport> find(modelClass: Class<T>): List<T> = query(modelClass, limitClause())

    fun <T : LitePalSupport> findFirst(modelClass: Class<T>): T? =
        query(modelClass, (if (offset > 0) "$offset," else "") + "1").firstOrNull()

    fun count(modelClass: Class<out LitePalSupport>): Int = synchronized(LitePal) {
        val table = LitePal.table(modelClass)
        LitePal.getDatabase().query(table.quotedName, arrayOf("COUNT(*)"), where, args, null, null, null)
            .use { c -> if (c.moveToFirst()) c.getInt(0) else 0 }
    }

    private fun limitClause(): String? = when {
        limit < 0 -> null
        offset > 0 -> "$offset,$limit"
        else -> limit.toString()
    }

    private fun <T : LitePalSupport> query(modelClass: Class<T>, limitClause: String?): List<T> =
        synchronized(LitePal) {
            val table = LitePal.table(modelClass)
            val out = ArrayList<T>()
            LitePal.getDatabase().query(table.quotedName, null, where, args, null, null, orderBy, limitClause)
                .use { c -> while (c.moveToNext()) out.add(table.fromCursor(c, modelClass)) }
            out
        }
}
