/*
 * Runs place searches on a background thread and opens RecordsListActivity with the results. query
 * stores its arguments in fields and in the "tempSearch" preferences, shows a progress dialog and
 * starts a QueryThread. The thread picks a branch from m_sSearch. Local data comes from
 * CjtFactory.jni and is formatted by dealData. Web searches go through gSearch or gNeighborSearch,
 * and their JSON replies are turned into PoiInfo lists by parseData. When a search fails or finds
 * nothing, the thread posts a message to handler, which shows a toast. The thread and query share
 * their state through instance fields, and the static m_bEmpResult and pageIndex are shared across
 * all instances.
 */
package com.dorteren.navi.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.Navi.R;
import com.dorteren.navi.CjtFactory;
import com.dorteren.navi.activity.RecordsListActivity;
import com.dorteren.navi.data.District;
import com.dorteren.navi.data.PoiInfo;
import com.dorteren.navi.data.SearchResult;
import com.dorteren.navi.utils.UIUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search {

	private Context m_ctx;
	private Intent intent;
	/**
	 * In branch "5", -1 selects a keyword search and any other value is a category passed to
	 * asearch. In gSearch, the value 1 leaves the city out of the query.
	 */
	private int m_type;

	private int surroundingType = -1;

	private String surroundingName = null;
	/**
	 * Position in 1e-5 degree units, as passed to query. It goes unchanged to the native searches
	 * and the result bundles, and is scaled to degrees for the web service.
	 */
	private int m_lat;
	private int m_lng;
	private int templat;
	private int templng;
	private String keyword;
	private String m_disName;
	private static final String KEY = "YOUR_GOOGLE_API_KEY";
	private static final String URL = System.getProperty("navi.search.url", "http://ajax.googleapis.com/ajax/services/search/local");
	/**
	 * Branch selector copied from query's searchtype. The thread reads it when it runs, so query
	 * sets it before starting the thread.
	 */
	private String m_sSearch;

	/**
	 * Codes handled by handler. NO_RESULT means a reply was parsed but held no results. The
	 * literal 0 means the request failed or the status was not 200.
	 */
	private static final int NO_RESULT = 1;
	private static final int NOMALSEARCH = 2;
	private String MSCString;
	private QueryThread m_qtQuery;
	// Set when a query finds nothing, before its progress dialog closes; the map reads and clears it
	// when it gets the focus back.
	public static boolean m_bEmpResult;

	public Search(Context c) {
		m_ctx = c;
	}

	/**
	 * Runs one search for one query call. Each "1", "5", "8" and "9" branch dismisses the dialog
	 * and then either starts RecordsListActivity or posts a code to handler, so the toast is shown
	 * on the handler's thread.
	 */
	protected class QueryThread extends Thread {

		private Dialog m_dialog;

		public QueryThread(Dialog dialog) {
			m_dialog = dialog;
		}

		public void run() {
			Intent intent = new Intent();
			// Keyword search of local data with no position. Only a null result or an mNum of 0
			// falls back to the web keyword search.
			if (m_sSearch == "1") {
				SearchResult mSearchResult = CjtFactory.jni.ksearch(keyword, 0,
						0, 0);
				if ((mSearchResult != null) && (mSearchResult.mNum > 0)) {
					dealData(mSearchResult, 0);
					m_dialog.dismiss();
				} else {
					String content = gSearch(keyword, 0);
					if (content != null) {
						intent.setClass(m_ctx, RecordsListActivity.class);
						Bundle bundle = new Bundle();
						ArrayList<PoiInfo> list = parseData(content);
						// An empty list covers both a reply with no results and a reply that could
						// not be parsed, because parseData returns an empty list on JSONException.
						if (list.size() == 0) {
							m_bEmpResult = true;
							m_dialog.dismiss();
							Message msg = new Message();
							msg.what = NO_RESULT;
							handler.sendMessage(msg);
						} else {
							// Web results carry SearchType 121, while local results from dealData
							// carry 1.
							bundle.putParcelableArrayList("data", list);
							bundle.putString("keyword", keyword);
							bundle.putString("gseach_type", "8");
							bundle.putInt("SearchType", 121);
							intent.putExtras(bundle);
							m_ctx.startActivity(intent);
							m_dialog.dismiss();
						}

					} else {
						// A null reply means a request error or a non-200 status, so code 0 shows
						// the search-failed toast.
						m_dialog.dismiss();
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					}

				}
				/* Nearby search: local data first, then the web service */
			} else if (m_sSearch == "5") {
				SearchResult mSearchResult;
				// Keyword search near the position, in mode 1. Longitude is passed before
				// latitude.
				if (m_type == -1) {
					mSearchResult = CjtFactory.jni.ksearch(keyword, 1, m_lng,
							m_lat);// lng lat
				} else {
					mSearchResult = CjtFactory.jni.asearch(m_type, m_lng, m_lat);
				}

				if ((mSearchResult != null) && (mSearchResult.mNum > 0)) {

					dealData(mSearchResult, 1);
					m_dialog.dismiss();
				} else {
					// Scales 1e-5 degree units to degrees: an m_lat of 3950000 becomes about 39.5.
					String content = gNeighborSearch(keyword, m_lat * 0.00001,
							m_lng * 0.00001, m_disName, 0);
					if (content != null) {
						intent.setClass(m_ctx, RecordsListActivity.class);
						Bundle bundle = new Bundle();
						ArrayList<PoiInfo> list = parseData(content);
						if (list.size() == 0) {
							m_bEmpResult = true;
							m_dialog.dismiss();
							Message msg = new Message();
							msg.what = NO_RESULT;
							handler.sendMessage(msg);
						} else {
							bundle.putParcelableArrayList("data", list);
							bundle.putString("keyword", keyword);
							bundle.putString("gseach_type", "9");
							// The position stays in 1e-5 degree units in the bundle, next to the
							// district name used for the query.
							bundle.putInt("lat", m_lat);
							bundle.putInt("lng", m_lng);
							bundle.putString("districtName", m_disName);
							bundle.putInt("SearchType", 121);
							intent.putExtras(bundle);
							m_ctx.startActivity(intent);
							m_dialog.dismiss();
						}

					} else {
						m_dialog.dismiss();
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					}
				}
			}
			// Neighbor Search
			else if (m_sSearch == "9") {
				// Asks the web service only. The request and the result handling match the
				// fallback of branch "5".
				String content = gNeighborSearch(keyword, m_lat * 0.00001,
						m_lng * 0.00001, m_disName, 0);
				if (content != null) {
					intent.setClass(m_ctx, RecordsListActivity.class);
					Bundle bundle = new Bundle();
					ArrayList<PoiInfo> list = parseData(content);
					if (list.size() == 0) {
						m_bEmpResult = true;
						m_dialog.dismiss();
						Message msg = new Message();
						msg.what = NO_RESULT;
						handler.sendMessage(msg);
					} else {
						bundle.putParcelableArrayList("data", list);
						bundle.putString("keyword", keyword);
						bundle.putString("gseach_type", "9");
						bundle.putInt("lat", m_lat);
						bundle.putInt("lng", m_lng);
						bundle.putString("districtName", m_disName);
						bundle.putInt("SearchType", 121);
						intent.putExtras(bundle);
						m_ctx.startActivity(intent);
						m_dialog.dismiss();
					}

				} else {
					m_dialog.dismiss();
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}

			}
			// Keyword search through the web service only
			else if (m_sSearch == "8") {
				String content = gSearch(keyword, 0);
				if (content != null) {
					intent.setClass(m_ctx, RecordsListActivity.class);
					Bundle bundle = new Bundle();
					ArrayList<PoiInfo> list = parseData(content);
					if (list.size() == 0) {
						m_bEmpResult = true;
						m_dialog.dismiss();
						Message msg = new Message();
						msg.what = NO_RESULT;
						handler.sendMessage(msg);
					} else {
						bundle.putParcelableArrayList("data", list);
						bundle.putString("keyword", keyword);
						bundle.putString("gseach_type", "8");
						bundle.putInt("SearchType", 121);
						intent.putExtras(bundle);
						m_ctx.startActivity(intent);
						m_dialog.dismiss();
					}

				} else {
					m_dialog.dismiss();
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}

			}
		}

	}

	/**
	 * Starts a search in a background thread.
	 * 
	 * @param keyword
	 * @param lat
	 *            latitude in 1e-5 degrees
	 * @param lng
	 *            longitude in 1e-5 degrees
	 * @param type
	 * @param disName
	 * @param searchtype
	 *            "1", "5", "8" or "9"; selects the branch run by QueryThread
	 * @return always true
	 */

	public boolean query(String keyword, int lat, int lng, final int type,
			String disName, final String searchtype) {
		// Only ASCII spaces are removed, so "coffee shop" becomes "coffeeshop". This stripped form
		// is what gets stored and searched.
		keyword = keyword.replaceAll(" ", "");
		m_type = type;
		this.keyword = keyword;
		m_lat = lat;
		m_lng = lng;
		m_disName = disName;
		// The preferences are written before the district name is normalized, so a null name is
		// stored as null. commit writes synchronously, before the thread starts.
		SharedPreferences sp = m_ctx.getSharedPreferences("tempSearch",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("tempkeyword", keyword);
		editor.putInt("templat", lat);
		editor.putInt("templng", lng);
		editor.putInt("temptype", type);
		editor.putString("tempdisname", m_disName);
		editor.putString("tempsearchtype", searchtype);
		editor.commit();
		// From here on m_disName is never null, which gNeighborSearch needs because it calls
		// replaceAll on it.
		if (m_disName == null || "".equals(m_disName)) {
			m_disName = "";
		}
		m_sSearch = searchtype;
		CjtFactory.jni.composeAudioStream(m_ctx.getString(R.string.queryTip));
		Dialog dialog = UIUtil.showProgressDialog(m_ctx, R.drawable.icon, m_ctx
				.getResources().getString(R.string.dialogTitle), m_ctx
				.getResources().getString(R.string.queryTip), true, true,
				new UIUtil.BaseKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// The listener consumes every key by returning true and hands only BACK to
						// the base listener.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							super.onKey(dialog, keyCode, event);
						}
						return true;
					}
				});
		// Holds only the latest thread. A new query replaces the reference even while an older
		// thread is still running.
		m_qtQuery = new QueryThread(dialog);
		m_qtQuery.start();
		return true;
	}

	/*
	 * Keyword search through the Google AJAX local search service.
	 */

	public String gSearch(String keyword, int index) {

		// The body is returned only for HTTP 200. Any other status, a protocol or I/O error, or an
		// unreadable body leaves it null.
		String result = null;

		org.apache.http.client.HttpClient client = new DefaultHttpClient();
		HttpGet get;

		HttpResponse response;
		try {
			// With m_type 1 the query is the encoded keyword plus a fixed suffix. Otherwise the
			// current district's city, minus a fixed substring, goes between them. rsz=8 asks for
			// 8 results starting at offset index.
			if (m_type == 1) {
				get = new HttpGet(URL + "?v=1.0&hl=zh-CN&q="
						+ URLEncoder.encode(keyword, "UTF-8") + "%20" + "\u4e2d\u56fd"
						+ "&start=" + index + "&rsz=8" + "&key=" + KEY);

			} else {
				District district = CjtFactory.district;
				String m_city = district.city.replaceAll("\u5168\u90e8", "");
				// If the cleaned city equals the "all" string, the province is used instead.
				if (m_city.equals(m_ctx.getResources().getString(R.string.all))) {
					m_city = district.prov;
				}
				get = new HttpGet(URL + "?v=1.0&hl=zh-CN&q="
						+ URLEncoder.encode(keyword, "UTF-8") + "%20"
						+ m_city.trim() + "%20" + "\u4e2d\u56fd" + "&start=" + index
						+ "&rsz=8" + "&key=" + KEY);
			}

			// Connecting and reading each time out after 20 seconds, which bounds how long the
			// progress dialog stays open.
			client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 20000);
			client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 20000);
			response = client.execute(get);

		
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				HttpEntity entity = response.getEntity();

				try {
					result = EntityUtils.toString(entity);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds a request like gSearch, but puts the given district name into the query and the
	 * position into sll as "lat,lng" in degrees. disName must not be null. Protocol and I/O errors
	 * return null at once, and a non-200 status also yields null.
	 */
	public String gNeighborSearch(String keyword, double lat, double lng,
			String disName, int index) {
		org.apache.http.client.HttpClient client = new DefaultHttpClient();
		HttpGet get;
		HttpResponse response;
		String result = null;
		String m_city = disName.replaceAll("\u5168\u90e8", "");

		try {
			get = new HttpGet(URL + "?v=1.0&hl=zh-CN&q="
					+ URLEncoder.encode(String.valueOf(keyword), "UTF-8") + "%20"
					+ m_city.trim() + "&sll=" + lat + "," + lng + "&start=" + index
					+ "&rsz=8" + "&key=" + KEY);
			client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 20000);
			client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 20000);
			response = client.execute(get);
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
			return null;
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
			HttpEntity entity = response.getEntity();

			try {
				result = EntityUtils.toString(entity);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;

	}

	/**
	 * The last currentPageIndex read from a reply's cursor. It is static, and it keeps an older
	 * value when a later reply has no cursor.
	 */
	public static String pageIndex;

	/**
	 * Builds one PoiInfo per element of responseData.results. If titleNoFormatting, streetAddress,
	 * lat or lng is missing, a JSONException ends the loop and the entries built so far are
	 * returned.
	 */
	public ArrayList<PoiInfo> parseData(String content) {
		ArrayList<PoiInfo> poiList = new ArrayList<PoiInfo>();
		try {

			JSONObject json = new JSONObject(content);
			if (json != null) {
				JSONObject responseData = json.getJSONObject("responseData");
				if (responseData != null) {
					JSONArray array = responseData.getJSONArray("results");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObj = array.getJSONObject(i);
						PoiInfo mPoiInfo = new PoiInfo();
						mPoiInfo.poiName = jsonObj
								.getString("titleNoFormatting");
						mPoiInfo.poiAddress = jsonObj.getString("streetAddress");
						// Only the first phone number is kept.
						if (jsonObj.has("phoneNumbers")) {
							JSONArray jsonArr = jsonObj
									.getJSONArray("phoneNumbers");
							JSONObject firstPhone = jsonArr.getJSONObject(0);
							mPoiInfo.poiMobile = firstPhone.getString("number");
						}
						// Degrees become truncated 1e-5 degree ints, so "39.5" becomes 3950000.
						// The Point takes longitude as x and latitude as y, the same order
						// dealData reads.
						mPoiInfo.poiLat = (int) (Double.valueOf(jsonObj
								.getString("lat")) * 100000);
						mPoiInfo.poiLon = (int) (Double.valueOf(jsonObj
								.getString("lng")) * 100000);
						mPoiInfo.poiDistrictId = CjtFactory.jni
								.getDistrictId(new Point(mPoiInfo.poiLon,
										mPoiInfo.poiLat));
						// Every entry gets the query's district name, not one derived from its own
						// position.
						mPoiInfo.poiDistrict = m_disName;
						poiList.add(mPoiInfo);

					}
					if (responseData.has("cursor")) {
						JSONObject cursor = responseData.getJSONObject("cursor");
						Log.e("=======", ":" + cursor.has("currentPageIndex"));
						pageIndex = cursor.getString("currentPageIndex");
						Log.e("=======", ":" + pageIndex);
					}

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("=======", "poiList_size:" + poiList.size());
		return poiList;
	}

	/**
	 * Fills parallel arrays of length mNum, so each of the result's arrays must hold at least mNum
	 * entries. A distance of 1534 gives "[1.5 km] name" and 850 gives "[850m] name"; the space
	 * comes from the pattern's trailing space. x goes to "lngs" and y to "lats". searchType 1
	 * marks a nearby search ("5") and 0 a keyword search ("1").
	 */
	private void dealData(SearchResult sr, int searchType) {
		String[] asResult = new String[sr.mNum];
		String[] asPntDesc = new String[sr.mNum];
		int[] asPoiPosX = new int[sr.mNum];
		int[] asPoiPosY = new int[sr.mNum];
		for (int iR = 0; iR < sr.mNum; iR++) {
			String strDisStr = null;

			if (sr.mDistance[iR] >= 1000) {
				DecimalFormat df = new DecimalFormat("##0.0 ");
				strDisStr = df.format(sr.mDistance[iR] / 1000.0) + "km";
			} else {

				strDisStr = String.valueOf(sr.mDistance[iR]) + "m";
			}

			asResult[iR] = "[" + strDisStr + "] " + sr.mPoiName[iR];
			asPntDesc[iR] = sr.mPoiDesc[iR];
			asPoiPosX[iR] = sr.mPoiPos[iR].x;
			asPoiPosY[iR] = sr.mPoiPos[iR].y;
		}
		Intent it = new Intent();
		Bundle bd = new Bundle();
		bd.putStringArray("N", asResult);
		bd.putStringArray("D", asPntDesc);
		bd.putIntArray("lats", asPoiPosY);
		bd.putIntArray("lngs", asPoiPosX);
		bd.putInt("SearchType", 1);
		if (searchType == 1) {
			bd.putString("gseach_type", "5");
		} else if (searchType == 0) {
			bd.putString("gseach_type", "1");
		}

		it.setClass(m_ctx, RecordsListActivity.class);
		it.putExtras(bd);
		m_ctx.startActivity(it);
	}

	public void MSCSearch() {

	}

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs Search. That
	 * thread must have a Looper for the toasts posted from QueryThread to appear.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				Toast.makeText(
						m_ctx,
						m_ctx.getResources().getString(R.string.toastsearchfail),
						Toast.LENGTH_LONG).show();
				break;
			case NO_RESULT:
				Toast.makeText(m_ctx,
						m_ctx.getResources().getString(R.string.errorCode7),
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};

	};

	/**
	 * Reads the static flag, so it shows an empty result from any instance until something clears
	 * it.
	 */
	public boolean getResultState() {
		return m_bEmpResult;
	}
}
