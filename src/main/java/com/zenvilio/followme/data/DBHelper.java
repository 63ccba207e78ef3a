/*
 * Local SQLite store for the app. A DBHelper opens one writable database in its constructor and
 * offers add, edit, delete and read-all methods per table. Writers copy model fields into
 * ContentValues keyed by column name, then call insert, update or delete. Readers run a Select *
 * query, copy each cursor row into a new model object and append it to a list the caller supplies.
 * The nested DBOpenHelper creates seventeen tables on first open, and drops and recreates them all
 * when DB_VERSION rises. After CleanUp, no other method may be called on that instance.
 */
package com.zenvilio.followme.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance holds its own connection, so each one must be closed with CleanUp when it is no
 * longer needed.
 */
public class DBHelper {
	// 数据库名
	public static final String DB_NAME = "db_followme";
	// 数据库版本		
	public static final int DB_VERSION = 7;
	//////////////////////////////////////////////////////////////////////
	// 数据表名定义
	// 位置数据表
	public static final String TBNAME_POS = "tb_position";
	// 客户类别表
	public static final String TBNAME_CustKind = "tb_custkind";
	// 客户等级表
	public static final String TBNAME_CustGrade = "tb_custgrade";
	// 客户表
	public static final String TBNAME_Customer = "tb_customer";
	// 工作计划表
	public static final String TBNAME_Task = "tb_task";
	// 产品类别表
	public static final String TBNAME_ProductKind = "tb_productkind";
	// 产品信息表
	public static final String TBNAME_Product = "tb_product";
	// 巡检点数据表
	public static final String TBNAME_CheckPos = "tb_checkpos";
	// 客户拜访表
	public static final String TBNAME_CVisit = "tb_cvisit";
	// 工作状态(请假事由)表
	public static final String TBNAME_WorkState = "tb_workstate";
	// 会议类型表
	public static final String TBNAME_MeetingType = "tb_meetingtype";
	/**
	 * The one connection every data method uses. It is set in the constructor and set to null by
	 * CleanUp, so any data call after CleanUp throws NullPointerException.
	 */
	private SQLiteDatabase _db;
	private final DBOpenHelper _dbOpenHelper;
	
	//////////////////////////////////////////////////////////////////////////////////////
	// DBHelper类构建
	//////////////////////////////////////////////////////////////////////////////////////
	public DBHelper(Context context)   
	{   
		// The framework compares DB_VERSION with the version stored in the file, and runs onCreate
		// or onUpgrade inside the getWritableDatabase call below.
		_dbOpenHelper = new DBOpenHelper(context, DB_NAME, DB_VERSION);
		// _db is always null in a new object, so the database opens eagerly. On a fresh install,
		// every CREATE TABLE statement runs here, on the caller's thread.
		if (_db == null)
			_db = _dbOpenHelper.getWritableDatabase(); 
	}  	
	
	/**
	 * A second call does nothing, because _db is set to null after close and the guard then skips
	 * the body.
	 */
	public void CleanUp()
	{
		if (_db != null) {
			_db.close();
			_db = null;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	// QCGpsPos 动作
	///////////////////////////////////////////////////////////////////////////////////////
	// 向数据库添加位置点数据
	public void PositionAdd(QCGpsPos pos)
	{
		// gtime is the table's INTEGER PRIMARY KEY, so it also serves as the row id and must be
		// unique per point.
		ContentValues cv = new ContentValues();
		cv.put("gtime", pos.getGTime());
		cv.put("starnum", pos.getStarNum());
		cv.put("longitude", pos.getLongitude());
		cv.put("latitude", pos.getLatitude());
		cv.put("speed", pos.getSpeed());
		cv.put("wsysid", pos.getWsysid());
		cv.put("wnetid", pos.getWnetid());
		cv.put("wbsid", pos.getWbsid());
		cv.put("wbsc", pos.getWbsc());
		cv.put("wbestpn", pos.getWbestpn());
		cv.put("wpzid", pos.getWpzid());
		cv.put("wmcc", pos.getWmcc());
		// SQLiteDatabase.insert catches SQL errors and returns -1, and that result is ignored. A
		// second point with the same gtime is dropped, and no exception reaches the caller.
		_db.insert(TBNAME_POS, null, cv);		
	}
	/**
	 * Overload for a fix with only satellite and coordinate data. The six integer cell fields are
	 * stored as 0 and wmcc as an empty string, and PositionGetAll returns those values for such
	 * rows.
	 */
	public void PositionAdd(long gtime,int starnum,int longitude,int latitude,int speed)
	{
		ContentValues cv = new ContentValues();
		cv.put("gtime", gtime);
		cv.put("starnum", starnum);
		cv.put("longitude", longitude);
		cv.put("latitude", latitude);
		cv.put("speed", speed);
		cv.put("wsysid", 0);
		cv.put("wnetid", 0);
		cv.put("wbsid", 0);
		cv.put("wbsc", 0);
		cv.put("wbestpn", 0);
		cv.put("wpzid", 0);
		cv.put("wmcc", "");
		_db.insert(TBNAME_POS, null, cv);		
	}
	// 从数据库中删除位置点数据
	public void PositionDelete(long gtime)
	{
		// The long is joined into the clause rather than bound. For gtime 12345 the clause is
		// gtime=12345, which deletes at most one row because gtime is the primary key.
		_db.delete(TBNAME_POS, "gtime="+gtime, null);
	}
	// 从数据库中查询所有位置点数据
	public void PositionGetAll(List<QCGpsPos> posList)
	{
		// This is the only reader with an ORDER BY, so points come back in ascending gtime.
		String strSQL = "Select * from " + TBNAME_POS+" order by gtime";
		Cursor rs = _db.rawQuery(strSQL, null);
		// The cursor starts before the first row, so an empty table skips the loop and leaves
		// posList unchanged.
		while(rs.moveToNext()) {
			QCGpsPos gpsPos = new QCGpsPos();
			gpsPos.setGTime(rs.getLong(rs.getColumnIndex("gtime")));
			gpsPos.setLongitude(rs.getInt(rs.getColumnIndex("longitude")));
			gpsPos.setLatitude(rs.getInt(rs.getColumnIndex("latitude")));
			gpsPos.setSpeed(rs.getInt(rs.getColumnIndex("speed")));
			gpsPos.setStarNum(rs.getInt(rs.getColumnIndex("starnum")));
			gpsPos.setWsysid(rs.getInt(rs.getColumnIndex("wsysid")));
			gpsPos.setWnetid(rs.getInt(rs.getColumnIndex("wnetid")));
			gpsPos.setWbsid(rs.getInt(rs.getColumnIndex("wbsid")));
			gpsPos.setWbsc(rs.getInt(rs.getColumnIndex("wbsc")));
			gpsPos.setWbestpn(rs.getInt(rs.getColumnIndex("wbestpn")));
			gpsPos.setWpzid(rs.getInt(rs.getColumnIndex("wpzid")));
			gpsPos.setWmcc(rs.getString(rs.getColumnIndex("wmcc")));
			// Rows are appended to whatever posList already holds; pass an empty list to get only
			// the database contents. Every reader below behaves the same way.
			posList.add(gpsPos);
		}
		rs.close();
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	// TBCustKind 动作
	///////////////////////////////////////////////////////////////////////////////////////
	// 向 客户类别表 添加数据
	public void CustKindAdd(String code,String comment)
	{
		ContentValues cv = new ContentValues();
		cv.put("code", code);
		cv.put("comment", comment);
		// code is the primary key. Adding an existing code fails inside insert and keeps the old
		// comment; use CustKindEdit to change it.
		_db.insert(TBNAME_CustKind, null, cv);	
	}
	// 向 客户类别表 替换数据
	public void CustKindEdit(String code,String comment)
	{
		ContentValues cv = new ContentValues();
		cv.put("comment", comment);
		// Only comment changes, matched on code. A code with no row changes nothing and inserts
		// nothing. String.valueOf turns a null code into the text null, which matches only a row
		// whose code is that text.
		_db.update(TBNAME_CustKind, cv, "code=?", new String[] { String.valueOf(code) });	
	}
	// 从 客户类别表 中删除数据
	public void CustKindDelete(String code)
	{
		_db.delete(TBNAME_CustKind, "code=?", new String[] { String.valueOf(code) });
	}
	public void CustKindDelete()
	{
		// A null where clause deletes every row in the table. The other no-argument delete methods
		// clear their tables the same way.
		_db.delete(TBNAME_CustKind, null, null);
	}
	// 从 客户类别表 中查询所有的数据
	public void CustKindGetAll(List<TBCustKind> kindList)
	{
		// There is no ORDER BY, so rows come in whatever order SQLite returns them.
		String strSQL = "Select * from " + TBNAME_CustKind;
		Cursor rs = _db.rawQuery(strSQL, null);
		while(rs.moveToNext()) {
			TBCustKind kind = new TBCustKind();
			kind.setCode( rs.getString(rs.getColumnIndex("code")) );
			kind.setComment(rs.getString(rs.getColumnIndex("comment")));
			kindList.add(kind);
		}
		rs.close();
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	// TBCustGrade 动作
	///////////////////////////////////////////////////////////////////////////////////////
	// 向 客户等级表 添加数据
	public void CustGradeAdd(String code,String comment)
	{
		// Same rules as the customer-kind methods, applied to a table with the same two columns.
		ContentValues cv = new ContentValues();
		cv.put("code", code);
		cv.put("comment", comment);
		_db.insert(TBNAME_CustGrade, null, cv);	
	}
	// 向 客户等级表 替换数据
	public void CustGradeEdit(String code,String comment)
	{
		ContentValues cv = new ContentValues();
		cv.put("comment", comment);
		_db.update(TBNAME_CustGrade, cv, "code=?", new String[] { String.valueOf(code) });	
	}
	// 从 客户等级表 中删除数据
	public void CustGradeDelete(String code)
	{
		_db.delete(TBNAME_CustGrade, "code=?", new String[] { String.valueOf(code) });
	}
	public void CustGradeDelete()
	{
		_db.delete(TBNAME_CustGrade, null, null);
	}
	// 从 客户等级表 中查询所有的数据
	public void CustGradeGetAll(List<TBCustGrade> gradeList)
	{
		String strSQL = "Select * from " + TBNAME_CustGrade;
		Cursor rs = _db.rawQuery(strSQL, null);
		while(rs.moveToNext()) {
			TBCustGrade grade = new TBCustGrade();
			grade.setCode(rs.getString(rs.getColumnIndex("code")));
			grade.setComment(rs.getString(rs.getColumnIndex("comment")));
			gradeList.add(grade);
		}
		rs.close();
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	// TBCustomer 动作
	///////////////////////////////////////////////////////////////////////////////////////
	// 向 客户表 添加数据
	public void CustomerAdd(TBCustomer customer)
	{
		ContentValues cv = new ContentValues();
		// id is the primary key. A duplicate id is rejected inside insert, and the stored customer
		// stays as it was.
		cv.put("id", customer.getId());
		cv.put("cname", customer.getName());
		cv.put("address", customer.getAddress());
		cv.put("photourl", customer.getPhotoUrl());
		cv.put("linkman", customer.getLinkMan());
		cv.put("linktel", customer.getLinkTel());
		cv.put("longitude", customer.getLongitude());
		cv.put("latitude", customer.getLatitude());
		cv.put("kindcode", customer.getKindCode());
		cv.put("gradecode", customer.getGradeCode());
		_db.insert(TBNAME_Customer, null, cv);	
	}
	// 向 客户表 替换数据
	public void CustomerEdit(TBCustomer customer)
	{
		// Every column except id is overwritten, matched on customer.getId(). Changing a
		// customer's id needs CustomerDelete followed by CustomerAdd.
		ContentValues cv = new ContentValues();
		cv.put("cname", customer.getName());
		cv.put("address", customer.getAddress());
		cv.put("photourl", customer.getPhotoUrl());
		cv.put("linkman", customer.getLinkMan());
		cv.put("linktel", customer.getLinkTel());
		cv.put("longitude", customer.getLongitude());
		cv.put("latitude", customer.getLatitude());
		cv.put("kindcode", customer.getKindCode());
		cv.put("gradecode", customer.getGradeCode());
		_db.update(TBNAME_Customer, cv, "id=?", new String[] { String.valueOf(customer.getId()) });	
	}
	// 从 客户表 中删除数据
	public void CustomerDelete(String id)
	{
		_db.delete(TBNAME_Customer, "id=?", new String[] { String.valueOf(id) });
	}
	public void CustomerDelete()
	{
		_db.delete(TBNAME_Customer, null, null);
	}
	// 从 客户表 中查询所有的数据
	public void CustomerGetAll(List<TBCustomer> customerList)
	{
		String strSQL = "Select * from " + TBNAME_Customer;
		Cursor rs = _db.rawQuery(strSQL, null);
		while(rs.moveToNext()) {
			TBCustomer customer = new TBCustomer();
			customer.setId( rs.getString(rs.getColumnIndex("id")) );
			customer.setName(rs.getString(rs.getColumnIndex("cname")));
			customer.setAddress(rs.getString(rs.getColumnIndex("address")));
			customer.setPhotoUrl(rs.getString(rs.getColumnIndex("photourl")));
			customer.setLinkMan(rs.getString(rs.getColumnIndex("linkman")));
			customer.setLinkTel(rs.getString(rs.getColumnIndex("linktel")));
			// Coordinates are INTEGER columns and come back as int through getInt.
			customer.setLongitude(rs.getInt(rs.getColumnIndex("longitude")));
			customer.setLatitude(rs.getInt(rs.getColumnIndex("latitude")));
			customer.setKindCode(rs.getString(rs.getColumnIndex("kindcode")));
			customer.setGradeCode(rs.getString(rs.getColumnIndex("gradecode")));
			customerList.add(customer);
		}
		rs.close();
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	// TBTask 动作
	///////////////////////////////////////////////////////////////////////////////////////
	// 向 TBTask 添加数据
	public void TaskAdd(String tasktime,String subject,String content)
	{
		ContentValues cv = new ContentValues();
		// tasktime is the primary key, so two tasks with the same time string cannot both be
		// stored. The second insert fails and is ignored.
		cv.put("tasktime", tasktime);
		cv.put("subject", subject);
		cv.put("content", content);
		_db.insert(TBNAME_Task, null, cv);	
	}
	// 从 TBTask 中删除数据
	public void TaskDel(String taskTime)
	{
		// Deletes by exact text match on the tasktime key.
		_db.delete(TBNAME_Task, "tasktime=?", new String[] { String.valueOf(taskTime) });
	}
	public void TaskDel()
	{
		_db.delete(TBNAME_Task, null, null);
	}
	// 从 TBTask 中查询数据
	public void TaskGet(List<TBTask> taskList)
	{
		String strSQL = "Select * from " + TBNAME_Task;
		Cursor rs = _db.rawQuery(strSQL, null);
		while(rs.moveToNext()) {
			TBTask task = new TBTask();
			task.setTaskTime( rs.getString(rs.getColumnIndex("tasktime")) );
			task.setSubject(rs.getString(rs.getColumnIndex("subject")));
			task.setContent(rs.getString(rs.getColumnIndex("content")));
			taskList.add(task);
		}
		rs.close();
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	// TBProductKind 动作
	///////////////////////////////////////////////////////////////////////////////////////
	// 向 TBProductKind 添加数据
	public void ProductKindAdd(List<TBProductKind> kindList)
	{
		TBProductKind kind;
		int i,len;
		len = kindList.size();
		// Each entry gets its own insert with no surrounding transaction, so rows before a failed
		// one stay written. An id already present is skipped.
		for (i=0;i<len;i++) {
			kind = kindList.get(i);
			ContentValues cv = new ContentValues();
			cv.put("id", kind.getID());
			cv.put("kname", kind.getName());
			cv.put("csort", kind.getCSort());
			_db.insert(TBNAME_ProductKind, null, cv);
		}
	}
	// 从 TBProductKind 中删除数据
	public void ProductKindDel()
	{
		_db.delete(TBNAME_ProductKind, null, null);
	}
	// 从 TBProductKind 中查询数据
	public void ProductKindGet(List<TBProductKind> pkindList)
	{
		String strSQL = "Select * from " + TBNAME_ProductKind;
		Cursor rs = _db.rawQuery(strSQL, null);
		while(rs.moveToNext()) {
			TBProductKind kind = new TBProductKind();
			kind.setID( rs.getString(rs.getColumnIndex("id")) );
			kind.setName(rs.getString(rs.getColumnIndex("kname")));
			kind.setCSort(rs.getString(rs.getColumnIndex("csort")));
			pkindList.add(kind);
		}
		rs.close();
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	// TBProduct 动作
	///////////////////////////////////////////////////////////////////////////////////////
	// 向 TBProduct 添加数据
	public void ProductAdd(List<TBProduct> productList )
	{
		TBProduct product;
		int i,len;
		len = productList.size();
		for (i=0;i<len;i++) {
			product = productList.get(i);
			ContentValues cv = new ContentValues();
			// id is the primary key, so a product already in the table is not replaced by this
			// add.
			cv.put("id", product.getID());
			cv.put("pname", product.getName());
			cv.put("no", product.getNo());
			cv.put("spec", product.getSpec());
			cv.put("unit", product.getUnit());
			cv.put("kindid", product.getKindID());
			cv.put("barcode", product.getBarcode());
			cv.put("flag", product.getFlag());
			cv.put("photourl", product.getPhotoUrl());
			cv.put("remark", product.getRemark());
			cv.put("price1", product.getPrice1());
			cv.put("price2", product.getPrice2());
			cv.put("price3", product.getPrice3());
			cv.put("price4", product.getPrice4());
			cv.put("price5", product.getPrice5());
			cv.put("price6", product.getPrice6());
			// Any exception from this insert is printed and the loop moves on to the next product,
			// so one failing row does not stop the others.
			try {
				_db.insert(TBNAME_Product, null, cv);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	// 从 TBProduct 中删除数据
	public void ProductDel()
	{
		_db.delete(TBNAME_Product, null, null);
	}
	// 从 TBProduct 中查询数据
	public void ProductGet(List<TBProduct> productList)
	{
		String strSQL = "Select * from " + TBNAME_Product;
		Cursor rs = _db.rawQuery(strSQL, null);
		while(rs.moveToNext()) {
			TBProduct product = new TBProduct();
			product.setID( rs.getString(rs.getColumnIndex("id")) );
			product.setName(rs.getString(rs.getColumnIndex("pname")));
			product.setNo(rs.getString(rs.getColumnIndex("no")));
			product.setSpec(rs.getString(rs.getColumnIndex("spec")));
			product.setUnit(rs.getString(rs.getColumnIndex("unit")));
			product.setKindID(rs.getString(rs.getColumnIndex("kindid")));
			product.setBarcode(rs.getString(rs.getColumnIndex("barcode")));
			product.setFlag(rs.getString(rs.getColumnIndex("flag")));
			product.setPhotoUrl(rs.getString(rs.getColumnIndex("photourl")));
			product.setRemark(rs.getString(rs.getColumnIndex("remark")));
			// The six price columns are INTEGER and are read with getInt.
			product.setPrice1(rs.getInt(rs.getColumnIndex("price1")));
			product.setPrice2(rs.getInt(rs.getColumnIndex("price2")));
			product.setPrice3(rs.getInt(rs.getColumnIndex("price3")));
			product.setPrice4(rs.getInt(rs.getColumnIndex("price4")));
			product.setPrice5(rs.getInt(rs.getColumnIndex("price5")));
			product.setPrice6(rs.getInt(rs.getColumnIndex("price6")));
			productList.add(product);
		}
		rs.close();
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	// CustVisit 动作
	///////////////////////////////////////////////////////////////////////////////////////
	// 向 TBCustVisit 添加数据
	public void CustVisitAdd(CustVisit visit)
	{
		ContentValues cv = new ContentValues();
		// vid is the primary key. The arrive and leave times are read back later with getLong.
		cv.put("vid", visit.getVID());
		cv.put("cid", visit.getCustomerID());
		cv.put("cname", visit.getCustomerName());
		cv.put("arrivetime", visit.getArriveTime());
		cv.put("leavetime", visit.getLeaveTime());
		cv.put("longitude", visit.getLongitude());
		cv.put("latitude", visit.getLatitude());
		cv.put("matterid", visit.getMatterId());
		cv.put("matter", visit.getMatter());
		_db.insert(TBNAME_CVisit, null, cv);	
	}
	// 修改 TBCustVisit 中的数据
	public void CustVisitUpdate(CustVisit visit)
	{
		// 首先 查看是否存在此条记录
		List<CustVisit> visitList = new ArrayList<CustVisit>();
		// Looks up the visit by vid first. This list exists only to test whether a row exists.
		CustVisitGet(visitList,visit.getVID());
		if (visitList.size() > 0) {
			// Only the customer id, the name and the two times are rewritten; longitude, latitude,
			// matterid and matter keep their stored values. A stored visit with matter A, updated
			// with matter B, still holds A. When no row has this vid, the else branch inserts the
			// full visit instead.
			ContentValues cv = new ContentValues();
			cv.put("cid", visit.getCustomerID());
			cv.put("cname", visit.getCustomerName());
			cv.put("arrivetime", visit.getArriveTime());
			cv.put("leavetime", visit.getLeaveTime());
			_db.update(TBNAME_CVisit, cv, "vid=?", new String[] { String.valueOf(visit.getVID()) });
		} else {
			// 如果不存在，就执行增加的动作
			CustVisitAdd(visit);
		}
	}
	// 从 TBCustVisit 中删除数据
	public void CustVisitDel(String vid)
	{
		_db.delete(TBNAME_CVisit, "vid=?", new String[] { String.valueOf(vid) });
	}
	public void CustVisitDel(long arriveTime)
	{
		// Deletes every visit whose arrivetime compares below the argument. The number is joined
		// into the clause, so 500 gives arrivetime<500.
		_db.delete(TBNAME_CVisit, "arrivetime<"+arriveTime, null);
	}
	// 从 TBCustVisit 中查询全部数据
	public void CustVisitGet(List<CustVisit> visitList)
	{
		String strSQL = "Select * from " + TBNAME_CVisit;
		Cursor rs = _db.rawQuery(strSQL, null);
		while(rs.moveToNext()) {
			CustVisit visit = new CustVisit();
			visit.setVID( rs.getString(rs.getColumnIndex("vid")) );
			visit.setCustomerID(rs.getString(rs.getColumnIndex("cid")));
			visit.setCustomerName(rs.getString(rs.getColumnIndex("cname")));
			visit.setArriveTime(rs.getLong(rs.getColumnIndex("arrivetime")));
			visit.setLeaveTime(rs.getLong(rs.getColumnIndex("leavetime")));
			visit.setLongitude(rs.getInt(rs.getColumnIndex("longitude")));
			visit.setLatitude(rs.getInt(rs.getColumnIndex("latitude")));
			visit.setMatterId(rs.getString(rs.getColumnIndex("matterid")));
			visit.setMatter(rs.getString(rs.getColumnIndex("matter")));
			visitList.add(visit);
		}
		rs.close();
	}
	// 从 TBCustVisit 中查询数据(按拜访id)
	public void CustVisitGet(List<CustVisit> visitList,String visitID)
	{
		// The vid is bound as a parameter. Since vid is the primary key, the loop adds at most one
		// visit.
		String strSQL = "Select * from " + TBNAME_CVisit+" where vid=?";
		Cursor rs = _db.rawQuery(strSQL, new String[] { String.valueOf(visitID) });
		while(rs.moveToNext()) {
			CustVisit visit = new CustVisit();
			visit.setVID( rs.getString(rs.getColumnIndex("vid")) );
			visit.setCustomerID(rs.getString(rs.getColumnIndex("cid")));
			visit.setCustomerName(rs.getString(rs.getColumnIndex("cname")));
			visit.setArriveTime(rs.getLong(rs.getColumnIndex("arrivetime")));
			visit.setLeaveTime(rs.getLong(rs.getColumnIndex("leavetime")));
			visit.setLongitude(rs.getInt(rs.getColumnIndex("longitude")));
			visit.setLatitude(rs.getInt(rs.getColumnIndex("latitude")));
			visit.setMatterId(rs.getString(rs.getColumnIndex("matterid")));
			visit.setMatter(rs.getString(rs.getColumnIndex("matter")));
			visitList.add(visit);
		}
		rs.close();
	}	
	
	///////////////////////////////////////////////////////////////////////////////////////
	// CheckPosition 动作
	///////////////////////////////////////////////////////////////////////////////////////
	// 向 TBCheckPosition 添加数据
	public void CheckPositionAdd(List<TBCheckPosition> cpList)
	{
		TBCheckPosition cp;
		int i,len;
		len = cpList.size();
		// One insert per check point. An id already stored makes that insert fail, and the loop
		// goes on.
		for (i=0;i<len;i++) {
			cp = cpList.get(i);
			ContentValues cv = new ContentValues();
			cv.put("id", cp.getID());
			cv.put("cpname", cp.getCPName());
			cv.put("longitude", cp.getLongitude());
			cv.put("latitude", cp.getLatitude());
			cv.put("distance", cp.getDistance());
			_db.insert(TBNAME_CheckPos, null, cv);
		}
	}
	// 从 TBCheckPosition 中删除数据
	public void CheckPositionDel()
	{
		_db.delete(TBNAME_CheckPos, null, null);
	}
	// 从 TBCheckPosition 中查询数据
	public void CheckPositionGet(List<TBCheckPosition> cpList)
	{
		String strSQL = "Select * from " + TBNAME_CheckPos;		
		Cursor rs = _db.rawQuery(strSQL, null);
		while(rs.moveToNext()) {
			TBCheckPosition cp = new TBCheckPosition();
			cp.setID( rs.getString(rs.getColumnIndex("id")) );
			cp.setCPName( rs.getString(rs.getColumnIndex("cpname")) );
			cp.setLongitude( rs.getInt(rs.getColumnIndex("longitude")) );
			cp.setLatitude( rs.getInt(rs.getColumnIndex("latitude")) );
			cp.setDistance( rs.getInt(rs.getColumnIndex("distance")) );
			cpList.add(cp);
		}
		rs.close();		
	}
	
	/**
	 * SQLiteOpenHelper calls onCreate when the file has no schema yet, onUpgrade when DB_VERSION
	 * is higher than the stored version, and onOpen on every open.
	 */
	private static class DBOpenHelper extends SQLiteOpenHelper   
	{  
		public DBOpenHelper(Context context,String dbName,int version) 
		{
			// super receives DB_NAME and DB_VERSION. DBHelper's constructor passes those same
			// constants, so the arguments and what super gets agree.
			super(context, DB_NAME, null, DB_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Column names here must match the keys used in the ContentValues and getColumnIndex
			// calls. A mismatch makes getColumnIndex return -1, and the get call that follows
			// fails.
			String Position_Create 	= "CREATE TABLE " + TBNAME_POS + " (gtime INTEGER PRIMARY KEY,starnum INTEGER," 
										+ "longitude INTEGER,latitude INTEGER,speed INTEGER,"
										+ "wsysid INTEGER,wnetid INTEGER,wbsid INTEGER,wbsc INTEGER,"
										+ "wbestpn INTEGER,wpzid INTEGER,wmcc TEXT)";
			String CustKind_Create 	= "CREATE TABLE " + TBNAME_CustKind + " (code TEXT PRIMARY KEY,comment TEXT)";
			String CustGrade_Create = "CREATE TABLE " + TBNAME_CustGrade + " (code TEXT PRIMARY KEY,comment TEXT)";
			String Customer_Create 	= "CREATE TABLE " + TBNAME_Customer + " (id TEXT PRIMARY KEY,cname TEXT,address TEXT,photourl TEXT,"
										+ "linkman TEXT,linktel TEXT,longitude INTEGER,latitude INTEGER,kindcode TEXT,gradecode TEXT)";
			String Task_Create		= "CREATE TABLE " + TBNAME_Task + " (tasktime TEXT PRIMARY KEY,subject TEXT,content TEXT)";
			String ProductKind_Create = "CREATE TABLE " + TBNAME_ProductKind + " (id TEXT PRIMARY KEY,kname TEXT,csort TEXT)";
			String Product_Create	= "CREATE TABLE " + TBNAME_Product + " (id TEXT PRIMARY KEY,pname TEXT,no TEXT,spec TEXT,"
										+ "unit TEXT,kindid TEXT,barcode TEXT,flag TEXT,photourl TEXT,remark TEXT,"
										+ "price1 INTEGER,price2 INTEGER,price3 INTEGER,price4 INTEGER,price5 INTEGER,price6 INTEGER)";
			String CheckPos_Create	= "CREATE TABLE " + TBNAME_CheckPos + " (id TEXT PRIMARY KEY,cpname TEXT,longitude INTEGER,latitude INTEGER,distance INTEGER)";			
			// TBNAME_Notify and the later table names are declared further down the class. As
			// compile-time constants, they already hold their values when onCreate runs.
			String Notify_Create	= "CREATE TABLE " + TBNAME_Notify + " (id TEXT PRIMARY KEY,kind TEXT,ntime TEXT,title TEXT,etime TEXT,"
										+ "content TEXT,urls TEXT,starttime TEXT,endtime TEXT,comment TEXT,isread TEXT)";
			String CVisit_Create	= "CREATE TABLE " + TBNAME_CVisit + " (vid TEXT PRIMARY KEY,cid TEXT,cname TEXT,arrivetime TEXT,leavetime TEXT,"
										+ "longitude INTEGER,latitude INTEGER,matterid TEXT,matter TEXT)";
			String HistoryTravel_Create = "CREATE TABLE " + TBNAME_HistoryTravel + " (id TEXT PRIMARY KEY,starttime TEXT,startdest TEXT,endtime TEXT,enddest TEXT)";
			// This table and the work-item result table have no primary key, so repeated adds
			// store duplicate rows.
			String HistoryMoney_Create = "CREATE TABLE " + TBNAME_HistoryMoney + " (travelid TEXT,costid TEXT,comment TEXT,num TEXT)";
			String TravelCostKind_Create = "CREATE TABLE " + TBNAME_TravelCostKind + " (id TEXT PRIMARY KEY,comment TEXT,scort TEXT)";
			String WorkItem_Create = "CREATE TABLE " + TBNAME_WorkItem + " (id TEXT PRIMARY KEY,comment TEXT,scort TEXT)";
			String WorkItemResult_Create = "CREATE TABLE " + TBNAME_WorkItemResult + " (workitemid TEXT,id TEXT,kind TEXT,comment TEXT,scort TEXT)";
			String WorkState_Create	= "CREATE TABLE " + TBNAME_WorkState + " (id TEXT PRIMARY KEY,comment TEXT,scort TEXT)";
			String MeetingType_Create	= "CREATE TABLE " + TBNAME_MeetingType + " (id TEXT PRIMARY KEY,comment TEXT,scort TEXT)";
			// All the creates share one try block, so an SQLException stops the later tables from
			// being made and is only logged. Later queries on a missing table then fail.
			try {
				// SQLiteOpenHelper runs onCreate in a transaction and commits it when onCreate
				// returns normally. Tables made before a caught exception are therefore kept, and
				// the file is stamped with DB_VERSION, so onCreate does not run again for this
				// file.
				db.execSQL(Position_Create);
				db.execSQL(CustKind_Create);
				db.execSQL(CustGrade_Create);
				db.execSQL(Customer_Create);
				db.execSQL(Task_Create);
				db.execSQL(ProductKind_Create);
				db.execSQL(Product_Create);
				db.execSQL(CheckPos_Create);
				db.execSQL(CVisit_Create);
				db.execSQL(Notify_Create);
				db.execSQL(HistoryTravel_Create);
				db.execSQL(HistoryMoney_Create);
				db.execSQL(TravelCostKind_Create);
				db.execSQL(WorkItem_Create);
				db.execSQL(WorkItemResult_Create);
				db.execSQL(WorkState_Create);
				db.execSQL(MeetingType_Create);
			} catch(SQLException ex) {
				Log.d("FOLLOWME", ex.getMessage());
			}
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// oldVersion and newVersion are not consulted. Every table is dropped, so all
			// positions, customers, visits and lists are lost on any version increase, and
			// onCreate then rebuilds an empty schema. A new table must be added both here and in
			// onCreate.
			db.execSQL("DROP TABLE IF EXISTS " + TBNAME_POS);
			db.execSQL("DROP TABLE IF EXISTS " + TBNAME_CustKind);
			db.execSQL("DROP TABLE IF EXISTS " + TBNAME_CustGrade);
			db.execSQL("DROP TABLE IF EXISTS " + TBNAME_Customer);
			db.execSQL("DROP TABLE IF EXISTS " + TBNAME_Task);
			db.execSQL("DROP TABLE IF EXISTS " + TBNAME_CheckPos);
			db.execSQL("DROP TABLE IF EXISTS " + TBNAME_CVisit);
			db.execSQL("DROP TABLE IF EXISTS " + TBNAME_ProductKind);
			db.execSQL("DROP TABLE IF EXISTS " + TBNAME_Product);
			db.execSQL("DROP TABLE IF EXISTS " + TBNAME_Notify);
			db.execSQL("DROP TABLE IF EXISTS " + TBNAME_HistoryTravel);
			db.execSQL("DROP TABLE IF EXISTS " + TBNAME_HistoryMoney);
			db.execSQL("DROP TABLE IF EXISTS " + TBNAME_TravelCostKind);
			db.execSQL("DROP TABLE IF EXISTS " + TBNAME_WorkItem);
			db.execSQL("DROP TABLE IF EXISTS " + TBNAME_WorkItemResult);
			db.execSQL("DROP TABLE IF EXISTS " + TBNAME_WorkState);
			db.execSQL("DROP TABLE IF EXISTS " + TBNAME_MeetingType);
			onCreate(db);
		}
		
		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// QCNotify 动作
	///////////////////////////////////////////////////////////////////////////////////////
	// 通知表
	public static final String TBNAME_Notify = "tb_notify";
	// 向 通知表 添加数据
	public void NotifyAdd(List<QCNotify> notifyList)
	{
		// Each notification becomes one insert built by NotifyValues. An existing id makes that
		// insert fail, and the row is skipped.
		for (QCNotify notify : notifyList) {
			_db.insert(TBNAME_Notify, null, NotifyValues(notify));
		}
	}
	// 向 通知表 替换数据(按id)
	public void NotifyEdit(QCNotify notify)
	{
		// NotifyValues includes id, so the row's id is rewritten with the same value and every
		// other column is replaced. The id is bound without String.valueOf, so a null id throws
		// IllegalArgumentException during binding; NotifyDelete does the same.
		_db.update(TBNAME_Notify, NotifyValues(notify), "id=?", new String[] { notify.getId() });
	}
	// 从 通知表 中删除数据
	public void NotifyDelete(String id)
	{
		_db.delete(TBNAME_Notify, "id=?", new String[] { id });
	}
	// 从 通知表 中查询所有的数据
	public void NotifyGetAll(List<QCNotify> notifyList)
	{
		Cursor rs = _db.rawQuery("Select * from " + TBNAME_Notify, null);
		while(rs.moveToNext()) {
			QCNotify notify = new QCNotify();
			notify.setId(rs.getString(rs.getColumnIndex("id")));
			notify.setKind(rs.getString(rs.getColumnIndex("kind")));
			notify.setNtime(rs.getString(rs.getColumnIndex("ntime")));
			notify.setTitle(rs.getString(rs.getColumnIndex("title")));
			notify.setEtime(rs.getString(rs.getColumnIndex("etime")));
			notify.setContent(rs.getString(rs.getColumnIndex("content")));
			notify.setUrls(rs.getString(rs.getColumnIndex("urls")));
			notify.setStartTime(rs.getString(rs.getColumnIndex("starttime")));
			notify.setEndTime(rs.getString(rs.getColumnIndex("endtime")));
			notify.setComment(rs.getString(rs.getColumnIndex("comment")));
			notify.setIsread(rs.getString(rs.getColumnIndex("isread")));
			notifyList.add(notify);
		}
		rs.close();
	}
	/**
	 * Shared by NotifyAdd and NotifyEdit, so both write the same eleven columns.
	 */
	private static ContentValues NotifyValues(QCNotify notify)
	{
		ContentValues cv = new ContentValues();
		cv.put("id", notify.getId());
		cv.put("kind", notify.getKind());
		cv.put("ntime", notify.getNtime());
		cv.put("title", notify.getTitle());
		cv.put("etime", notify.getEtime());
		cv.put("content", notify.getContent());
		cv.put("urls", notify.getUrls());
		cv.put("starttime", notify.getStartTime());
		cv.put("endtime", notify.getEndTime());
		cv.put("comment", notify.getComment());
		cv.put("isread", notify.getIsread());
		return cv;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	// 差旅 动作
	///////////////////////////////////////////////////////////////////////////////////////
	// 差旅历史表
	public static final String TBNAME_HistoryTravel = "tb_historytravel";
	// 差旅历史费用表
	public static final String TBNAME_HistoryMoney = "tb_historymoney";
	// 差旅费用类别表
	public static final String TBNAME_TravelCostKind = "tb_travelcostkind";
	
	// 向 差旅历史表 添加数据
	public void HistoryTravelItemAddArray(List<FyTravelItem> itemList)
	{
		// id is the primary key of the travel history table, so an id already stored is skipped.
		for (FyTravelItem item : itemList) {
			ContentValues cv = new ContentValues();
			cv.put("id", item.getFyId());
			cv.put("starttime", item.getFyStartTravelTime());
			cv.put("startdest", item.getFyStartDest());
			cv.put("endtime", item.getFyEndTravelTime());
			cv.put("enddest", item.getFyEndDest());
			_db.insert(TBNAME_HistoryTravel, null, cv);
		}
	}
	// 从 差旅历史表 中删除数据
	public void HistoryTravelItemDelete(String id)
	{
		_db.delete(TBNAME_HistoryTravel, "id=?", new String[] { String.valueOf(id) });
	}
	public void HistoryTravelItemDeleteAll()
	{
		_db.delete(TBNAME_HistoryTravel, null, null);
	}
	// 从 差旅历史表 中查询所有的数据
	public void HistoryTravelItemGetAll(List<FyTravelItem> itemList)
	{
		String strSQL = "Select * from " + TBNAME_HistoryTravel;
		Cursor rs = _db.rawQuery(strSQL, null);
		while(rs.moveToNext()) {
			FyTravelItem item = new FyTravelItem();
			item.setFyId(rs.getString(rs.getColumnIndex("id")));
			item.setFyStartTravelTime(rs.getString(rs.getColumnIndex("starttime")));
			item.setFyStartDest(rs.getString(rs.getColumnIndex("startdest")));
			item.setFyEndTravelTime(rs.getString(rs.getColumnIndex("endtime")));
			item.setFyEndDest(rs.getString(rs.getColumnIndex("enddest")));
			itemList.add(item);
		}
		rs.close();
	}
	// 向 差旅历史费用表 添加数据
	public void HistoryTravelMoneyItemAdd(List<FyMoney> moneyList)
	{
		// This table has no key, so adding the same cost list twice stores each cost twice.
		// HistoryTravelMoneyItemDelete removes them by travel id.
		for (FyMoney money : moneyList) {
			ContentValues cv = new ContentValues();
			cv.put("travelid", money.getTravelId());
			cv.put("costid", money.getCostId());
			cv.put("comment", money.getComment());
			cv.put("num", money.getNum());
			_db.insert(TBNAME_HistoryMoney, null, cv);
		}
	}
	// 从 差旅历史费用表 中删除一次出差的费用
	public void HistoryTravelMoneyItemDelete(String travelId)
	{
		// Deletes every cost row for the travel id, whatever its costid.
		_db.delete(TBNAME_HistoryMoney, "travelid=?", new String[] { String.valueOf(travelId) });
	}
	public void HistoryTravelMoneyItemDeleteAll()
	{
		_db.delete(TBNAME_HistoryMoney, null, null);
	}
	// 从 差旅历史费用表 中查询所有的数据
	public void HistoryTravelMoneyItemGetAll(List<FyMoney> moneyList)
	{
		String strSQL = "Select * from " + TBNAME_HistoryMoney;
		Cursor rs = _db.rawQuery(strSQL, null);
		while(rs.moveToNext()) {
			FyMoney money = new FyMoney();
			money.setTravelId(rs.getString(rs.getColumnIndex("travelid")));
			money.setCostId(rs.getString(rs.getColumnIndex("costid")));
			money.setComment(rs.getString(rs.getColumnIndex("comment")));
			money.setNum(rs.getString(rs.getColumnIndex("num")));
			moneyList.add(money);
		}
		rs.close();
	}
	// 向 差旅费用类别表 添加数据
	public void TravelCostKindAdd(List<FyTravelCostKind> kindList)
	{
		for (FyTravelCostKind kind : kindList) {
			// Cost kinds, work items, work states and meeting types all go through KindRowAdd,
			// since their tables share one layout.
			KindRowAdd(TBNAME_TravelCostKind, kind.getId(), kind.getComment(), kind.getScort());
		}
	}
	// 向 id、comment、scort 三列的类别表 添加一行
	private void KindRowAdd(String table, String id, String comment, String scort)
	{
		// table must be one created with id, comment and scort columns, with id as the primary
		// key, so a repeated id is skipped.
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("comment", comment);
		cv.put("scort", scort);
		_db.insert(table, null, cv);
	}
	// 从 差旅费用类别表 中删除数据
	public void TravelCostKindDel()
	{
		_db.delete(TBNAME_TravelCostKind, null, null);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	// 拜访工作项 动作
	///////////////////////////////////////////////////////////////////////////////////////
	// 工作项表
	public static final String TBNAME_WorkItem = "tb_workitem";
	// 工作项结果表
	public static final String TBNAME_WorkItemResult = "tb_workitemresult";
	
	// 向 工作项表 添加数据
	public void WorkItemAdd(List<FyWorkItem> itemList)
	{
		for (FyWorkItem item : itemList) {
			KindRowAdd(TBNAME_WorkItem, item.getId(), item.getComment(), item.getScort());
		}
	}
	// 从 工作项表 中删除数据
	public void WorkItemDel()
	{
		_db.delete(TBNAME_WorkItem, null, null);
	}
	// 向 工作项结果表 添加数据
	public void WorkItemResultAdd(List<FyWorkItemResult> resultList)
	{
		for (FyWorkItemResult result : resultList) {
			ContentValues cv = new ContentValues();
			// workitemid links a result to a work item. With no key on this table, duplicate
			// results are kept.
			cv.put("workitemid", result.getWorkItemId());
			cv.put("id", result.getId());
			cv.put("kind", result.getKind());
			cv.put("comment", result.getComment());
			cv.put("scort", result.getScort());
			_db.insert(TBNAME_WorkItemResult, null, cv);
		}
	}
	// 从 工作项结果表 中删除数据
	public void WorkItemResultDel()
	{
		_db.delete(TBNAME_WorkItemResult, null, null);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	// FyWorkState 动作
	///////////////////////////////////////////////////////////////////////////////////////
	// 向 工作状态表 添加数据
	public void WorkStateAdd(List<FyWorkState> stateList)
	{
		for (FyWorkState state : stateList) {
			KindRowAdd(TBNAME_WorkState, state.getId(), state.getComment(), state.getScort());
		}
	}
	// 从 工作状态表 中删除数据
	public void WorkStateDel()
	{
		_db.delete(TBNAME_WorkState, null, null);
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// FyMeetingType 动作
	///////////////////////////////////////////////////////////////////////////////////////
	// 向 会议类型表 添加数据
	public void MeetingTypeAdd(List<FyMeetingType> typeList)
	{
		for (FyMeetingType type : typeList) {
			KindRowAdd(TBNAME_MeetingType, type.getId(), type.getComment(), type.getScort());
		}
	}
	// 从 会议类型表 中删除数据
	public void MeetingTypeDel()
	{
		_db.delete(TBNAME_MeetingType, null, null);
	}
}
