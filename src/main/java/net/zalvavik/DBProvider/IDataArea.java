/*
 * Declares the area data operations: lookup by id, listing filtered by owning city, table
 * initialisation, bulk update from ContentValues with version strings, and a child check that maps
 * a list of ids to a list of Booleans.
 */
package net.zalvavik.DBProvider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import java.util.List;

import net.zalvavik.model.AreaBean;

public interface IDataArea {

	public AreaBean getAreaBeanById(ContentResolver cr, String areaId);

	public List<AreaBean> getAREAList(Context ct, ContentResolver cr,
			String belongcityId, boolean isAll, boolean isTuan,
			String belongAreaName, String order);

	public void initAreaDB(ContentResolver cr);

	public int updateAreaData(ContentResolver cr, List<ContentValues> list,
			String version, String appver);

	public List<Boolean> getAREAHasChildList(ContentResolver cr, List<String> id);
}
