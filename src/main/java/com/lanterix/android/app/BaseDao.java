/*
 * Wraps an ORMLite Dao so that no method throws SQLException: each one catches it, prints the
 * stack trace and returns null, 0 or nothing. Callers therefore cannot tell a failure from an
 * empty result; for example, find returns null both for a missing id and for an error. The query
 * helpers bind every value through SelectArg and combine equality filters with AND.
 */
package com.lanterix.android.app;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * ORMLite dao的封装，SQLException在这里处理，不再抛出
 */
public class BaseDao<T, ID> {

	private Dao<T, ID> dao;

	public BaseDao(Dao<T, ID> dao) {
		this.dao = dao;
	}

	/**
	 * 按id查找，不存在或出错时返回null
	 */
	public T find(ID id) {
		try {
			return dao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 不存在时新增，存在时更新
	 */
	public void createOrUpdate(T data) {
		try {
			dao.createOrUpdate(data);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按id删除
	 *
	 * @return 删除的行数，出错时返回0
	 */
	public int delete(ID id) {
		try {
			return dao.deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 全部数据，出错时返回null
	 */
	public List<T> queryForAll() {
		try {
			return dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 总行数，出错时返回0
	 */
	public long count() {
		try {
			return dao.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 用list替换整张表的数据，list为null或空时清空表
	 */
	public void refreshAll(final List<T> list) {
		try {
			// The delete and the inserts run in one transaction, so a failure midway rolls back
			// and the old rows stay.
			TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					// A delete builder with no where clause removes every row.
					dao.deleteBuilder().delete();
					if (list != null) {
						for (T data : list) {
							// createOrUpdate is used rather than create, so entries in list with
							// the same id end up as one row holding the last of them.
							dao.createOrUpdate(data);
						}
					}
					return null;
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分页查询 column=value 的数据
	 *
	 * @param page 页码，从1开始
	 * @param pageSize 每页行数
	 * @param orderBy 排序列
	 * @param asc 是否升序
	 */
	public List<T> getPage(long page, long pageSize, String column, Object value,
			String orderBy, boolean asc) {
		return getPage(page, pageSize, new String[] { column }, new Object[] { value },
				orderBy, asc);
	}

	/**
	 * 分页查询各列都等于对应值的数据，出错时返回null
	 *
	 * @param page 页码，从1开始
	 * @param pageSize 每页行数
	 * @param orderBy 排序列
	 * @param asc 是否升序
	 */
	public List<T> getPage(long page, long pageSize, String[] columns, Object[] values,
			String orderBy, boolean asc) {
		try {
			QueryBuilder<T, ID> qb = dao.queryBuilder();
			qb.orderBy(orderBy, asc);
			// Example: page 3 with pageSize 20 gives offset 40, which returns rows 41 to 60. page
			// must be 1 or more.
			qb.offset((page - 1) * pageSize);
			qb.limit(pageSize);
			// Null or empty columns add no filter, so the whole table is paged.
			if (columns != null && columns.length > 0) {
				Where<T, ID> where = qb.where();
				// values needs at least as many entries as columns; each pair becomes one equality
				// clause.
				for (int i = 0; i < columns.length; i++) {
					where.eq(columns[i], new SelectArg(values[i]));
				}
				// and(n) joins the last n clauses with AND; a single clause needs no join.
				if (columns.length > 1) {
					where.and(columns.length);
				}
			}
			return qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * column=value 的第一条数据，没有或出错时返回null
	 */
	public T getFirst(String column, Object value) {
		try {
			// queryForFirst gives null when no row matches.
			return dao.queryBuilder().where().eq(column, new SelectArg(value)).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把column列中等于oldValue的值改为newValue
	 *
	 * @return 更新的行数，出错时返回0
	 */
	public int update(String column, Object oldValue, Object newValue) {
		try {
			UpdateBuilder<T, ID> ub = dao.updateBuilder();
			// Example: update("unit", 2, 5) sets unit to 5 on every row where it is 2.
			ub.updateColumnValue(column, new SelectArg(newValue));
			ub.where().eq(column, new SelectArg(oldValue));
			return ub.update();
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
