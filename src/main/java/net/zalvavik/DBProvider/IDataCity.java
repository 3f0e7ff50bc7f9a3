/*
 * Declares the city data operations that DataHelper implements: single and list queries returning
 * CityBean, version stamping of one city, batch replacement of temporary rows from MapBean groups,
 * and database initialisation.
 */
package net.zalvavik.DBProvider;

import android.content.ContentResolver;

import java.util.List;

import net.zalvavik.appcommons.types.Group;
import net.zalvavik.model.CityBean;
import net.zalvavik.model.MapBean;

public interface IDataCity {
	public CityBean getCityById(ContentResolver cr, String cityId);

	public List<CityBean> getCityList(ContentResolver cr, boolean ishot,
			String provinceId, int order);

	public List<CityBean> getCityListByKey(ContentResolver cr, String cityname);
	
	public void updateCityByID(ContentResolver cr,String belongcityId,String versionname);

	public int updateTempData(ContentResolver cr, Group<MapBean> list,
			String version);

	public void initDataDB(ContentResolver cr);
}
