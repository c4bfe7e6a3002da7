/*
 * Sets up the SQLite database for one table, order_list, and hands out its data-access object. a()
 * wraps callbacks in an anonymous k.a that create the table, drop it, and compare its actual shape
 * with the expected one, then passes them through a builder chain to configuration.a, whose result
 * it returns. orderListDao() lazily creates a single OrderListDaoImpl that every caller shares.
 * The hash literal written into room_master_table is the same string passed to the k constructor.
 */
package com.tencent.fit.ccm.business.order.db;

import androidx.room.g_2;
import androidx.room.k;
import androidx.room.r.e_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OderListDatabase_Impl extends OderListDatabase {
  // Volatile so that a thread reading it without the lock sees a fully constructed
  // OrderListDaoImpl, not a half-initialised one.
  private volatile OrderListDao _orderListDao;

  @Override
  protected d.o.a.c a(androidx.room.a configuration) {
    final k _openHelper = new k(configuration, new k.a(1) {
      @Override
      public void a(d.o.a.b _db) {
        // Column names, types, NOT NULL flags and the id primary key here must agree with the
        // column entries built in g(), because g() compares that expected description against the
        // table found in the database.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `order_list` (`id` INTEGER NOT NULL, `has_next` INTEGER NOT NULL, `records` TEXT NOT NULL, `month_num` TEXT NOT NULL, `month_sum_map` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with the fixed id 42 keeps a single row however often this runs; its
        // hash literal matches the first string passed after the k.a object.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cc345e98703f5ef2ad6a2be892014960')");
      }

      @Override
      public void b(d.o.a.b _db) {
        // The table is dropped before each element of g receives b(_db), so every stored order row
        // is lost whenever this method runs.
        _db.execSQL("DROP TABLE IF EXISTS `order_list`");
        // g may be null, and the loop runs only when it is set; the size is read once before
        // iterating by index.
        if (OderListDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = OderListDatabase_Impl.this.g.size(); _i < _size; _i++) {
            OderListDatabase_Impl.this.g.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(d.o.a.b _db) {
        if (OderListDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = OderListDatabase_Impl.this.g.size(); _i < _size; _i++) {
            OderListDatabase_Impl.this.g.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(d.o.a.b _db) {
        // a_4 is assigned before this.a(_db) and before any element of g receives c(_db), so all
        // of them run with the field already holding this connection.
        OderListDatabase_Impl.this.a_4 = _db;
        OderListDatabase_Impl.this.a(_db);
        if (OderListDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = OderListDatabase_Impl.this.g.size(); _i < _size; _i++) {
            OderListDatabase_Impl.this.g.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(d.o.a.b _db) {
      }

      @Override
      public void f(d.o.a.b _db) {
        androidx.room.r.c.a(_db);
      }

      @Override
      protected k.b g(d.o.a.b _db) {
        // The expected description lists five columns and empty foreign-key and index sets; adding
        // a column to the CREATE TABLE above without adding it here makes the comparison below
        // fail.
        final HashMap<String, e_2.a> _columnsOrderList = new HashMap<String, e_2.a>(5);
        _columnsOrderList.put("id", new e_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsOrderList.put("has_next", new e_2.a("has_next", "INTEGER", true, 0, null, 1));
        _columnsOrderList.put("records", new e_2.a("records", "TEXT", true, 0, null, 1));
        _columnsOrderList.put("month_num", new e_2.a("month_num", "TEXT", true, 0, null, 1));
        _columnsOrderList.put("month_sum_map", new e_2.a("month_sum_map", "TEXT", true, 0, null, 1));
        final HashSet<e_2.b> _foreignKeysOrderList = new HashSet<e_2.b>(0);
        final HashSet<e_2.d_2> _indicesOrderList = new HashSet<e_2.d_2>(0);
        final e_2 _infoOrderList = new e_2("order_list", _columnsOrderList, _foreignKeysOrderList, _indicesOrderList);
        final e_2 _existingOrderList = e_2.a(_db, "order_list");
        // For example, a stored table without the month_sum_map column makes the two descriptions
        // unequal, so this returns k.b(false, ...) with the Expected and Found text for that
        // table.
        if (! _infoOrderList.equals(_existingOrderList)) {
          return new k.b(false, "order_list(com.tencent.fit.ccm.business.order.model.OrderListInfo).\n"
                  + " Expected:\n" + _infoOrderList + "\n"
                  + " Found:\n" + _existingOrderList);
        }
        return new k.b(true, null);
      }
    }, "cc345e98703f5ef2ad6a2be892014960", "54f2e7919c24d540a4f3fad1165583a1");
    // The k object only takes effect through this chain: the builder gets configuration.b,
    // configuration.c and _openHelper, and configuration.a turns the built config into the helper
    // that a() returns.
    final d.o.a.c.b.a _sqliteConfigBuilder = d.o.a.c.b.a(configuration.b);
    _sqliteConfigBuilder.a(configuration.c);
    _sqliteConfigBuilder.a(_openHelper);
    final d.o.a.c.b _sqliteConfig = _sqliteConfigBuilder.a();
    final d.o.a.c _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected g_2 d() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // order_list is the only table name passed, with empty shadow-table and view maps.
    return new g_2(this, _shadowTablesMap, _viewTables, "order_list");
  }

  @Override
  public OrderListDao orderListDao() {
    // Double-checked locking: the volatile read skips the lock once the object exists, and the
    // second null check inside synchronized(this) stops two threads that both saw null from each
    // creating an OrderListDaoImpl.
    if (_orderListDao != null) {
      return _orderListDao;
    } else {
      synchronized(this) {
        if(_orderListDao == null) {
          _orderListDao = new OrderListDaoImpl(this);
        }
        return _orderListDao;
      }
    }
  }
}
