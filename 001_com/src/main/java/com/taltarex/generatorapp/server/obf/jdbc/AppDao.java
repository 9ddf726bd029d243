/*
 * Reads and writes rows of the `app` table over one shared JDBC connection, and cascades a whole
 * App tree into the tables of its child records. The single-row methods update, insert or update,
 * delete and load by id, while filter and select return one page of apps with a total count and
 * each app's number of `database` rows. saveOrUpdateFully first saves the app, then each database
 * with its tables, properties, platforms, platform properties and references, in
 * parent-before-child order so each child gets its parent's id. It then deletes any child present
 * in the previous snapshot but missing from the new tree. No method here commits, rolls back or
 * closes the connection.
 */
package com.taltarex.generatorapp.server.obf.jdbc;

import com.taltarex.generatorapp.shared.model.App;
import com.taltarex.generatorapp.shared.model.AppResult;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.Platform;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.Reference;
import com.taltarex.generatorapp.shared.model.Table;

import lombok.SneakyThrows;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppDao{
	/**
	 * Handed to every DAO created in saveOrUpdateFully, so all their statements run on this same
	 * connection; its lifecycle belongs to the caller.
	 */
	protected Connection conn;

	/**
	 * Column names given to DB.column along with a caller-supplied field name, because a column
	 * has to be written into the SQL text, while placeholders can only bind values.
	 */
	private static final List<String> COLUMNS = Arrays.asList("id", "name");

	public AppDao(final Connection conn){
		this.conn = conn;
	}
	/**
	 * Despite the name, this only issues an update: if no row has row_id, nothing is written and
	 * no error is raised.
	 */
	@SneakyThrows
	public void saveOrUpdate(final String row_id, final String field, final String value){
		final StringBuilder sb = new StringBuilder();
		sb.append("update `app` set ");
		sb.append(DB.column(COLUMNS, field));
		sb.append("= ? where id = ? ");

		try(final PreparedStatement ps = this.conn.prepareStatement(sb.toString())){
			ps.setString(1, value);
			ps.setString(2, row_id);
			ps.executeUpdate();
		}
	}
	/**
	 * Checks whether a row with app's id exists, then updates its name or inserts a new row. The
	 * choice depends only on that lookup, not on the id's value, so an id that matches no row
	 * always leads to an insert.
	 */
	@SneakyThrows
	public void saveOrUpdate(final App app){
		final StringBuilder sbSelect = new StringBuilder();
		final StringBuilder sbUpdate = new StringBuilder();
		final StringBuilder sbInsert = new StringBuilder();
		sbSelect.append("select * from `app` where id = ? ");
		sbUpdate.append("update `app` set  name = ? where id = ? ");
		sbInsert.append("insert into `app`(name) values(?)");

		final Boolean insert;
		try(final PreparedStatement ps = this.conn.prepareStatement(sbSelect.toString())){
			try(final PreparedStatement psUpdate = this.conn.prepareStatement(sbUpdate.toString())){
				try(final PreparedStatement psInsert = this.conn.prepareStatement(sbInsert.toString(), Statement.RETURN_GENERATED_KEYS)){
					ps.setInt(1, app.getId());
					try(final ResultSet rs = ps.executeQuery()){
						if(rs.next()){
							insert = false;
						} else{
							insert = true;
						}
					}catch(SQLException e){ throw e; }

					if(insert){
						// A null name is bound explicitly as SQL NULL with a VARCHAR type hint.
						if(app.getName() == null){
							psInsert.setNull(1, Types.VARCHAR);
						}else{
							psInsert.setString(1, app.getName());
						}
						psInsert.executeUpdate();
						// The generated key is copied into app, so saveOrUpdateFully can stamp it
						// onto the databases saved next; for example, an insert that yields key 17
						// makes app.getId() return 17. If no key comes back, the id is left
						// unchanged.
						try (final ResultSet rs = psInsert.getGeneratedKeys()) {
							if (rs.next()) {
								app.setId(rs.getInt(1));
							}
						}catch (SQLException e) { throw e; }
					}else{
						if(app.getName() == null){
							psUpdate.setNull(1, Types.VARCHAR);
						}else{
							psUpdate.setString(1, app.getName());
						}
						psUpdate.setInt(2, app.getId());
						psUpdate.executeUpdate();
					}
				}catch (SQLException e) { throw e; }
			}catch (SQLException e) { throw e; }
		}catch(SQLException e){ throw e; }
	}
	/**
	 * Deletes only the `app` row; rows in `database` and other child tables are not touched here.
	 */
	@SneakyThrows
	public void removeRow(final String row_id){
		final StringBuilder sb = new StringBuilder();
		sb.append("delete from `app` where id = ? ");
		try (final PreparedStatement ps = this.conn.prepareStatement(sb.toString())) {
			ps.setString(1, row_id);
			ps.executeUpdate();
		}
	}
	/**
	 * Returns null when no row matches; countDatabase is not filled in by this method.
	 */
	@SneakyThrows
	public App load(final String row_id){
		final StringBuilder sb = new StringBuilder();
		sb.append("select * from `app` where id = ? ");
		try (final PreparedStatement ps = this.conn.prepareStatement(sb.toString())) {
			ps.setString(1, row_id);
			try (final ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					App item = new App();
					item.setId(rs.getInt("id"));
					item.setName(rs.getString("name"));

					return item;
				}
			}
		}
		return null;
	}
	@SneakyThrows
	public QueryResult<App> filter(final String filterFieldName, final String filterValue, final long maxCount, final long offset, final String orderBy){
		final List<App> result = new ArrayList<>();

		final StringBuilder sb = new StringBuilder();
		sb.append("select * from `app` where ");
		sb.append(DB.column(COLUMNS, filterFieldName));
		sb.append(" = ? ");
		sb.append(DB.orderBy(orderBy));
		sb.append(" limit ?, ? ");
		try (final PreparedStatement ps = this.conn.prepareStatement(sb.toString())) {
			ps.setString(1, filterValue);
			ps.setLong(2, offset);
			ps.setLong(3, maxCount);
			try (final ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					App item = new App();
					item.setId(rs.getInt("id"));
					item.setName(rs.getString("name"));
					result.add(item);
				}
			}
		}

		// Counts with the same filter but no limit, so this is the total for all pages. It stays 0
		// if the query returns no row.
		long count = 0;
		final StringBuilder sbCount = new StringBuilder();
		sbCount.append("select count(*) from `app` where ");
		sbCount.append(DB.column(COLUMNS, filterFieldName));
		sbCount.append(" = ? ");
		try (final PreparedStatement ps = this.conn.prepareStatement(sbCount.toString())) {
			ps.setString(1, filterValue);
			try (final ResultSet rs = ps.executeQuery()) {
				if(rs.next()){
					count = rs.getLong(1);
				}
			}
		}
		// Runs one count query per app on the page, reusing a single prepared statement, to fill
		// each app's countDatabase.
		final StringBuilder sbSelectDatabase = new StringBuilder();
		sbSelectDatabase.append("select count(*) from `database` where app_id = ? ");
		try (final PreparedStatement ps = this.conn.prepareStatement(sbSelectDatabase.toString())) {
			for(final App app : result){
				ps.setInt(1, app.getId());
				try (final ResultSet rs = ps.executeQuery()) {
					if(rs.next()){
						long cnt = rs.getLong(1);
						app.setCountDatabase(cnt);
					}
				}
			}
		}
		return new QueryResult<>(result, count);
	}

	@SneakyThrows
	public QueryResult<App> select(final long maxCount, final long offset, final String orderBy){
		final List<App> result = new ArrayList<>();

		final StringBuilder sb = new StringBuilder();
		sb.append("select * from `app` ");
		sb.append(DB.orderBy(orderBy));
		sb.append("  limit ?, ?");
		try (final PreparedStatement ps = this.conn.prepareStatement(sb.toString())) {
			ps.setLong(1, offset);
			ps.setLong(2, maxCount);
			try (final ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					App item = new App();
					item.setId(rs.getInt("id"));
					item.setName(rs.getString("name"));
					result.add(item);
				}
			}
		}

		long count = 0;
		final StringBuilder sbCount = new StringBuilder();
		sbCount.append("select count(*) from `app`");
		try (final PreparedStatement ps = this.conn.prepareStatement(sbCount.toString())) {
			try (final ResultSet rs = ps.executeQuery()) {
				if(rs.next()){
					count = rs.getLong(1);
				}
			}
		}
		final StringBuilder sbSelectDatabase = new StringBuilder();
		sbSelectDatabase.append("select count(*) from `database` where app_id = ? ");
		try (final PreparedStatement ps = this.conn.prepareStatement(sbSelectDatabase.toString())) {
			for(final App app : result){
				ps.setInt(1, app.getId());
				try (final ResultSet rs = ps.executeQuery()) {
					if(rs.next()){
						long cnt = rs.getLong(1);
						app.setCountDatabase(cnt);
					}
				}
			}
		}

		return new QueryResult<>(result, count);
	}
	/**
	 * Saves app and its whole tree, then removes children that were in the previous snapshot but
	 * are missing from app. Save order matters: app, then each database, then that database's
	 * tables with their properties, its platforms with their platform properties, and finally its
	 * references. Each level gets its parent's id just before it is saved.
	 */
	public void saveOrUpdateFully(final App app, final AppResult appResult) {
		// The previous state is the first element of appResult's list. A null or empty list means
		// nothing is deleted.
		App old=null;
		if(appResult!=null){
			if(appResult.getRes()!=null){
				if(appResult.getRes().size()>0){
					old = appResult.getRes().get(0);
				}
			}
		}

		final PlatformDao platformD = new PlatformDao(this.conn);
		final PlatformPropertyDao platformPropertyD = new PlatformPropertyDao(this.conn);
		final DatabaseDao databaseD = new DatabaseDao(this.conn);
		final TableDao tableD = new TableDao(this.conn);
		final PropertyDao propertyD = new PropertyDao(this.conn);
		final ReferenceDao referenceD = new ReferenceDao(this.conn);
		// Saved first so that a newly inserted app has its generated id before it is copied to the
		// databases.
		this.saveOrUpdate(app);
		for(final Database d : app.getDatabases()){
			d.setAppId(app.getId());
			databaseD.saveOrUpdate(d);

			// Before any table or property is saved, each reference's numeric ids are resolved to
			// the matching table and property objects in the same database. The object links
			// survive any id change that saving makes, and the loop near the end copies the ids
			// back. A property id is matched against the properties of every table in the
			// database, not only the source or target table.
			for(final Table t : d.getTables()){
				for(final Reference r : t.getReferences()){
					for(final Table tx : d.getTables()){
						if(r.getSourceTableId()==tx.getId()){
							r.setSourceTable(tx);
						}
						if(r.getTargetTableId()==tx.getId()){
							r.setTargetTable(tx);
						}
						for(final Property p : tx.getProperties()){
							if(r.getSourceProperty()==p.getId()){
								r.setSourcePropertyObj(p);
							}
							if(r.getTargetProperty()==p.getId()){
								r.setTargetPropertyObj(p);
							}
						}
					}
				}
			}

			for(final Table t : d.getTables()){
				t.setDatabaseId(d.getId());
				tableD.saveOrUpdate(t);

				for(final Property p : t.getProperties()){
					p.setTableId(t.getId());
					propertyD.saveOrUpdate(p);
				}

			}
			for(final Platform pl : d.getPlatforms()){
				pl.setDatabaseId(d.getId());
				platformD.saveOrUpdate(pl);

				for(final PlatformProperty pp : pl.getPlatformProperties()){
					pp.setPlatformId(pl.getId());
					platformPropertyD.saveOrUpdate(pp);
				}
			}

			// References are saved only after their tables and properties, so the ids copied back
			// are the saved ones. Any exception is printed, then rethrown as a RuntimeException,
			// with checked exceptions wrapped.
			try {
				for(final Table t : d.getTables()){
					for(final Reference r : t.getReferences()){
						if(r.getSourceTable()!=null){
							r.setSourceTableId(r.getSourceTable().getId());
						}
						if(r.getTargetTable()!=null){
							r.setTargetTableId(r.getTargetTable().getId());
						}
						if(r.getSourcePropertyObj()!=null){
							r.setSourceProperty(r.getSourcePropertyObj().getId());
						}
						if(r.getTargetPropertyObj()!=null){
							r.setTargetProperty(r.getTargetPropertyObj().getId());
						}
					}
					for(final Reference r : t.getReferences()){
						referenceD.saveOrUpdate(r);
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
				if (e instanceof RuntimeException) {
					throw (RuntimeException) e;
				}
				throw new RuntimeException(e);
			}
		}

		// Deletion phase: each old database, platform, table, property, platform property and
		// reference is looked up in the new tree by id, and removed if absent.
		if(old!=null){
			for(final Database dOld : old.getDatabases()){ 
				Database dNew=null;
				for(final Database dN : app.getDatabases()){ 
					if(dOld.getId()==dN.getId()){
						dNew=dN;
						break;
					}
				}
				// The database is gone, so its row is removed, along with every table, property,
				// reference, platform and platform property listed under it in the old snapshot.
				// Each is removed by its own id.
				if(dNew==null){
					databaseD.removeRow(dOld.getId()+"");

					for(final  Table tOld : dOld.getTables()){
						tableD.removeRow(tOld.getId()+"");

						for(final Property pOld : tOld.getProperties()){
							propertyD.removeRow(pOld.getId()+"");
						}

						for(final Reference rOld : tOld.getReferences()){
							referenceD.removeRow(rOld.getId()+"");
						}
					}

					for(final  Platform plOld : dOld.getPlatforms()){
						platformD.removeRow(plOld.getId()+"");
						for(final PlatformProperty ppOld : plOld.getPlatformProperties()){
							platformPropertyD.removeRow(ppOld.getId()+"");
						}
					}
				}else{
					// The database is kept: old platforms missing from the new database are
					// removed with all their properties. For platforms that are kept, only the
					// platform properties missing from the new list are removed.
					for(final  Platform plOld : dOld.getPlatforms()){
						Platform plNew=null;
						for(final Platform plN : dNew.getPlatforms()){
							if(plOld.getId()==plN.getId()){
								plNew=plN;
								break;
							}
						}
						if(plNew==null){
							platformD.removeRow(plOld.getId()+"");

							for(final PlatformProperty ppOld : plOld.getPlatformProperties()){
								platformPropertyD.removeRow(ppOld.getId()+"");
							}

						}else{
							for(final PlatformProperty ppOld : plOld.getPlatformProperties()){
								boolean exist=false;
								for(final PlatformProperty ppNew : plNew.getPlatformProperties()){
									if(ppOld.getId()==ppNew.getId()){
										exist=true;
										break;
									}
								}
								if(!exist){
									platformPropertyD.removeRow(ppOld.getId()+"");
								}
							}
						}
					}

					// Tables follow the same rule as platforms: a missing table takes its
					// properties and references with it, and a kept table loses only the
					// properties and references that are no longer listed.
					for(final Table tOld : dOld.getTables()){
						Table tNew=null;
						for(final Table tN : dNew.getTables()){
							if(tOld.getId()==tN.getId()){
								tNew=tN;
								break;
							}
						}
						if(tNew==null){
							tableD.removeRow(tOld.getId()+"");
							for(final Property pOld : tOld.getProperties()){
								propertyD.removeRow(pOld.getId()+"");
							}
							for(final Reference rOld : tOld.getReferences()){
								referenceD.removeRow(rOld.getId()+"");
							}
						}else{
							for(final Property pOld : tOld.getProperties()){
								boolean exist=false;
								for(final Property pNew : tNew.getProperties()){
									if(pOld.getId()==pNew.getId()){
										exist=true;
										break;
									}
								}
								if(!exist){
									propertyD.removeRow(pOld.getId()+"");
								}
							}

							for(final Reference rOld : tOld.getReferences()){
								boolean exist=false;
								for(final Reference rNew : tNew.getReferences()){
									if(rOld.getId()==rNew.getId()){
										exist=true;
										break;
									}
								}
								if(!exist){
									referenceD.removeRow(rOld.getId()+"");
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Returns true at the first element whose name equals p's name. The comparison calls equals on
	 * the list element's name, so every element needs a non-null name.
	 */
	private boolean isInListName(final List<Property> list, final Property p){
		for(final Property pInt : list){
			if(pInt.getName().equals(p.getName())){
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns true at the first element whose id equals p's id by ==.
	 */
	private boolean isInListId(final List<Property> list, final Property p){
		for(final Property pInt : list){
			if(pInt.getId()==p.getId()){
				return true;
			}
		}
		return false;
	}
}
