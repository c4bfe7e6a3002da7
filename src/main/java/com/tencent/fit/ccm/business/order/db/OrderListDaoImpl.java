/*
 * Stores and reads one OrderListInfo row in order_list, turning its records list and month-sum map
 * into JSON text on the way in and back on the way out through a single OrderJsonConverter.
 * insertOrderList binds the five columns into an INSERT OR REPLACE inside a try/finally around
 * __db calls, and findOrderList reads at most one row and rebuilds the object, returning null when
 * the table is empty.
 */
package com.tencent.fit.ccm.business.order.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.l;
import androidx.room.o;

import com.tencent.fit.ccm.business.order.model.MonthSumInfo;
import com.tencent.fit.ccm.business.order.model.OrderItem;
import com.tencent.fit.ccm.business.order.model.OrderListInfo;

import d.o.a.f_2;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OrderListDaoImpl implements OrderListDao {
  private final RoomDatabase __db;

  private final androidx.room.c<OrderListInfo> __insertionAdapterOfOrderListInfo;

  // One converter instance serves both the insert binding and the read path, so JSON written by
  // toJson is parsed back by fromJsonToOrders and fromJsonToMap of the same object.
  private final OrderJsonConverter __orderJsonConverter = new OrderJsonConverter();

  public OrderListDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOrderListInfo = new androidx.room.c<OrderListInfo>(__db) {
      @Override
      public String c() {
        // Because id is the primary key, two inserts with the same id leave one row holding the
        // values of the second.
        return "INSERT OR REPLACE INTO `order_list`"
                + " (`id`,`has_next`,`records`,`month_num`,`month_sum_map`)"
                + " VALUES (?,?,?,?,?)";
      }

      @Override
      public void a(f_2 stmt, OrderListInfo orderListInfo) {
        // Parameter indexes 1 to 5 follow the column list in the statement above; reordering
        // either side without the other stores values in the wrong columns.
        stmt.bindLong(1, orderListInfo.getId());
        stmt.bindLong(2, orderListInfo.getHasNext());
        final String _tmp;
        _tmp = __orderJsonConverter.toJson(orderListInfo.getRecords());
        // A null JSON string is bound as SQL NULL, and since records is declared NOT NULL with no
        // default, SQLite rejects the insert; the same holds for month_num and month_sum_map
        // below.
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        if (orderListInfo.getMonthNum() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, orderListInfo.getMonthNum());
        }
        final String _tmp_1;
        _tmp_1 = __orderJsonConverter.toJson(orderListInfo.getMonthSumMap());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
      }
    };
    // The update and delete statements are created but never kept or used.
    new androidx.room.b<OrderListInfo>(__db) {
      @Override
      public String c() {
        return "UPDATE OR ABORT `order_list` SET `id` = ?,`has_next` = ?,`records` = ?,`month_num` = ?,`month_sum_map` = ? WHERE `id` = ?";
      }
    };
    new o(__db) {
      @Override
      public String c() {
        return "DELETE FROM order_list";
      }
    };
  }

  @Override
  public void insertOrderList(OrderListInfo orderListInfo) {
    // __db.b() runs before __db.c(); __db.k() is reached only if the adapter call returns
    // normally, while __db.e() in finally runs even when the insert throws.
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfOrderListInfo.a(orderListInfo);
      __db.k();
    } finally {
      __db.e();
    }
  }

  @Override
  public OrderListInfo findOrderList() {
    // LIMIT 1 with no ORDER BY reads just one row, so if several ids are stored, which one comes
    // back depends on SQLite's scan order.
    final String _sql = "SELECT * FROM order_list LIMIT 1";
    final l _statement = l.b(_sql, 0);
    __db.b();
    Cursor _cursor = androidx.room.r.c.a(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, so the reads below do not depend on the
      // table's column order.
      final int _cursorIndexOfId = androidx.room.r.b.a(_cursor, "id");
      final int _cursorIndexOfHasNext = androidx.room.r.b.a(_cursor, "has_next");
      final int _cursorIndexOfRecords = androidx.room.r.b.a(_cursor, "records");
      final int _cursorIndexOfMonthNum = androidx.room.r.b.a(_cursor, "month_num");
      final int _cursorIndexOfMonthSumMap = androidx.room.r.b.a(_cursor, "month_sum_map");
      final OrderListInfo _result;
      // An empty table leaves moveToFirst() false, so the method returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        final int _tmpHasNext;
        _tmpHasNext = _cursor.getInt(_cursorIndexOfHasNext);
        final List<OrderItem> _tmpRecords;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRecords);
        _tmpRecords = __orderJsonConverter.fromJsonToOrders(_tmp);
        final String _tmpMonthNum;
        _tmpMonthNum = _cursor.getString(_cursorIndexOfMonthNum);
        final HashMap<String, MonthSumInfo> _tmpMonthSumMap;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfMonthSumMap);
        _tmpMonthSumMap = __orderJsonConverter.fromJsonToMap(_tmp_1);
        // id is not a constructor argument, so it is applied afterwards with setId; without that
        // call the returned object would keep whatever id the constructor leaves it.
        _result = new OrderListInfo(_tmpHasNext,_tmpRecords,_tmpMonthNum,_tmpMonthSumMap);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and calling e() on the statement in finally happens even when a JSON
      // conversion above throws.
      _cursor.close();
      _statement.e();
    }
  }
}
