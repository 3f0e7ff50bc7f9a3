/*
 * Holds one record's data as a serializable bean: an id, title, prices, contact and user details,
 * image data and three string maps. Most members are plain accessors, but a few setters derive
 * other fields: setImgurl fills firstImage and imgNum, and setPhone decrypts its input. The
 * ...ToDB and ...FromDB pairs flatten the maps and the image array into '#' and '|' delimited
 * strings and rebuild them. A group of public static fields sits beside the instance state and is
 * shared by every instance. equals compares beans by infoId, and copy overwrites most fields from
 * another bean.
 */
package net.zalvavik.android.lib.util.commons;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.zalvavik.dumpcatcher.logging.Log;

public class InfoBean implements BaseType, Serializable{

	/**
	 * Kept fixed so that serialized instances stay readable after compatible changes to the class;
	 * changing it makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 5178514802175769741L;
	
	/*id*/ 
	private String infoId;
	/*标题*/ 
	private String title;
	private String imgurl;
	private String firstImage;
	
	private boolean isRead;
	
	private String date;
	
	private String listPrice;
	
	private String infoCode;
	
	private String infoText;
	
	/**
	 * Set directly or derived by setImgurl from the last '#' segment of imgurl.
	 */
	private int imgNum;
	
	
	/**
	 * There is no setter for this value; only setImgurl sets it, to the first '#' segment of
	 * imgurl, and copy does not carry it over.
	 */
	public String getFirstImage() {
		return firstImage;
	}

	public String getListPrice() {
		return listPrice;
	}

	public void setListPrice(String listPrice) {
		this.listPrice = listPrice;
	}

	private String cateId;
	
	private boolean isShowCredit;
	
	private String userId;
	
	private String userName;
	
	private String userNickName;
	
	private String isOnline;
	
	private String isbiz;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(String isOnline) {
		this.isOnline = isOnline;
	}

	public boolean isShowCredit() {
		return isShowCredit;
	}

	public void setShowCredit(boolean isShowCredit) {
		this.isShowCredit = isShowCredit;
	}

	private String mobilelocation;

	public String getMobilelocation() {
		return mobilelocation;
	}

	public void setMobilelocation(String mobilelocation) {
		this.mobilelocation = mobilelocation;
	}

	public String getIsbiz() {
		return isbiz;
	}

	public void setIsbiz(String isbiz) {
		this.isbiz = isbiz;
	}
	
	public String getCateId() {
		return cateId;
	}

	public void setCateId(String cateId) {
		this.cateId = cateId;
	}
	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	/**
	 * These static fields are shared by all instances and, being static, are not part of the
	 * serialized form.
	 */
	public static String mCategoryName; // 进入分类列表的类型名
	public static String mCategoryDirName; // 分类名目录名
	
	
	
	public static String mInfoid;
	public static String mInfoTitle;
	public static int ENTER_TYPE;

	
	/*网址*/ 
	private String webUrl;
	
	public static String mShowArea;
	public static String mShowContent;
	public static String mCity;  //城市名
	private String locationflag;
	private String price;
	
	private String cateName;
	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	private String description;
	private String phone;
	private String contact;
	
	private String coordinate;
	
	private String path;
	
	private String priceDes;
	private String pricelabelname;
	private String distance;
	/**
	 * Setters accept any Map, but the FromDB setters always install a LinkedHashMap, so iteration
	 * keeps the stored order.
	 */
	private Map<String,String> dataMap;
	private Map<String,String> locationdataMap;
	private Map<String,String> companyMap;
	private String clickcount;
	private String[] imageArray;
	
	private String imnumber;
	private String sortid;
	private String companyInfo;
	private String companyDesc;
	private String warning;
	
	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getInfoCode() {
		return infoCode;
	}

	public void setInfoCode(String infoCode) {
		this.infoCode = infoCode;
	}

	public String getInfoText() {
		return infoText;
	}

	public void setInfoText(String infoText) {
		this.infoText = infoText;
	}

	public int getImgNum() {
		return imgNum;
	}

	public void setImgNum(int imgNum) {
		this.imgNum = imgNum;
	}
	
	public String getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}

	public Map<String,String> getLocationdataMap() {
		return locationdataMap;
	}
	
	/**
	 * 将locationdataMap转换成String
	 * 
	 * @return
	 */
	public String getLocationdataMapToDB() {
		// Writes each entry as key#value followed by '|', then drops the final '|', so {a=1, b=2}
		// gives "a#1|b#2". A null or empty map yields an empty string, which
		// setLocationdataMapFromDB turns back into null.
		StringBuffer sb=new StringBuffer();
		if(locationdataMap!=null){
			for(Map.Entry<String,String> entry:locationdataMap.entrySet()){
				sb.append(entry.getKey()).append("#").append(entry.getValue()).append("|");
			}
			if(sb.length()>0){
				sb.deleteCharAt(sb.length()-1);
			}
		}
		return sb.toString();
	}
	
	
	public void setLocationdataMap(Map<String,String> locationdataMap) {
		this.locationdataMap = locationdataMap;
	}	
	
	public void setLocationdataMapFromDB(String datas){
		if(!TextUtils.isEmpty(datas)){
			// '|' is a regex metacharacter and must be escaped for split.
			String[] s=datas.split("\\|");
			LinkedHashMap<String,String> map=new LinkedHashMap<String,String>();
			for(String temp:s){
				// Only the first two '#' parts are used. Segments with fewer than two parts, such
				// as "k" or "k#", or with an empty key are skipped, so "a#1|#2|b" gives {a=1}.
				String[] kv=temp.split("#");
				if(kv.length>1&&!TextUtils.isEmpty(kv[0])){
					map.put(kv[0],kv[1]);
				}
			}
			locationdataMap = map;
		}else{
			// Null or empty input sets the map to null rather than to an empty map.
			locationdataMap=null;
		}
	}
	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public Map<String,String> getDataMap() {
		return dataMap;
	}
	
	/**
	 * 将dataMap转换成String
	 * 
	 * @return
	 */
	public String getDataMapToDB() {
		// Uses the same key#value, '|'-joined format as getLocationdataMapToDB.
		StringBuffer sb=new StringBuffer();
		if(dataMap!=null){
			for(Map.Entry<String,String> entry:dataMap.entrySet()){
				sb.append(entry.getKey()).append("#").append(entry.getValue()).append("|");
			}
			if(sb.length()>0){
				sb.deleteCharAt(sb.length()-1);
			}
		}
		return sb.toString();
	}
	
	public void setDataMap(Map<String,String> dataMap) {
		this.dataMap = dataMap;
	}	
	
	public void setDataMapFromDB(String datas){
		// Follows the same parsing rules as setLocationdataMapFromDB; null or empty input clears
		// the map to null.
		if(!TextUtils.isEmpty(datas)){
			String[] s=datas.split("\\|");
			LinkedHashMap<String,String> map=new LinkedHashMap<String,String>();
			for(String temp:s){
				String[] kv=temp.split("#");
				if(kv.length>1&&!TextUtils.isEmpty(kv[0])){
					map.put(kv[0],kv[1]);
				}
			}
			dataMap = map;
		}else{
			dataMap=null;
		}
	}

	public String getPricelabelname() {
		return pricelabelname;
	}

	public void setPricelabelname(String pricelabelname) {
		this.pricelabelname = pricelabelname;
	}

	public String getPriceDes() {
		return priceDes;
	}

	public void setPriceDes(String priceDes) {
		this.priceDes = priceDes;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		// Treats the value as encrypted and routes it through the decrypting overload.
		setPhone(phone,false);
	}
	
	/*
	 * 设置电话号码，如果需要解密，传false，反之传true
	 */
	public void setPhone(String phone, boolean hasDecode) {
		// True stores the value unchanged. False decrypts a non-empty value with
		// EDcryptUtil.DESDecrypt. An empty value, or a decryption that throws, leaves the previous
		// phone in place, and the failure is only logged.
		if(hasDecode){
			this.phone=phone;
		}else{
			if(!StringUtils.isEmpty(phone)){
				EDcryptUtil encodeDecoder;
				try {
					encodeDecoder = new EDcryptUtil();
					this.phone = encodeDecoder.DESDecrypt("DES_KEY_PLACEHOLDER",
							phone);
				} catch (Exception e) {
					Log.e("58", "", e);
				}
			}
		}
	}

	public String getClickcount() {
		return clickcount;
	}

	public void setClickcount(String clickcount) {
		this.clickcount = clickcount;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	
	public String[] getImageArray() {
		return imageArray;
	}
	
	/**
	 * 将imageArray转换成String
	 * 
	 * @return
	 */
	public String getImageArrayToDB() {
		// Joins the elements with '#', so {"a.jpg","b.jpg"} gives "a.jpg#b.jpg". A null array
		// gives an empty string, which setImageArrayFromDB reads back as null.
		StringBuffer sb=new StringBuffer();
		if(imageArray!=null){
			for(String image:imageArray){
				sb.append(image).append("#");
			}
			if(sb.length()>0){
				sb.deleteCharAt(sb.length()-1);
			}
		}
		return sb.toString();
	}
	

	public void setImageArray(String[] imageArray) {
		this.imageArray = imageArray;
	}
	
	public void setImageArrayFromDB(String datas){
		if(TextUtils.isEmpty(datas)){
			imageArray=null;
		}else{
			// Splitting on '#' restores the elements and drops trailing empty ones, as
			// String.split does.
			imageArray = datas.split("#");
		}
	}

	public String getId() {
		return infoId;
	}

	public void setId(String infoId) {
		this.infoId = infoId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
		// The raw value is always stored, but firstImage and imgNum change only when it is
		// non-empty and not "none". The count is read from the last segment, so "a.jpg#b.jpg#2"
		// gives firstImage "a.jpg" and imgNum 2.
		if (!StringUtils.isEmpty(imgurl)&&!"none".equals(imgurl)) {
			String[] strs = imgurl.split("#");
			// A value made only of '#' characters splits to an empty array, and this guard skips
			// it.
			if (strs.length > 0) {
				firstImage=strs[0];
				imgNum=Integer.valueOf(strs[strs.length-1]);
			}
		}
	}

	public String getLocationflag() {
		return locationflag;
	}

	public void setLocationflag(String locationflag) {
		this.locationflag = locationflag;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	public String getCompanyInfo() {
		return companyInfo;
	}

	public void setCompanyInfo(String companyInfo) {
		this.companyInfo = companyInfo;
	}
	
	public String getCompanyDesc() {
		return companyDesc;
	}

	public void setCompanyDesc(String companyDesc) {
		this.companyDesc = companyDesc;
	}
	
	/**
	 * @return companyMap
	 */
	public Map<String, String> getCompanyMap() {
		return companyMap;
	}
	
	/**
	 * 将companyMap转换成String
	 * 
	 * @return
	 */
	public String getCompanyMapToDB(){
		StringBuffer sb=new StringBuffer();
		if(companyMap!=null){
			for(Map.Entry<String,String> entry:companyMap.entrySet()){
				sb.append(entry.getKey()).append("#").append(entry.getValue()).append("|");
			}
			if(sb.length()>0){
				sb.deleteCharAt(sb.length()-1);
			}
		}
		return sb.toString();
	}
	
	/**
	 * @param companyMap Map<String,String>
	 */
	public void setCompanyMap(Map<String, String> companyMap) {
		this.companyMap = companyMap;
	}

	/**
	 * @param datas String，每条键值对以竖线分开；键名与键值之间以#进行分隔
	 */
	public void setCompanyMapFromDB(String datas){
		if(!TextUtils.isEmpty(datas)){
			String[] s=datas.split("\\|");
			LinkedHashMap<String,String> map=new LinkedHashMap<String,String>();
			for(String temp:s){
				String[] kv=temp.split("#");
				if(kv.length>1&&!TextUtils.isEmpty(kv[0])){
					map.put(kv[0],kv[1]);
				}
			}
			companyMap = map;
		}else{
			companyMap=null;
		}
	}

	public String getWarning() {
		return warning;
	}

	public void setWarning(String warning) {
		this.warning = warning;
	}

	public String getImnumber() {
		return imnumber;
	}

	public void setImnumber(String imnumber) {
		this.imnumber = imnumber;
	}

	public String getSortId() {
		// A null or empty sortid reads as "0". copy goes through this getter, so a copied bean
		// holds "0" rather than null.
		if(null==sortid||sortid.length()==0){
			return "0";
		}
		return sortid;
	}

	public void setSortId(String sortid) {
		this.sortid = sortid;
	}

	@Override
	public boolean equals(Object otherObject) {
		// Two beans are equal when they are the same object or are both InfoBeans with equal
		// infoId; no other field takes part.
		return this == otherObject
				|| (otherObject != null && otherObject instanceof InfoBean && this.infoId
						.equals(((InfoBean) otherObject).infoId));
	}
	
	/**
	 * Overwrites fields from bean through its getters. infoId, isRead, imgNum, firstImage,
	 * infoCode, infoText, the user and online fields, isShowCredit, mobilelocation and isbiz are
	 * not copied. Maps and imageArray are assigned by reference, so both beans then share them.
	 */
	public void copy(InfoBean bean){
		this.title=bean.getTitle();
		// imgurl is assigned directly rather than through setImgurl, so firstImage and imgNum are
		// not recomputed.
		this.imgurl=bean.getImgurl();
		this.locationflag=bean.getLocationflag();
		this.price=bean.getPrice();
		this.description=bean.getDescription();
		this.date=bean.getDate();
		// The phone value is taken as already decrypted and bypasses setPhone.
		this.phone=bean.getPhone();
		this.contact=bean.getContact();
		
		this.coordinate=bean.getCoordinate();
		
		this.path=bean.getPath();
		
		this.priceDes=bean.getPriceDes();
		this.pricelabelname=bean.getPricelabelname();
		this.distance=bean.getDistance();
		this.dataMap=bean.getDataMap();
		this.locationdataMap=bean.getLocationdataMap();
		
		this.companyMap=bean.getCompanyMap();
		
		this.clickcount=bean.getClickcount();
		this.imageArray=bean.getImageArray();
		
		this.imnumber=bean.getImnumber();
		this.sortid=bean.getSortId();
		
		this.companyInfo=bean.getCompanyInfo();
		this.companyDesc=bean.getCompanyDesc();
		
		this.warning=bean.getWarning();
		//跳转h5的字段
		this.webUrl=bean.getWebUrl();
		
		this.cateName=bean.getCateName();
		this.cateId=bean.getCateId();
		this.listPrice=bean.getListPrice();
		
	}

	@Override
	public String toString() {
		// Prints only some of the fields. The user fields, companyMap, the cate fields and webUrl
		// are left out, and phone appears as stored.
		return "InfoBean [id=" + infoId
				+ ", title=" + title + ", imgurl=" + imgurl
				+ ", locationflag=" + locationflag + ", price="
				+ price + ", description=" + description + ", date="
				+ date + ", phone=" + phone + ", contact=" + contact
				+ ", coordinate=" + coordinate + ", path=" + path
				+ ", priceDes=" + priceDes + ", pricelabelname="
				+ pricelabelname
				+ ", distance=" + distance + ", dataMap=" + dataMap
				+ ", locationdataMap=" + locationdataMap
				+ ", clickcount=" + clickcount + ", imageArray="
				+ Arrays.toString(imageArray) + "]";
	}
	
}
