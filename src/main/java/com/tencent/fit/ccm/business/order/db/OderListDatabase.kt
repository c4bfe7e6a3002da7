/*
 * Declares a Room database over order item and monthly sum entities, and hands out one lazily
 * built instance through getDatabase, from which callers reach the DAO.
 */
package com.tencent.fit.ccm.business.order.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [OrderItemEntity::class, MonthSumInfoEntity::class], version = 1)
abstract class OderListDatabase : RoomDatabase() {

    /**
     * 单例使用 synchronized 来达到 使用同一对象的目的；
     */
    companion object {

        private var instance: OderListDatabase? = null
        private val lock = Any()

        fun getDatabase(context: Context): OderListDatabase {
            // Every call takes the lock, so two threads cannot both see null and build two
            // databases; the application context is used so the shared instance holds no Activity.
            synchronized(lock) {
                if (instance == null) {
                    instance = Room.databaseBuilder(
                        context.applicationContext,
                        OderListDatabase::class.java,
                        "OrderList.db"
                    ).build()
                }
                return instance!!
            }
        }
    }

    abstract fun orderListDao(): OrderListDao
}
