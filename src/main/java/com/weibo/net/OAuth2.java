/*
 * Sends OAuth2 login and status requests to URLs the caller passes, looks up a Weibo user into the
 * UserInfo singleton, and shares text or a marked picture to Tencent or Renren through
 * UMSnsService. Each HTTP call builds a fresh client from getNewHttpClient with 20-second connect
 * and read timeouts and stores the reply in the response field before reading it. getImage stamps
 * a mark onto the picture at path before a Weibo upload, and upDataTenRen does the same in memory
 * for its sharing. Caught I/O, protocol, JSON and sharing exceptions are printed and turned into
 * null, -1, false or an unchanged UserInfo.
 */
package com.weibo.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory.Options;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.umeng.api.exp.UMSNSException;
import com.umeng.api.sns.UMSnsService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for the Weibo OAuth2 password login, status posts, user lookup and sharing through
 * UMSnsService. Every request that gets an answer stores it in the one response field.
 */
public class OAuth2 {

	/**
	 * Holds the reply of the most recent request made through this instance; each request method
	 * reads it right after its own execute.
	 */
	private HttpResponse response = null;
	/**
	 * Fixed picture location on external storage; getImage rewrites this file and upDataTenRen
	 * reads it.
	 */
	public final static String path = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/CityExpress/cityexpress_picture1.jpg";
	/**
	 * Set by judgeHttpStatus and upDataTenRen and used only within those calls.
	 */
	private Context m_ctx;

	/**
	 * 登陆http://www.weibo.com，不提示UI 返回 HTTP响应码 400，则返回参数错误 例如参数少了或参数错
	 */

	public String login(String APP_KEY, String APP_SECRET, String UserID,
			String UserSecret, String url) {
		// Stays null unless the server answers 200; a 400 only logs its body, and other codes and
		// I/O failures also return null.
		String content = null;
		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("client_id", APP_KEY));
		parameters.add(new BasicNameValuePair("client_secret", APP_SECRET));// 网页授权用的appsecret
		parameters.add(new BasicNameValuePair("grant_type", "password"));
		parameters.add(new BasicNameValuePair("username", UserID));
		parameters.add(new BasicNameValuePair("password", UserSecret));
		HttpPost request = new HttpPost(url);
		try {
			// Form fields are percent-encoded as UTF-8 here; the two timeout parameters give 20000
			// ms for connecting and for waiting on data.
			request.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
			request.getParams().setParameter("http.connection.timeout", 20000);
			request.getParams().setParameter("http.socket.timeout", 20000);
			response = getNewHttpClient().execute(request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return content;
		} catch (IOException e) {
			e.printStackTrace();
			return content;
		}
		if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
			// getResponse reads the whole body; if reading fails it yields null, which is then
			// returned.
			content = getResponse(response);
		} else if (HttpStatus.SC_BAD_REQUEST == response.getStatusLine().getStatusCode()) {
			Log.e("======", "login_content:" + getResponse(response));
		}
		return content;
	}

	/**
	 * 分享一条新微博 返回 HTTP响应码 400，则返回参数错误 例如参数少了或参数错; -1 when the request
	 * could not be made (no network, no picture file).
	 */

	public int upLoadWeibo(String access_token, String content, String url,
			String lat_upload, String long_upload) {

		MultipartEntity multipartEntity = new MultipartEntity();

		FileBody fileBody;
		StringBody contentText = null;
		StringBody latText = null;
		StringBody longText = null;
		StringBody token = null;

		try {
			// getImage hands back the file at path, rewritten with a mark when a bitmap could be
			// decoded and untouched otherwise.
			fileBody = new FileBody(getImage(""));
			// Text parts are URL-encoded before being wrapped, so a space in content is sent as
			// "+" and non-ASCII characters as %XX UTF-8 bytes.
			contentText = new StringBody(URLEncoder.encode(content, "UTF-8"));
			token = new StringBody(access_token);
			latText = new StringBody(URLEncoder.encode(lat_upload, "UTF-8"));
			longText = new StringBody(URLEncoder.encode(long_upload, "UTF-8"));

			multipartEntity.addPart("access_token", token);
			multipartEntity.addPart("status", contentText);
			multipartEntity.addPart("pic", fileBody);
			multipartEntity.addPart("lat", latText);
			multipartEntity.addPart("long", longText);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpPost request = new HttpPost(url);
		request.setEntity(multipartEntity);

		try {
			request.getParams().setParameter("http.connection.timeout", 20000);
			request.getParams().setParameter("http.socket.timeout", 20000);

			response = getNewHttpClient().execute(request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		// The raw status code is returned without reading the body; the caller decides which codes
		// count as success.
		return response.getStatusLine().getStatusCode();
	}

	/**
	 * Text-only form post; values are not pre-encoded because UrlEncodedFormEntity encodes them
	 * once. -1 when the request could not be made.
	 */
	public int upDateWeibo(String access_token, String content, String url,
			String lat_upload, String long_upload) {

		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("access_token", access_token));
		postParams.add(new BasicNameValuePair("status", content));
		postParams.add(new BasicNameValuePair("lat", lat_upload));
		postParams.add(new BasicNameValuePair("long", long_upload));
		HttpPost request = new HttpPost(url);
		try {
			request.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			request.getParams().setParameter("http.connection.timeout", 20000);
			request.getParams().setParameter("http.socket.timeout", 20000);
			response = getNewHttpClient().execute(request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return response.getStatusLine().getStatusCode();
	}

	/**
	 * 获取用户昵称和头像 返回 HTTP响应码(200正常，返回用户的screen_name，其他，则返回失败)
	 */
	public UserInfo getUserName(String access_token, String uid) {
		// Fields change only on a 200 reply to this request; if screen_name is present but
		// profile_image_url is missing, the name is set and the icon kept.
		UserInfo userinfo = UserInfo.getInstance();
		// Token and uid are appended to the query as given; the base URL can be replaced through
		// the navi.weibo.users.url system property.
		HttpGet request = new HttpGet(
				System.getProperty("navi.weibo.users.url", "https://api.weibo.com/2/users/show.json") + "?access_token="
						+ access_token + "&uid=" + uid);
		try {
			request.getParams().setParameter("http.connection.timeout", 20000);
			request.getParams().setParameter("http.socket.timeout", 20000);
			response = getNewHttpClient().execute(request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return userinfo;
		} catch (IOException e) {
			e.printStackTrace();
			return userinfo;
		}
		if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
			try {
				InputStream input = response.getEntity().getContent();
				// The reader is built without a charset, so the body is decoded with the platform
				// default.
				Reader reader = new BufferedReader(new InputStreamReader(input));
				// 长度未知时为 -1
				StringBuilder buffer = new StringBuilder(
						(int) Math.max(0, response.getEntity().getContentLength()));
				try {
					int ch;
					while ((ch = reader.read()) != -1) {

						buffer.append((char) ch);
					}
				} finally {
					reader.close();
				}
				String content = buffer.toString();

				JSONObject jsonObject;

				jsonObject = new JSONObject(content);
				if (jsonObject != null) {
					userinfo.setUserName(jsonObject.getString("screen_name"));
					userinfo.setUserIcon(jsonObject
							.getString("profile_image_url"));
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userinfo;
	}

	/**
	 * Reads the entire entity into a String one char at a time, closing the reader even when a
	 * read throws, and returns null if reading fails. The buffer starts at the Content-Length,
	 * e.g. 128 for a 128-byte body, or at 0 when the length is unknown.
	 */
	private String getResponse(HttpResponse mResponse) {
		String result = null;
		try {
			InputStream input = mResponse.getEntity().getContent();
			Reader reader = new BufferedReader(new InputStreamReader(input));
			// 长度未知时为 -1
			StringBuilder buffer = new StringBuilder((int) Math.max(0, mResponse.getEntity()
					.getContentLength()));
			try {
				int ch;
				while ((ch = reader.read()) != -1) {

					buffer.append((char) ch);
				}
			} finally {
				reader.close();
			}
			result = buffer.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// 构建支持 http 和 https 的 HttpClient，失败时返回默认客户端
	public HttpClient getNewHttpClient() {
		try {
			// getSocketFactory returns a shared factory, so setting the browser-compatible host
			// name verifier here affects every user of that factory, and that verifier accepts
			// wildcard certificate names.
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			// A thread-safe connection pool lets one returned client serve several threads, though
			// each call still builds a new client and pool.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,
					registry);

			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}
	}

	// 获取拍摄本地图片路径
	private File getImage(String cjtcode) {
		File file = new File(path);

		try {
			Options opts = BitmapUtil.getOptions(path);
			Bitmap b = BitmapUtil.getBitmapByPath(path, opts, 854, 800);
			if (b == null) {
				return file;
			}
			String mMark = "城际通编码:" + cjtcode;
			Bitmap bitmap = null;
			bitmap = BitmapUtil.getBitmapByMark(b, mMark);
			// The marked JPEG at quality 100 overwrites the source picture; both bitmaps are
			// recycled only after the write and close succeed.
			FileOutputStream os = new FileOutputStream(file);
			bitmap.compress(CompressFormat.JPEG, 100, os);
			os.close();
			b.recycle();
			bitmap.recycle();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The file is returned even if there is no picture to mark or rewriting failed with an
		// IOException, keeping its previous content.
		return file;
	}

	/**
	 * 联网判断
	 */
	public boolean judgeHttpStatus(Context mContext) {
		// Keeps the context in m_ctx as a side effect, then returns false when there is no active
		// network and otherwise whether that network is available.
		this.m_ctx = mContext;
		ConnectivityManager cm = (ConnectivityManager) m_ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo actNetwork = cm.getActiveNetworkInfo();
		if (actNetwork != null) {
			return actNetwork.isAvailable();
		}
		return false;
	}

	public void login2(int type, Context mContext,
			UMSnsService.OauthCallbackListener listener) {

		// Type 1 starts Tencent OAuth and type 2 Renren OAuth; any other value starts nothing.
		if (type == 1) {
			UMSnsService.oauthTenc(mContext, listener);
		} else if (type == 2) {
			UMSnsService.oauthRenr(mContext, listener);
		}
	}

	// 上传图片到人人网和腾讯空间的方法
	public boolean upDataTenRen(Context mContext, String content,
			String ispath, String cjtcode, int type) {
		this.m_ctx = mContext;
		// An empty ispath shares text only and returns true once update completes; a
		// UMSNSException falls through to the final false.
		if ("".equals(ispath)) {
			try {
				if (type == 1) {
					UMSnsService.update(
							m_ctx,
							UMSnsService.SHARE_TO.TENC,
							content);
				} else if (type == 2) {
					UMSnsService.update(
							m_ctx,
							UMSnsService.SHARE_TO.RENR,
							content);
				}
				return true;
			} catch (UMSNSException e) {
				e.printStackTrace();
			}
		} else {
			try {
				// The picture is read from the fixed path, and ispath only selects this branch;
				// the marked image is compressed in memory to JPEG bytes and sent with content.
				// Returns false when no bitmap can be decoded or either exception is caught.
				Options opts = BitmapUtil.getOptions(path);
				Bitmap b = BitmapUtil.getBitmapByPath(path, opts, 854, 800);
				if (b == null) {
					return false;
				}
				String mMark = "城际通编码:" + cjtcode;
				Bitmap bitmap = null;
				bitmap = BitmapUtil.getBitmapByMark(b, mMark);
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				bitmap.compress(CompressFormat.JPEG, 100, os);
				byte[] picture = os.toByteArray();

				if (type == 1) {
					UMSnsService.update(
							m_ctx,
							UMSnsService.SHARE_TO.TENC,
							content, picture);
				} else if (type == 2) {
					UMSnsService.update(
							m_ctx,
							UMSnsService.SHARE_TO.RENR,
							content, picture);
				}

				os.close();
				b.recycle();
				bitmap.recycle();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (UMSNSException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
