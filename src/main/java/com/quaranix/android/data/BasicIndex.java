/*
 * Builds requests for one HTTP service and turns its JSON replies into lists of ListItemModel or
 * HorizontalSlideModel. Each public method fills a JSONObject whose BUSINESSNO key names the
 * server operation, adds its own arguments and often the user ID and login type held in Basic, and
 * passes it to getWebService or getWebServiceInfo. getWebService posts the JSON text, unwraps the
 * reply's state and data fields, records errors in Basic.errorMsg and throws JSONException when a
 * request fails. getWebServiceInfo returns the raw reply body, or an empty string on failure. List
 * methods parse the unwrapped data as a JSON array and copy chosen fields of each element into a
 * new model.
 */
package com.quaranix.android.data;

import android.util.Log;

import com.quaranix.android.model.HorizontalSlideModel;
import com.quaranix.android.model.ListItemModel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class declares no fields; the only state shared between calls is
 * the Basic fields that the methods read and that getWebService writes.
 */
public class BasicIndex {
	/**
	 * Sends operation ADD_course_pj with id as DESIRE_ID, the seven other arguments under their
	 * own names and the current Basic.UserID as CODE. The result is the unwrapped data from
	 * getWebService, or the whole reply when it has no data; a reply whose state is not yes gives
	 * an empty string and sets Basic.errorMsg.
	 */
	public static String ADD_course_pj(String id,String ZZAP,String JXGL,
		   String JXHJ,String SKSJ,String SKNR,String SZLL,String PL) throws JSONException{
	   JSONObject paremes = new JSONObject();
	   paremes.put("BUSINESSNO", "ADD_course_pj");
	   paremes.put("DESIRE_ID",id);
	   paremes.put("CODE", Basic.UserID);
	   paremes.put("ZZAP", ZZAP);
	   paremes.put("JXGL", JXGL);
	   paremes.put("JXHJ", JXHJ);
	   paremes.put("SKSJ", SKSJ);
	   paremes.put("SKNR", SKNR);
	   paremes.put("SZLL", SZLL);
	   paremes.put("PL", PL);
	   String json=BasicIndex.getWebService(paremes);
	   return json;
	}
	
	/**
	 * Paging happens on the server: pageIndex and pageSize are sent as given. Each array element
	 * supplies DESIRE_ID, COURSE_NAME and COURSE_PICPATH as id, title and image URL. A key missing
	 * from any element makes getString throw, so one bad element aborts the whole page rather than
	 * being skipped.
	 */
	public static ArrayList<ListItemModel> Getcourse_pj(int pageIndex,int pageSize) throws JSONException{
	   ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	   JSONObject paremes = new JSONObject();
	   paremes.put("BUSINESSNO", "Getcourse_pj");
	   paremes.put("pageIndex", pageIndex);
	   paremes.put("pageSize", pageSize);
	   paremes.put("CODE", Basic.UserID);
	   String json = BasicIndex.getWebService(paremes);
	   // When getWebService returns its unchanged empty literal (reply state other than yes), both
	   // literals are the same interned object, this test is false and the else branch returns the
	   // list with no elements.
	   if (json != "") {
	    // The unwrapped data must be JSON array text; an object or any other text makes this
	    // constructor throw JSONException, which reaches the caller.
	    JSONArray jsonArray = new JSONArray(json);
	    for (int i = 0; i < jsonArray.length(); i++) {
	     JSONObject item = jsonArray.getJSONObject(i);
	     ListItemModel model = new ListItemModel();
	     model.setId(item.getString("DESIRE_ID"));
	     model.setTitle(item.getString("COURSE_NAME"));
	     model.setImageUrl(item.getString("COURSE_PICPATH"));
	     list.add(model);
	    }
	    return list;
	   } else {
	    return list;
	   }
	}
	/**
	 * Only the DESIRE_ID is sent, with no user code, and the unwrapped reply is returned as in
	 * ADD_course_pj.
	 */
	public static String DELETE_desire (String id) throws JSONException {
	  	JSONObject paremes = new JSONObject();
		paremes.put("BUSINESSNO", "DELETE_desire");
		paremes.put("DESIRE_ID",id);
		String json = BasicIndex.getWebService(paremes);
		return json;
	}
	
	/**
	 * Same request shape and field mapping as Getcourse_pj, but under operation Get_desire, so
	 * both produce models with identical fields set.
	 */
	public static ArrayList<ListItemModel> Get_desire(int pageIndex,int pageSize) throws JSONException{
		   ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
		   JSONObject paremes = new JSONObject();
		   paremes.put("BUSINESSNO", "Get_desire");
		   paremes.put("pageIndex", pageIndex);
		   paremes.put("pageSize", pageSize);
		   paremes.put("CODE", Basic.UserID);
		   String json = BasicIndex.getWebService(paremes);
		   if (json != "") {
		    JSONArray jsonArray = new JSONArray(json);
		    for (int i = 0; i < jsonArray.length(); i++) {
		     JSONObject item = jsonArray.getJSONObject(i);
		     ListItemModel model = new ListItemModel();
		     model.setId(item.getString("DESIRE_ID"));
		     model.setTitle(item.getString("COURSE_NAME"));
		     model.setImageUrl(item.getString("COURSE_PICPATH"));
		     list.add(model);
		    }
		    return list;
		   } else {
		    return list;
		   }
		}
    /**
     * Identifies the user with LoginType and CODE from Basic, unlike DELETE_desire; the course id
     * goes out as COURSE_ID and YXCXRQ is passed through unchanged.
     */
    public static String ADD_Desire (String id,String YXCXRQ) throws JSONException {
	  	JSONObject paremes = new JSONObject();
		paremes.put("BUSINESSNO", "ADD_Desire");
		paremes.put("LoginType", Basic.LoginType);
		paremes.put("CODE", Basic.UserID);
		paremes.put("COURSE_ID", id);
		paremes.put("YXCXRQ", YXCXRQ);
		String json = BasicIndex.getWebService(paremes);
		return json;
	}
	   /**
	    * Requests course categories with the fixed TYPE "100" and no paging; each element gives
	    * title, description (noticedesp) and image URL, and no id is set on the model.
	    */
	   public static ArrayList<ListItemModel> GetCourseCategory() throws JSONException{
		   ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
		   JSONObject paremes = new JSONObject();
		   paremes.put("BUSINESSNO", "GetCourseCategory");
		   paremes.put("TYPE", "100");
		   String json=BasicIndex.getWebService(paremes);
		      // Logs the unwrapped data before parsing, so a parse failure on the next lines can
		      // be matched against the logged text.
		      Log.i("mlog", "json:" + json);
		   if(json!=""){
		   JSONArray jsonArray = new JSONArray(json);  
		   for(int i=0;i<jsonArray.length();i++){
		    JSONObject item = jsonArray.getJSONObject(i);
		    ListItemModel model = new ListItemModel();
		    model.setTitle(item.getString("COURSE_NAME"));
		    model.setNoticedesp(item.getString("BRIEF"));
		    model.setImageUrl(item.getString("PICPATH"));
		    list.add(model);
		   }
		   return list;
		   }else{
		    return list;
		   }  
		}	
	   /**
	    * Sends getIndexPic with TYPE "101" and keeps only each element's PICPATH as the slide URL,
	    * in the order the server returns them.
	    */
	   public static ArrayList<HorizontalSlideModel> getIndexBanner() throws JSONException{
		   ArrayList<HorizontalSlideModel> list = new ArrayList<HorizontalSlideModel>();
		   JSONObject paremes = new JSONObject();
		   paremes.put("BUSINESSNO", "getIndexPic");
		   paremes.put("TYPE", "101");
		   String json=BasicIndex.getWebService(paremes);
		      Log.i("mlog", "json:" + json);
		   if(json!=""){
		   JSONArray jsonArray = new JSONArray(json);  
		   for(int i=0;i<jsonArray.length();i++){
		    JSONObject item = jsonArray.getJSONObject(i);
		    HorizontalSlideModel model = new HorizontalSlideModel();
		    model.setUrl(item.getString("PICPATH"));
		    list.add(model);
		   }
		   return list;
		   }else{
		    return list;
		   }  
		}

	/**
	 * Sends getWorkCategory with TYPE "100"; the model's id slot holds OWNER_DEP, the same key
	 * that getWorkGuideByOwnerDep and getWorkGuide send their ownerdep argument under.
	 */
	public static ArrayList<ListItemModel> getWorkGuideList() throws JSONException{
	   ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	   JSONObject paremes = new JSONObject();
	   paremes.put("BUSINESSNO", "getWorkCategory");
	   paremes.put("TYPE", "100");
	   String json=BasicIndex.getWebService(paremes);
	      Log.i("mlog", "json:" + json);
	   if(json!=""){
	   JSONArray jsonArray = new JSONArray(json);  
	   for(int i=0;i<jsonArray.length();i++){
	    JSONObject item = jsonArray.getJSONObject(i);
	    ListItemModel model = new ListItemModel();
	    model.setId(item.getString("OWNER_DEP"));
	    model.setTitle(item.getString("WORKGUID_NAME"));
	    model.setNoticedesp(item.getString("BRIEF"));
	    model.setImageUrl(item.getString("PICPATH"));
	    list.add(model);
	   }
	   return list;
	   }else{
	    return list;
	   }
	   
	}
	    /**
	     * No user identity is attached, so the GetMessageList result depends only on paging and
	     * business_type; each row maps NOTICE_ID, NOTICE_TITLE, NOTICE_DESP and PUBLISH_TIME.
	     */
	    public static ArrayList<ListItemModel> getNoticeList(int pageIndex,int pageSize,String business_type) throws JSONException{
		       ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
		       JSONObject paremes = new JSONObject();
		       paremes.put("BUSINESSNO", "GetMessageList");
		       paremes.put("pageIndex", pageIndex);
		       paremes.put("pageSize", pageSize);
		       paremes.put("business_type", business_type);
		       String json = BasicIndex.getWebService(paremes);
		       if (json != "") {
		        JSONArray jsonArray = new JSONArray(json);
		        for (int i = 0; i < jsonArray.length(); i++) {
		         JSONObject item = jsonArray.getJSONObject(i);
		         ListItemModel model = new ListItemModel();
		         model.setId(item.getString("NOTICE_ID"));
		         model.setTitle(item.getString("NOTICE_TITLE"));
		         model.setNoticedesp(item.getString("NOTICE_DESP"));
		         model.setPublishertime(item.getString("PUBLISH_TIME"));
		         list.add(model);
		        }
		        return list;
		       } else {
		        return list;
		       }
	}
	    /**
	     * The integer OrderState goes out as ORDER_TYPE and CourseName as COURSE_NAME; with
	     * Android's JSONObject, put with a null value removes the key, so a null name or type
	     * leaves that filter out of the request.
	     */
	    public static ArrayList<ListItemModel> GetCourse(String COURSE_TYPE,int pageIndex,int pageSize,String CourseName,int OrderState) throws JSONException{
	       ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	       JSONObject paremes = new JSONObject();
	       paremes.put("BUSINESSNO", "GetCourse");
	       paremes.put("COURSE_TYPE", COURSE_TYPE);
	       paremes.put("pageIndex", pageIndex);
	       paremes.put("pageSize", pageSize);
	        paremes.put("ORDER_TYPE", OrderState);
	       paremes.put("COURSE_NAME", CourseName);
	       String json = BasicIndex.getWebService(paremes);
	       if (json != "") {
	        JSONArray jsonArray = new JSONArray(json);
	        for (int i = 0; i < jsonArray.length(); i++) {
	         JSONObject item = jsonArray.getJSONObject(i);
	         ListItemModel model = new ListItemModel();
	         model.setId(item.getString("COURSE_ID"));
	         model.setTitle(item.getString("COURSE_NAME"));
	         model.setImageUrl(item.getString("COURSE_PICPATH"));
	         model.setPublishertime(item.getString("PUBLISH_TIME"));
	         // KS is stored in remark and JYZT in the distance slot, so for course rows those
	         // model fields carry these values.
	         model.setRemark(item.getString("KS"));
	         model.setDistance(item.getString("JYZT"));
	         list.add(model);
	        }
	        return list;
	       } else {
	        return list;
	       }
	}	
	   /**
	    * GetWorkBy_OWNER_DEP filters by owner department, guide type id and name, plus paging and
	    * ORDER_TYPE; each row gives id, name, WORK_PICPATH as image and publish time.
	    */
	   public static ArrayList<ListItemModel> getWorkGuideByOwnerDep(String ownerdep,int pageIndex,int pageSize,String WorkGuideID,String WorkGuideName,int OrderState) throws JSONException{
		   ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
		   JSONObject paremes = new JSONObject();
		   paremes.put("BUSINESSNO", "GetWorkBy_OWNER_DEP");
		   paremes.put("OWNER_DEP", ownerdep);
		   paremes.put("pageIndex", pageIndex);
		   paremes.put("pageSize", pageSize);
		   paremes.put("WORKGUID_NAME", WorkGuideName);
		   paremes.put("WORKGUID_TYPE_ID", WorkGuideID);
		    paremes.put("ORDER_TYPE", OrderState);
		   String json = BasicIndex.getWebService(paremes);
		   if (json != "") {
		    JSONArray jsonArray = new JSONArray(json);
		    for (int i = 0; i < jsonArray.length(); i++) {
		     JSONObject item = jsonArray.getJSONObject(i);
		     ListItemModel model = new ListItemModel();
		     model.setId(item.getString("WORKGUID_ID"));
		     model.setTitle(item.getString("WORKGUID_NAME"));
		     model.setImageUrl(item.getString("WORK_PICPATH"));
		     model.setPublishertime(item.getString("PUBLISH_TIME"));
		     list.add(model);
		    }
		    return list;
		   } else {
		    return list;
		   }
	}
	/**
	 * Fetches the steps of one work guide; the step id goes to id and the guide's WORKGUID_ID to
	 * the secondary _id slot, so each row carries both keys. ISNAV is copied as text without being
	 * interpreted.
	 */
	public static ArrayList<ListItemModel> getWorkGuideTypeByID(String WorkGuideID) throws JSONException{
	   ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	   JSONObject paremes = new JSONObject();
	   paremes.put("BUSINESSNO", "GetWORKSTEP_By_WORKGUID_ID");
	   paremes.put("WORKGUID_ID", WorkGuideID);
	   String json = BasicIndex.getWebService(paremes);
	   if (json != "") {
	    JSONArray jsonArray = new JSONArray(json);
	    for (int i = 0; i < jsonArray.length(); i++) {
	     JSONObject item = jsonArray.getJSONObject(i);
	     ListItemModel model = new ListItemModel();
	     model.setId(item.getString("WORKSTEP_ID"));
	     model.set_id(item.getString("WORKGUID_ID"));	     
	     model.setTitle(item.getString("WORKSTEP_NAME"));
	     model.setImageUrl(item.getString("WORK_PICPATH"));
	     model.setIsnav(item.getString("ISNAV"));
	     list.add(model);
	    }
	    return list;
	   } else {
	    return list;
	   }
	}
	/**
	 * Sends the given position as LONGITUDE and LATITUDE doubles along with paging; each row's
	 * DISTANCE is kept as text, while its coordinates are read with getDouble, which also accepts
	 * numeric strings and throws on anything else.
	 */
	public static ArrayList<ListItemModel> getOprorgByID(String WorkGuideID,int pageIndex,int pageSize,double longiture,double latiture) throws JSONException{
	   ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	   JSONObject paremes = new JSONObject();
	   paremes.put("BUSINESSNO", "GetOPRORG_By_WORKGUID_ID");
	   paremes.put("WORKGUID_ID", WorkGuideID);
	   paremes.put("pageIndex", pageIndex);
	   paremes.put("pageSize", pageSize);
	   paremes.put("LONGITUDE",longiture);
	   paremes.put("LATITUDE", latiture);
	   String json = BasicIndex.getWebService(paremes);
	   if (json != "") {
	    JSONArray jsonArray = new JSONArray(json);
	    for (int i = 0; i < jsonArray.length(); i++) {
	     JSONObject item = jsonArray.getJSONObject(i);
	     ListItemModel model = new ListItemModel();
	     model.setId(item.getString("OPRORG_ID"));
	     model.setTitle(item.getString("OPRORG_NAME"));
	     model.setAddress(item.getString("OPRORG_ADDR"));
	     model.setType(item.getString("OPRORG_TYPE"));
	     model.setPhone(item.getString("TEL"));
	     model.setLeader(item.getString("LEADER"));
	     model.setLongiture(item.getDouble("LONGITUDE"));
	     model.setLatiture(item.getDouble("LATITUDE"));
	     model.setDistance(item.getString("DISTANCE"));
	     list.add(model);
	    }
	    return list;
	   } else {
	    return list;
	   }
	}
	/**
	 * GET_Towns sends only the position and keeps each row's OPRORG_ID and OPRORG_NAME, the same
	 * key that getWorkOrganizationList sends its filter under.
	 */
	public static ArrayList<ListItemModel> getWorkOrganization(double longiture,double latiture) throws JSONException{
	   ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	   JSONObject paremes = new JSONObject();
	   paremes.put("BUSINESSNO", "GET_Towns");
	   paremes.put("LONGITUDE", longiture);
	   paremes.put("LATITUDE", latiture);
	   String json = BasicIndex.getWebService(paremes);
	   if (json != "") {
	    JSONArray jsonArray = new JSONArray(json);
	    for (int i = 0; i < jsonArray.length(); i++) {
	     JSONObject item = jsonArray.getJSONObject(i);
	     ListItemModel model = new ListItemModel();
	     model.setId(item.getString("OPRORG_ID"));
	     model.setTitle(item.getString("OPRORG_NAME"));
	     list.add(model);
	    }
	    return list;
	   } else {
	    return list;
	   }
	}
	/**
	 * Lists organizations under one OPRORG_ID with paging, position and order code; compared with
	 * getOprorgByID it also keeps OPRORG_PARENT_ID and DATADETAIL (as remark) and drops TEL and
	 * LEADER.
	 */
	public static ArrayList<ListItemModel> getWorkOrganizationList(String OPRORG_ID,int pageIndex,int pageSize,double longiture,double latiture,int ORDER_TYPE) throws JSONException{
	   ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	   JSONObject paremes = new JSONObject();
	   paremes.put("BUSINESSNO", "GetOPRORG_By_TOWNS_ID");
	   paremes.put("OPRORG_ID", OPRORG_ID);
	   paremes.put("pageIndex", pageIndex);
	   paremes.put("pageSize", pageSize);
	   paremes.put("LONGITUDE",longiture);
	   paremes.put("LATITUDE", latiture);
	   paremes.put("ORDER_TYPE", ORDER_TYPE);
	   String json = BasicIndex.getWebService(paremes);
	   if (json != "") {
	    JSONArray jsonArray = new JSONArray(json);
	    for (int i = 0; i < jsonArray.length(); i++) {
	     JSONObject item = jsonArray.getJSONObject(i);
	     ListItemModel model = new ListItemModel();
	     model.setId(item.getString("OPRORG_ID"));
	     model.setTitle(item.getString("OPRORG_NAME"));
	     model.setAddress(item.getString("OPRORG_ADDR"));
	     model.setType(item.getString("OPRORG_TYPE"));
	     model.setParentId(item.getString("OPRORG_PARENT_ID"));
	     model.setLongiture(item.getDouble("LONGITUDE"));
	     model.setLatiture(item.getDouble("LATITUDE"));
	     model.setDistance(item.getString("DISTANCE"));
	     model.setRemark(item.getString("DATADETAIL"));
	     list.add(model);
	    }
	    return list;
	   } else {
	    return list;
	   }
	}
	/**
	 * Same reply mapping as getWorkOrganizationList, but the request has no OPRORG_ID, only
	 * paging, position and ORDER_TYPE under GetOPRORG_By_DISTANCE.
	 */
	public static ArrayList<ListItemModel> getWorkOrganizationByDistance(int pageIndex,int pageSize,double longiture,double latiture,int ORDER_TYPE) throws JSONException{
	   ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	   JSONObject paremes = new JSONObject();
	   paremes.put("BUSINESSNO", "GetOPRORG_By_DISTANCE");
	   paremes.put("pageIndex", pageIndex);
	   paremes.put("pageSize", pageSize);
	   paremes.put("LONGITUDE",longiture);
	   paremes.put("LATITUDE", latiture);
	   paremes.put("ORDER_TYPE", ORDER_TYPE);
	   String json = BasicIndex.getWebService(paremes);
	   if (json != "") {
	    JSONArray jsonArray = new JSONArray(json);
	    for (int i = 0; i < jsonArray.length(); i++) {
	     JSONObject item = jsonArray.getJSONObject(i);
	     ListItemModel model = new ListItemModel();
	     model.setId(item.getString("OPRORG_ID"));
	     model.setTitle(item.getString("OPRORG_NAME"));
	     model.setAddress(item.getString("OPRORG_ADDR"));
	     model.setType(item.getString("OPRORG_TYPE"));
	     model.setParentId(item.getString("OPRORG_PARENT_ID"));
	     model.setLongiture(item.getDouble("LONGITUDE"));
	     model.setLatiture(item.getDouble("LATITUDE"));
	     model.setDistance(item.getString("DISTANCE"));
	     model.setRemark(item.getString("DATADETAIL"));
	     list.add(model);
	    }
	    return list;
	   } else {
	    return list;
	   }
	}
	/**
	 * GetWORKGUID_TYPE returns the guide types of one owner department as id and name pairs.
	 */
	public static ArrayList<ListItemModel> getWorkGuide(String ownerdep) throws JSONException{
	   ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	   JSONObject paremes = new JSONObject();
	   paremes.put("BUSINESSNO", "GetWORKGUID_TYPE");
	   paremes.put("OWNER_DEP",ownerdep);
	   String json=BasicIndex.getWebService(paremes);
	   if(json!=""){
	   JSONArray jsonArray = new JSONArray(json);  
	   for(int i=0;i<jsonArray.length();i++){
	    JSONObject item = jsonArray.getJSONObject(i);
	    ListItemModel model = new ListItemModel();
	    model.setId(item.getString("WORKGUID_TYPE_ID"));
	    model.setTitle(item.getString("WORKGUID_TYPE_NAME"));
	    list.add(model);
	   }
	   return list;
	   }else{
	   return list;
	   }
	}
	    /**
	     * Same id and name mapping as getWorkGuide, but the GetBusiness_Type request carries no
	     * filter at all.
	     */
	    public static ArrayList<ListItemModel> GetBusinessType() throws JSONException{
		   ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
		   JSONObject paremes = new JSONObject();
		   paremes.put("BUSINESSNO", "GetBusiness_Type");
		   String json=BasicIndex.getWebService(paremes);
		   if(json!=""){
		   JSONArray jsonArray = new JSONArray(json);  
		   for(int i=0;i<jsonArray.length();i++){
		    JSONObject item = jsonArray.getJSONObject(i);
		    ListItemModel model = new ListItemModel();
		    model.setId(item.getString("WORKGUID_TYPE_ID"));
		    model.setTitle(item.getString("WORKGUID_TYPE_NAME"));
		    list.add(model);
		   }
		   return list;
		   }else{
		   return list;
		   }
		}
	    
	    /**
	     * GetTrain_Type rows use the keys train_Type_ID and train_Type_Name; getString matches
	     * keys exactly, so a change of case on either side makes every row throw.
	     */
	    public static ArrayList<ListItemModel> GetTrainType() throws JSONException{
	 	   ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	 	   JSONObject paremes = new JSONObject();
	 	   paremes.put("BUSINESSNO", "GetTrain_Type");
	 	   String json=BasicIndex.getWebService(paremes);
	 	   if(json!=""){
	 	   JSONArray jsonArray = new JSONArray(json);  
	 	   for(int i=0;i<jsonArray.length();i++){
	 	    JSONObject item = jsonArray.getJSONObject(i);
	 	    ListItemModel model = new ListItemModel();
	 	    model.setId(item.getString("train_Type_ID"));
	 	    model.setTitle(item.getString("train_Type_Name"));
	 	    list.add(model);
	 	   }
	 	   return list;
	 	   }else{
	 	   return list;
	 	   }
	    	
	    }
	    /**
	     * Types come back as TYPE_ID and TYPE_NAME pairs; TYPE_ID is the same key getHospital
	     * sends its typeid argument under.
	     */
	    public static ArrayList<ListItemModel> getHospitalType() throws JSONException{
	 	   ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	 	   JSONObject paremes = new JSONObject();
	 	   paremes.put("BUSINESSNO", "Get_HOSPITAL_TYPE");
	 	   String json=BasicIndex.getWebService(paremes);
	 	   if(json!=""){
	 	   JSONArray jsonArray = new JSONArray(json);  
	 	   for(int i=0;i<jsonArray.length();i++){
	 	    JSONObject item = jsonArray.getJSONObject(i);
	 	    ListItemModel model = new ListItemModel();
	 	    model.setId(item.getString("TYPE_ID"));
	 	    model.setTitle(item.getString("TYPE_NAME"));
	 	    list.add(model);
	 	   }
	 	   return list;
	 	   }else{
	 	   return list;
	 	   }
	    }
	    /**
	     * One Get_HOSPITAL request combines a type filter, a name filter, paging, position and an
	     * order code; each row keeps contact, type, coordinates, publisher, publish time and the
	     * DISTANCE text.
	     */
	    public static ArrayList<ListItemModel> getHospital(String typeid,String name,int pageIndex,int pageSize,double longiture,double latiture,int OrderState) throws JSONException{
	 	   ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	 	   JSONObject paremes = new JSONObject();
	 	   paremes.put("BUSINESSNO", "Get_HOSPITAL");
	 	   paremes.put("TYPE_ID", typeid);
	 	   paremes.put("HOSPITAL_NAME", name);
	 	   paremes.put("pageIndex", pageIndex);
	 	   paremes.put("pageSize", pageSize);
	 	   paremes.put("LONGITUDE",longiture);
	       paremes.put("LATITUDE", latiture);
	       paremes.put("ORDER_TYPE", OrderState);
	 	   String json=BasicIndex.getWebService(paremes);
	 	   if(json!=""){
	 	   JSONArray jsonArray = new JSONArray(json);  
	 	   for(int i=0;i<jsonArray.length();i++){
	 	    JSONObject item = jsonArray.getJSONObject(i);
	 	    ListItemModel model = new ListItemModel();
	 	    model.setId(item.getString("HOSPITAL_ID"));
	 	    model.setTitle(item.getString("HOSPITAL_NAME"));
	 	    model.setAddress(item.getString("HOSPITAL_ADDRS"));
	 	    model.setPhone(item.getString("HOSPITAL_TEL"));
	 	    model.setType(item.getString("HOSPITAL_TYPE"));
	 	    model.setLongiture(item.getDouble("LONGITUDE"));
	 	    model.setLatiture(item.getDouble("LATITUDE"));
	 	   model.setPublisher(item.getString("PUBLISHER"));
	     model.setPublishertime(item.getString("PUBLISH_TIME"));
	     model.setDistance(item.getString("DISTANCE"));
	 	    list.add(model);
	 	   }
	 	   return list;
	 	   }else{
	 	   return list;
	 	   }
	    }
		/**
		 * GetBusinessList takes paging, a name filter and an order code; the row mapping matches
		 * getWorkGuideByOwnerDep.
		 */
		public static ArrayList<ListItemModel> getWorkNavigatorList(int pageIndex,int pageSize,String WorkGuideName,int OrderState) throws JSONException{
		   ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
		   JSONObject paremes = new JSONObject();
		   paremes.put("BUSINESSNO", "GetBusinessList");
		   paremes.put("pageIndex", pageIndex);
		   paremes.put("pageSize", pageSize);
		   paremes.put("WORKGUID_NAME", WorkGuideName);
		    paremes.put("ORDER_TYPE", OrderState);
		   String json = BasicIndex.getWebService(paremes);
		   if (json != "") {
		    JSONArray jsonArray = new JSONArray(json);
		    for (int i = 0; i < jsonArray.length(); i++) {
		     JSONObject item = jsonArray.getJSONObject(i);
		     ListItemModel model = new ListItemModel();	     
		     model.setId(item.getString("WORKGUID_ID"));
		     model.setTitle(item.getString("WORKGUID_NAME"));
		     model.setImageUrl(item.getString("WORK_PICPATH"));
		     model.setPublishertime(item.getString("PUBLISH_TIME"));
		     list.add(model);
		    }
		    return list;
		   } else {
		    return list;
		   }
		}
		/**
		 * GetBusiness_work keeps only WORKNAME as the title and sets no id on the model.
		 */
		public static ArrayList<ListItemModel> getBusinessWork(String OPRORG_LIST_ID,String OWNER_DEP,int pageIndex,int pageSize) throws JSONException{
			   ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
			   JSONObject paremes = new JSONObject();
			   paremes.put("BUSINESSNO", "GetBusiness_work");
			   paremes.put("pageIndex", pageIndex);
			   paremes.put("pageSize", pageSize);
			   paremes.put("OPRORG_LIST_ID", OPRORG_LIST_ID);
			   paremes.put("OWNER_DEP", OWNER_DEP);
			   String json = BasicIndex.getWebService(paremes);
			   if (json != "") {
			    JSONArray jsonArray = new JSONArray(json);
			    for (int i = 0; i < jsonArray.length(); i++) {
			     JSONObject item = jsonArray.getJSONObject(i);
			     ListItemModel model = new ListItemModel();	     
			     model.setTitle(item.getString("WORKNAME"));
			     list.add(model);
			    }
			    return list;
			   } else {
			    return list;
			   }
		}
		/**
		 * Makes no request: it parses a reply string the caller already holds, which must be JSON
		 * array text or the constructor throws. OWNER_DEP is stored in the type slot and
		 * OPRORG_LIST_ID becomes the id.
		 */
		public static ArrayList<ListItemModel> getWorkInfo(String result) throws JSONException{
		   ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
		   if (result != "") {
		    JSONArray jsonArray = new JSONArray(result);
		    for (int i = 0; i < jsonArray.length(); i++) {
		     JSONObject item = jsonArray.getJSONObject(i);
		     ListItemModel model = new ListItemModel();	  
		     model.setId(item.getString("OPRORG_LIST_ID"));
		     model.setPhone(item.getString("TEL"));
		     model.setLeader(item.getString("LEADER"));
		     model.setType(item.getString("OWNER_DEP"));
		     // Logs each row's OPRORG_LIST_ID as it is parsed.
		     Log.i("mlog", "result:" + item.getString("OPRORG_LIST_ID"));
		     list.add(model);
		    }
		    return list;
		   } else {
		    return list;
		   }
		}
		
		/**
		 * GetWIN is paged but not filtered; FINISH_NUNMS and WAIT_NUNMS go to totalok and
		 * totalwait as text, and DATE_NOW to the publish time.
		 */
		public static ArrayList<ListItemModel> getHallTeam(int pageIndex,int pageSize) throws JSONException{
			   ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
			   JSONObject paremes = new JSONObject();
			   paremes.put("BUSINESSNO", "GetWIN");
			   paremes.put("pageIndex", pageIndex);
			   paremes.put("pageSize", pageSize);
			   String json = BasicIndex.getWebService(paremes);
			   if (json != "") {
			    JSONArray jsonArray = new JSONArray(json);
			    for (int i = 0; i < jsonArray.length(); i++) {
			     JSONObject item = jsonArray.getJSONObject(i);
			     ListItemModel model = new ListItemModel();
			     model.setTitle(item.getString("WIN_NO"));
			     model.setTotalok(item.getString("FINISH_NUNMS"));
			     model.setTotalwait(item.getString("WAIT_NUNMS"));
			     model.setPublishertime(item.getString("DATE_NOW"));
			     list.add(model);
			    }
			    return list;
			   } else {
			    return list;
			   }
			}
		/**
		 * Goes through getWebServiceInfo, so the caller gets the raw reply body with its state
		 * wrapper intact and must inspect it; a failure returns an empty string instead of
		 * throwing and leaves Basic.errorMsg untouched.
		 */
		public static String CheckLogin (String userName, String userPwd,String loginType) throws JSONException{
		  	JSONObject paremes = new JSONObject();
			paremes.put("BUSINESSNO", "checkLogin");
			paremes.put("UserName", userName);
			paremes.put("PASSWORD", userPwd);
			paremes.put("LoginType", loginType);
			String json = BasicIndex.getWebServiceInfo(paremes);
			return json;
		}
		
	    /**
	     * Sends LoginType and the user id under the lowercase key code, plus AAC999, AAC147, the
	     * range AAE001 to AAE001END and paging. Each row maps AAZ223 to id, AAC003 to title,
	     * AAC147 to card number, AAC999 to _id, AAE001 to publish time and AAE021 to price.
	     */
	    public static ArrayList<ListItemModel> getPaymentList(String AAC999,String AAC147,String AAE001,String AAE001END,int pageIndex,int pageSize) throws JSONException{
		       ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
		       JSONObject paremes = new JSONObject();
		       paremes.put("BUSINESSNO", "GetPayList");
		       paremes.put("LoginType", Basic.LoginType);
			   paremes.put("code", Basic.UserID);
			   paremes.put("AAC999", AAC999);
			   paremes.put("AAE001", AAE001);
			   paremes.put("AAE001END", AAE001END);
			   paremes.put("pageIndex", pageIndex);
			   paremes.put("pageSize", pageSize);
			   paremes.put("AAC147", AAC147);
		       String json = BasicIndex.getWebService(paremes);
		       if (json != "") {
		        JSONArray jsonArray = new JSONArray(json);
		        for (int i = 0; i < jsonArray.length(); i++) {
		         JSONObject item = jsonArray.getJSONObject(i);
		         ListItemModel model = new ListItemModel();
		         model.setId(item.getString("AAZ223"));
		         model.setTitle(item.getString("AAC003"));
		         model.setCardNum(item.getString("AAC147"));
		         model.set_id(item.getString("AAC999"));
		         model.setPublishertime(item.getString("AAE001"));
		         model.setPrice(item.getString("AAE021"));
		         list.add(model);
		        }
		        return list;
		       } else {
		        return list;
		       }
		}
		/**
		 * JSQBEGIN is sent under the key AAE001, while the end bound keeps its own name JSQEND.
		 * Each row's whole JSON text is copied into remark, so fields beyond the three mapped ones
		 * remain available as text.
		 */
		public static ArrayList<ListItemModel> getIllnessPaymentList(String AAC999,String AAC147,String JSQBEGIN,String JSQEND,int pageIndex,int pageSize) throws JSONException{
		       ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
		       Log.i("mlog", "111");
		       JSONObject paremes = new JSONObject();
		       paremes.put("BUSINESSNO", "Get_DBDY");
		       paremes.put("LoginType", Basic.LoginType);
			   paremes.put("code", Basic.UserID);
			   paremes.put("AAC999", AAC999);
			   paremes.put("AAC147", AAC147);
			   paremes.put("AAE001", JSQBEGIN);
			   paremes.put("JSQEND", JSQEND);
			   paremes.put("pageIndex", pageIndex);
			   paremes.put("pageSize", pageSize);
		       String json = BasicIndex.getWebService(paremes);
		       if (json != "") {
		        JSONArray jsonArray = new JSONArray(json);
		        for (int i = 0; i < jsonArray.length(); i++) {
		         JSONObject item = jsonArray.getJSONObject(i);
		         ListItemModel model = new ListItemModel();
		         model.setTitle(item.getString("AAC003"));
		         model.setPublishertime(item.getString("JSQ"));
		         model.setPrice(item.getString("BCJE"));
		         model.setRemark(item.toString());
		         list.add(model);
		        }
		        return list;
		       } else {
		        return list;
		       }
		}
		/**
		 * AAE002BEGIN is sent under the key AAE001, while the other three range bounds keep their
		 * own names. Each row's whole JSON text goes to noticedesp, while remark holds AAZ003.
		 */
		public static ArrayList<ListItemModel> getRepairList(String AAC999,String AAC147,String AAE002BEGIN,String AAE002END,String AAE003BEGIN,String AAE003END,int pageIndex,int pageSize) throws JSONException{
		       ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
		       Log.i("mlog", "111");
		       JSONObject paremes = new JSONObject();
		       paremes.put("BUSINESSNO", "Get_BCDY");
		       paremes.put("LoginType", Basic.LoginType);
			   paremes.put("code", Basic.UserID);
			   paremes.put("AAC999", AAC999);
			   paremes.put("AAC147", AAC147);
			   paremes.put("AAE001", AAE002BEGIN);
			   paremes.put("AAE002END", AAE002END);
			   paremes.put("AAE003BEGIN", AAE003BEGIN);
			   paremes.put("AAE003END", AAE003END);			   
			   paremes.put("pageIndex", pageIndex);
			   paremes.put("pageSize", pageSize);
		       String json = BasicIndex.getWebService(paremes);
		       if (json != "") {
		        JSONArray jsonArray = new JSONArray(json);
		        for (int i = 0; i < jsonArray.length(); i++) {
		         JSONObject item = jsonArray.getJSONObject(i);
		         ListItemModel model = new ListItemModel();
		         model.setId(item.getString("AAZ220"));
		         model.setTitle(item.getString("AAC003"));
		         model.setCardNum(item.getString("AAC147"));
		         model.set_id(item.getString("AAC999"));
		         model.setPublishertime(item.getString("AAE003"));
		         model.setPrice(item.getString("AAE019"));		         
		         model.setRemark(item.getString("AAZ003"));
		         model.setNoticedesp(item.toString());
		         list.add(model);
		        }
		        return list;
		       } else {
		        return list;
		       }
		}
		/**
		 * Signs a person up for a training theme through getWebServiceInfo, so the raw reply is
		 * returned and a failure gives an empty string instead of an exception.
		 */
		public static String addTrain (String THEME_ID,String PERSON_NAME,String PERSON_CARDID) throws JSONException {
		  	JSONObject paremes = new JSONObject();
			paremes.put("BUSINESSNO", "ADD_Training");
			paremes.put("LoginType", Basic.LoginType);
			paremes.put("code", Basic.UserID);
			paremes.put("THEME_ID", THEME_ID);
			paremes.put("PERSON_NAME", PERSON_NAME);
			paremes.put("PERSON_CARDID", PERSON_CARDID);
			String result = BasicIndex.getWebServiceInfo(paremes);
			return result;
		}
		   /*培训*/
		public static ArrayList<ListItemModel> getTrainList(int pageIndex,int pageSize,String train_type) throws JSONException{
		   // Get_Training rows map THEME_ID to id and THEME_TYPE to type; TRAIN_TIME goes to
		   // createdt, SIGNUP_END_TIME to endCreatedt and DESP to the distance slot.
		   ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
		   JSONObject paremes = new JSONObject();
		   paremes.put("BUSINESSNO", "Get_Training");
		   paremes.put("pageIndex", pageIndex);
		   paremes.put("pageSize", pageSize);
		   paremes.put("train_type", train_type);
		   String json = BasicIndex.getWebService(paremes);
		   if (json != "") {
		    JSONArray jsonArray = new JSONArray(json);
		    for (int i = 0; i < jsonArray.length(); i++) {
		     JSONObject item = jsonArray.getJSONObject(i);
		     ListItemModel model = new ListItemModel();
		     model.setId(item.getString("THEME_ID"));
		     model.setType(item.getString("THEME_TYPE"));
		     model.setTitle(item.getString("THEME_TITLE"));
		     model.setRemark(item.getString("THEME_CONTENT"));
		     model.setCreatedt(item.getString("TRAIN_TIME"));
		     model.setAddress(item.getString("TRAIN_ADDR"));
		     model.setEndCreatedt(item.getString("SIGNUP_END_TIME"));
		     model.setPublisher(item.getString("PUBLISHER"));
		     model.setPublishertime(item.getString("PUBLISH_TIME"));
		     model.setDistance(item.getString("DESP"));
		     list.add(model);
		    }
		    return list;
		   } else {
		    return list;
		   }
		}
		   /*培训*/
		public static ArrayList<ListItemModel> getTrainListByID(String THEME_ID,int pageIndex,int pageSize) throws JSONException{
		   // Lists sign-ups for one theme, scoped to the current user by LoginType and code from
		   // Basic; each row gives SIGNUP_ID, PERSON_NAME, PERSON_CARDID and SIGNUP_TIME.
		   ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
		   JSONObject paremes = new JSONObject();
		   paremes.put("BUSINESSNO", "Get_Training_BY_THEME_ID_COMPANY_CODE");
		   paremes.put("LoginType", Basic.LoginType);
		   paremes.put("code", Basic.UserID);
		   paremes.put("THEME_ID", THEME_ID);
		   paremes.put("pageIndex", pageIndex);
		   paremes.put("pageSize", pageSize);
		   // Logs the full request, including the user id, before it is sent.
		   Log.i("mlog", "参数"+paremes);
		   String json = BasicIndex.getWebService(paremes);
		   if (json != "") {
		    JSONArray jsonArray = new JSONArray(json);
		    for (int i = 0; i < jsonArray.length(); i++) {
		     JSONObject item = jsonArray.getJSONObject(i);
		     ListItemModel model = new ListItemModel();
		     model.setId(item.getString("SIGNUP_ID"));
		     model.setTitle(item.getString("PERSON_NAME"));
		     model.setCardNum(item.getString("PERSON_CARDID"));
		     model.setCreatedt(item.getString("SIGNUP_TIME"));
		     list.add(model);
		    }
		    return list;
		   } else {
		    return list;
		   }
		}
		/**
		 * All ten arguments go out under their own keys with BUSINESSNO checkReg, through
		 * getWebServiceInfo; the PASSWORD key keeps this body out of that method's log.
		 */
		public static String Reg (String CODE, String NAME,String TYPE,String CARDID,String MOBILE,String EMAIL,String PASSWORD,String HJSZD,String LXDZ,String JYZT) throws JSONException {
	  	JSONObject paremes = new JSONObject();
		paremes.put("BUSINESSNO", "checkReg");
		paremes.put("CODE", CODE);
		paremes.put("NAME", NAME);
		paremes.put("TYPE", TYPE);
		paremes.put("CARDID", CARDID);
		paremes.put("MOBILE", MOBILE);
		paremes.put("EMAIL", EMAIL);
		paremes.put("PASSWORD", PASSWORD);
		paremes.put("HJSZD", HJSZD);
		paremes.put("LXDZ", LXDZ);
		paremes.put("JYZT", JYZT);
		String result = BasicIndex.getWebServiceInfo(paremes);
		return result;
	}	
	   /**
	    * Sends the feedback text with the user code and login type from Basic, then returns the
	    * raw reply from getWebServiceInfo.
	    */
	   public static String AddFeedBack(String content) throws JSONException{
		  	 JSONObject paremes = new JSONObject();
		  	 paremes.put("BUSINESSNO", "ADD_Feedback");
		  	 paremes.put("code", Basic.UserID);
		  	 paremes.put("LoginType", Basic.LoginType);
		  	 paremes.put("content", content);
		  	 String result = BasicIndex.getWebServiceInfo(paremes);
		  	 return result;
	   }

	
	
	
	/**
	 * Posts the JSON text and returns the HTTP 200 body unchanged, without looking at its state
	 * field. Any other status is logged and leaves the result as the empty string. Any exception
	 * is logged and swallowed, so callers see the empty string for every failure and get no reason
	 * in Basic.errorMsg.
	 */
	private static String getWebServiceInfo(JSONObject parames) {

			 String json = "";

			 try {

			URL url = new URL("http://service.example:6808/web/Service");

			 // String.valueOf calls the object's toString, which gives compact JSON text; this
			 // exact text is the request body, sent without form encoding.
			 String content =String.valueOf(parames);

			  // requests carrying a password are not written to the log
			  if (!parames.has("PASSWORD")) {
			  Log.i("mlog", "参数"+content);
			  }

			 HttpURLConnection conn = (HttpURLConnection)url.openConnection();

			 conn.setDoInput(true);

			 conn.setDoOutput(true);

			 conn.setUseCaches(false);

			 conn.setRequestMethod("POST");

			 conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded"); 

			 // Content-Length counts the bytes of the default-charset encoding, which are the same
			 // bytes written below, not characters: one CJK character plus six ASCII ones is 7
			 // characters but 9 bytes in UTF-8, Android's default charset.
			 conn.setRequestProperty("Content-Length", String.valueOf(content.getBytes().length)); 


			OutputStream os = conn.getOutputStream();

			os.write(content.getBytes());

			// The body is fully written and the stream closed before getResponseCode is called, so
			// the status is read only for a complete request.
			os.close(); 

			 // Only status 200 counts as success; any other code, including 201 or 204, is treated
			 // as a failed submission.
			 if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)

			 {

			InputStream is = conn.getInputStream();

			 json= BasicIndex.readString(is);

				Log.i("mlog", "json:" + json);
			 } else {

			Log.i("mlog","数据提交失败");

			 }

			 }catch(Exception ex)

			 {

			Log.i("mlog", "Exception异常：" + ex.getMessage());

			 }
			 return json;
			}
	/**
	 * Result contract: status 200 with state yes gives the data text; 200 with another state gives
	 * the empty string and the server's errorMsg in Basic.errorMsg; a non-200 status or any
	 * exception sets Basic.errorMsg to a fixed network message and throws JSONException. Because
	 * the non-200 throw sits inside the try, the catch replaces it, so callers see the same
	 * message for a bad status as for a lost connection.
	 */
	private static String getWebService(JSONObject parames) throws JSONException {

		 String json = "";

		 try {

		URL url = new URL("http://service.example:6808/web/Service");
		// Clearing errorMsg at the start of each call means a value read after the call was set by
		// that call, not by an earlier one.
		Basic.errorMsg="";

		 String content =String.valueOf(parames);

		  Log.i("mlog", "参数"+content);

		 HttpURLConnection conn = (HttpURLConnection)url.openConnection();

		 conn.setDoInput(true);

		 conn.setDoOutput(true);

		 conn.setUseCaches(false);

		 conn.setRequestMethod("POST");

		 conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded"); 

		 conn.setRequestProperty("Content-Length", String.valueOf(content.getBytes().length)); 


		OutputStream os = conn.getOutputStream();

		os.write(content.getBytes());

		os.close(); 

		 if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)

		 {

		InputStream is = conn.getInputStream();

		 String str = BasicIndex.readString(is);

			Log.i("mlog", "str:" + str);
			if(str!=""){
			   // The reply must be a JSON object with a state field, and "yes" marks success; a
			   // missing state or unparsable body throws JSONException, which the catch below
			   // handles like a network failure.
			   JSONObject jsonObject = new JSONObject(str);
			   if(jsonObject.getString("state").equals("yes")){
				   // isNull is true both for a missing data key and for JSON null, and then the
				   // whole reply becomes the result: {"state":"yes","data":[{"ID":"1"}]} yields
				   // [{"ID":"1"}], while {"state":"yes"} yields the full object text.
				   if(!jsonObject.isNull("data")){
					   // toString gives JSON text for an array or object and the plain value for a
					   // string or number.
					   json=jsonObject.get("data").toString(); 
				   }else{
					   json=str; 
				   }
				  
			   }else{
				   // The result stays the empty string and the server's message is exposed through
				   // Basic.errorMsg; if the reply has no errorMsg key, get throws and the catch
				   // overwrites it with the network message.
				   Basic.errorMsg=jsonObject.get("errorMsg").toString(); 
			   }
			}
		 } else {

		Log.i("mlog","数据提交失败");
		// Thrown inside the try, so the catch below receives it and replaces both Basic.errorMsg
		// and the exception message.
		throw new JSONException("数据提交失败");

		 }

		 }catch(Exception ex)

		 {

		Log.i("mlog", "Exception异常：" + ex.getMessage());
		// a failed request is told as such (the message, and an exception to the caller), not as
		// an empty reply
		Basic.errorMsg="网络连接异常";
		throw new JSONException(Basic.errorMsg);

		 }
		 return json;
		}
	
	/**
	 * Reads the stream to its end into memory in chunks of up to 1024 bytes; read may return fewer
	 * bytes than the buffer holds, so only len bytes are copied each time. A 2500-byte body, for
	 * example, could arrive as 1024, 1024 and 452 bytes before -1. Returns null if reading throws,
	 * and leaves the stream open.
	 */
	public static byte[] readBytes(InputStream is) {
		try {
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while (true) {
				int len = is.read(buffer);
				if (len == -1) {
					break;
				}
				baos.write(buffer, 0, len);
			}
			// Closing a ByteArrayOutputStream has no effect, and toByteArray still returns every
			// byte collected.
			baos.close();
			return baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes with the platform default charset, UTF-8 on Android, which is the same charset the
	 * two senders use to encode their request bodies.
	 */
	public static String readString(InputStream is) {
		return new String(readBytes(is));
	}
}
