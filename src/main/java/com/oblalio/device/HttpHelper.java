/*
 * Wraps the app's HTTP traffic. It offers a blocking form POST and GET built on the Apache client,
 * and a multipart upload through one lazily created AsyncHttpClient. A streamed file download
 * reports progress and can be cancelled, and the nested SecureHttp class runs an HTTPS POST that
 * gunzips the reply and can pass values and replies through CipherUtil. The async wrappers run the
 * blocking calls on AsyncTask's shared pool, keep the string in a field and report it to a
 * listener from onPostExecute on the main thread. There, an empty string or the timeout codes "0"
 * and "1" become onError, and other text goes to the listener. State shared across calls is
 * limited to the static upload client and SecureHttp's static cipherKey.
 */
package com.oblalio.device;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.oblalio.sdk.crypto.CipherUtil;
import com.oblalio.callback.ErrorListener;
import com.oblalio.callback.EventListener;
import com.oblalio.callback.ResultListener;
import com.oblalio.callback.StatusListener;

public class HttpHelper {
	/**
	 * Built on the first upload and reused by every later one; its pool keeps one core thread,
	 * grows to five, and lets extra idle threads go after 20 seconds.
	 */
	private static AsyncHttpClient client;

	/**
	 * 异步上传文件
	 * @param url
	 * @param filename
	 * @param listener
	 */
	public static void uploadFile(String url, String filename, final EventListener listener, final Object data) {
		if (client == null) {
			client = new AsyncHttpClient();
			client.setThreadPool(new ThreadPoolExecutor(1, 5, 20L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
		}
		RequestParams params = new RequestParams();
		try {
			// The file goes under the multipart field "name_uploaded_file"; if it does not exist,
			// put throws FileNotFoundException, the request is never sent and the listener gets no
			// callback.
			params.put("name_uploaded_file", new File(filename));
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
					try {
						// The body is decoded as UTF-8; the caller's data object comes back
						// unchanged in every callback.
						listener.onResponse(new String(bytes, "UTF-8"), data);
					}
					catch (UnsupportedEncodingException err) {
						err.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable err) {
					// Every failure, whatever the status or cause, is reported through onError with
					// no error detail.
					listener.onError(data);
				}

				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					super.onProgress(bytesWritten, totalSize);
					// Counts are boxed to Long, e.g. 2048 of 8192 bytes sent arrives as
					// onUpdate(2048L, 8192L, data).
					listener.onUpdate(Long.valueOf(bytesWritten), Long.valueOf(totalSize), data);
				}
			});
		}
		catch (FileNotFoundException err) {
			err.printStackTrace();
		}
	}

	/**
	 * post 传值
	 * @param url 提交的路径
	 * @param map 键值对
	 * @return 返回值，其中：0连接超时，1读取超时
	 */
	public static String postForm(String url, HashMap<String, Object> map) {
		// Filled only by a 200 reply, so any other status or swallowed exception returns the empty
		// string.
		String response = "";
		boolean issuc = false;

		// A null url or map returns a single space, not the empty string used for the later
		// failures.
		if (url == null || map == null) {
			Log.e("hc_post", "0");
			return " ";
		}
		// Removes each CRLF pair from the URL; a lone \r or \n is left in place.
		url = url.replaceAll("\\r\\n", "");
		//连接超时
		final HttpParams httpParams = new BasicHttpParams();
		// Both the connect and the read timeout are 30 seconds; hitting either is mapped below to
		// "0" or "1".
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);

		HttpPost httpPost = new HttpPost(url);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.setParams(httpParams);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		Set<Entry<String, Object>> set = map.entrySet();
		if (set != null) {
			for (Map.Entry<String, Object> ite : set) {
				String key = ite.getKey();
				Object value = ite.getValue();
				// A null key ends the call with an empty result before anything is sent, while a
				// null value is sent as an empty string.
				if (key == null) {
					Log.e("hc_post", "2");
					return "";
				}
				if (value == null) {
					value = "";
				}
				params.add(new BasicNameValuePair(key, value.toString()));
			}
		}
		else {
			Log.e("hc_post", "1");
			return "";
		}
		try {
			// Pairs are form-encoded as UTF-8 in the HashMap's iteration order, e.g. {a=1, b=null}
			// yields a=1&b= in some order.
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			final HttpResponse resp = httpClient.execute(httpPost);
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				response = EntityUtils.toString(resp.getEntity());
				JSONObject json = JsonParser.parseJson(response);
				if (json != null) {
					try {
						String status = json.getString("status");
						if (status.equals("0") || status.equals("-1")) {
							issuc = true;
						}
					}
					catch (JSONException e) {
					}
				}

			}
		}
		catch (ConnectTimeoutException c) {
			// Connect and read timeouts become the codes "0" and "1"; every other exception falls
			// through and returns response, normally empty.
			return "0";
		}
		catch (SocketTimeoutException s) {
			return "1";
		}
		catch (UnsupportedEncodingException e) {
		}
		catch (ParseException e) {
		}
		catch (IOException e) {
		}
		catch (Exception ex) {
		}
		finally {
			if (issuc) {
			}
			// Runs on every path, including the timeout returns, shutting down this call's own
			// client and aborting the request.
			httpClient.getConnectionManager().shutdown();
			httpPost.abort();
		}
		return response;
	}

	/**
	 * postForm异步
	 */
	public static void postFormAsync(final String url, final HashMap<String, Object> form, final StatusListener callback) {
		// postForm runs in doInBackground and its string is kept in the result field, which
		// onPostExecute reads on the main thread; the Void values carry nothing.
		new AsyncTask<Void, Void, Void>() {
			String result = "";

			@Override
			protected Void doInBackground(Void... params) {
				return runRequest(params);
			}

			@Override
			protected void onPostExecute(Void result) {
				handleResult(result);
			}

			protected Void runRequest(Void... params) {
				result = postForm(url, form);
				return null;
			}

			protected void handleResult(Void result) {
				super.onPostExecute(result);

				// Non-empty results other than the timeout codes "0" and "1" reach onStatus;
				// empty results and timeouts reach onError.
				if (this.result.isEmpty()) {
					callback.onError();
				}
				else if (this.result.isEmpty() || !(this.result.equals("0") || this.result.equals("1"))) {
					callback.onStatus(this.result);
				}
				else {
					callback.onError();
				}
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 获取网络上的文字内容
	 * @param url
	 * @return
	 */
	public static String getText(String url) {
		// Only a 200 reply sets the body; other statuses and I/O or protocol errors give an empty
		// string.
		String responseString = "";
		final HttpGet httpGet = new HttpGet(url);
		final HttpParams httpParams = new BasicHttpParams();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		httpClient.setParams(httpParams);

		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				responseString = EntityUtils.toString(httpResponse.getEntity());
			}
		}
		catch (ClientProtocolException e) {
		}
		catch (IOException e) {
			return "";
		}
		finally {
			// Each call makes its own client and shuts down its connection manager on every path.
			httpClient.getConnectionManager().shutdown();
			httpGet.abort();
		}
		return responseString;
	}

	/**
	 * 异步从网络获取文字
	 */
	public static void getTextAsync(final String url, final ErrorListener listener) {
		new AsyncTask<Void, Void, Void>() {
			String result = "";

			@Override
			protected Void doInBackground(Void... params) {
				return runRequest(params);
			}

			@Override
			protected void onPostExecute(Void result) {
				handleResult(result);
			}

			protected Void runRequest(Void... params) {
				result = getText(url);
				return null;
			}

			protected void handleResult(Void result) {
				super.onPostExecute(result);
				// An empty body cannot be told apart from a failed request, so a 200 reply with no
				// content also calls onError.
				if (this.result.isEmpty()) {
					listener.onError();
				}
				else {
					listener.onResponse(this.result);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 下载文件
	 * @param url      下载地址
	 * @param filename 文件路径
	 */
	public static void downloadFile(final String url, final String filename, final ResultListener listener) {
		// publishProgress carries Long values to the main thread, where updateProgress reports to
		// the listener.
		new AsyncTask<Void, Long, Void>() {
			long downloadedBytes = 0;
			long fileSize = 0;
			// Starts true and is cleared only by cancellation or an exception; handleResult reads
			// it to pick onResult or onFailure.
			Boolean ifdone = true;

			@Override
			protected Void doInBackground(Void... params) {
				return runDownload(params);
			}

			@Override
			protected void onPostExecute(Void result) {
				handleResult(result);
			}

			@Override
			protected void onProgressUpdate(Long... values) {
				updateProgress(values);
			}

			protected void updateProgress(Long... values) {
				super.onProgressUpdate(values);
				// The published values are ignored; the fields downloadedBytes and fileSize are sent
				// instead.
				listener.onProgress(downloadedBytes, fileSize);
			}

			protected void handleResult(Void result) {
				super.onPostExecute(result);
				if (ifdone) {
					listener.onResult(filename);
				}
				else {
					listener.onFailure();
				}
			}

			protected Void runDownload(Void... params) {
				try {
					File file = new File(filename);
					// An existing file is not downloaded again, and ifdone stays true, so
					// onResult is still reported.
					if (!file.exists()) {
						// The empty file exists before the connection opens, so a connection
						// failure leaves it for the catch block to delete.
						file.createNewFile();
						HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
						FileOutputStream f = new FileOutputStream(file);

						InputStream in = conn.getInputStream();
						// getContentLength gives -1 when the server sends no length, and that -1
						// is then reported as the total in each progress call.
						fileSize = conn.getContentLength();
						byte[] buffer = new byte[4096];
						int len = 0;
						// Reads 4096-byte chunks until read returns zero or less, checking
						// isCancelled before each write, e.g. a 10000-byte body arrives as 4096,
						// 4096 and 1808 and publishes 4096, 8192 and 10000.
						while ((len = in.read(buffer)) > 0) {
							if (listener.isCancelled()) {
								ifdone = false;
								break;
							}
							f.write(buffer, 0, len);
							downloadedBytes = len + downloadedBytes;
							publishProgress(downloadedBytes);
						}
						f.flush();
						f.close();
						in.close();
						conn.disconnect();
						// On cancel, the streams are closed first and then the partial file is
						// removed.
						if (!ifdone) {
							file.delete();
						}
					}
				}
				catch (Exception ex) {
					// Any exception marks failure and deletes whatever sits at filename, including
					// a partly written file.
					ifdone = false;
					new File(filename).delete();
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 支持gzip的https post方式
	 */
	public static class SecureHttp {
		/**
		 * Set by each call that decrypts with an explicit key and shared by all callers; later
		 * keyless calls use it to try decrypting replies that are not JSON.
		 */
		private static String cipherKey;

		public static String postEncrypted(String url, HashMap<String, Object> form, String encrKey) {
			return new SecureHttp().doEncryptedPost(url, form, encrKey);
		}

		/**
		 * 异步https post
		 * @param url
		 * @param form
		 * @param listener
		 */
		public static void postEncryptedAsync(final String url, final HashMap<String, Object> form, final String encrKey, final StatusListener listener) {
			// Same flow as postFormAsync: the reply is captured on a pool thread and sorted on the
			// main thread.
			new AsyncTask<Void, Void, Void>() {
				String result = "";

				@Override
				protected Void doInBackground(Void... params) {
					return runRequest(params);
				}

				@Override
				protected void onPostExecute(Void result) {
					handleResult(result);
				}

				protected Void runRequest(Void... params) {
					result = postEncrypted(url, form, encrKey);
					return null;
				}

				protected void handleResult(Void result) {
					super.onPostExecute(result);

					if (this.result.isEmpty()) {
						listener.onError();
					}
					else if (this.result.isEmpty() || !(this.result.equals("0") || this.result.equals("1"))) {
						listener.onStatus(this.result);
					}
					else {
						listener.onError();
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		/**
		 * Returns the reply text, or empty text if the request fails before the body is read; an
		 * exception after reading leaves the text as far as it got.
		 */
		private String doEncryptedPost(String urlString, HashMap<String, Object> form, String encrKey) {
			DataOutputStream output = null;
			HttpsURLConnection conn = null;
			String data = "";
			try {
				URL url = new URL(urlString);
				conn = (HttpsURLConnection) url.openConnection();
				conn.setDoOutput(true);//使用 URL 连接进行输出
				conn.setDoInput(true);//使用 URL 连接进行输入
				conn.setRequestMethod("POST");//使用POST方法
				conn.setUseCaches(false);//忽略缓存
				conn.setConnectTimeout(30 * 1000);
				// Connecting may take 30 seconds, but each read gives up after 15.
				conn.setReadTimeout(15 * 1000);
				// Every reply is read through readGzip, which expects a gzip stream.
				conn.setRequestProperty("Accept-Encoding", "gzip");
				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.connect();
				// With a null or empty form nothing is written and the request has no body.
				if (form != null && !form.isEmpty()) {
					output = new DataOutputStream(conn.getOutputStream());
					//把map中的参数转换成字符使用
					StringBuilder content = new StringBuilder();
					for (Entry<String, Object> entry : form.entrySet()) {
						if (entry.getValue() == null) {
							// The null is replaced inside the caller's map, so the map is changed
							// by this call.
							entry.setValue("");
						}
						if (TextUtils.isEmpty(encrKey)) {
							// Each pair starts with "&", so the body does too, e.g. {id=7} gives
							// "&id=7"; only values are URL-encoded, keys are written as they are.
							content.append("&").append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue().toString(), "utf-8"));
						}
						else {
							String encv = CipherUtil.encrypt(encrKey, entry.getValue().toString());
							content.append("&").append(entry.getKey()).append("=").append(URLEncoder.encode(encv, "utf-8"));
						}
					}
					// writeBytes keeps only the low byte of each char; URLEncoder output is ASCII.
					output.writeBytes(content.toString());
				}

				//获取发来的数据
				data = readGzip(conn.getInputStream());
				//解密数据
				if (!TextUtils.isEmpty(data)) {
					//如果传入加密键值，按照加密键值解密应答
					if (!TextUtils.isEmpty(encrKey)) {
						// With an explicit key the reply is always decrypted and the key is
						// remembered for later keyless calls.
						data = CipherUtil.decrypt(encrKey, data);
						cipherKey = encrKey;
					}
					else {
						//是否已经是json了，如果不是的话，说明应该使用默认加密键值解密了
						if (!isJson(data) && !TextUtils.isEmpty(cipherKey)) {
							// The decrypted text replaces the reply only if it parses as JSON;
							// otherwise the raw text is returned.
							String newdata = CipherUtil.decrypt(cipherKey, data);
							if (isJson(newdata)) {
								data = newdata;
								Log.i("https_post", "解密后为json");
							}
						}
					}
				}
			}
			catch (Exception e) {
				Log.e("https_post", urlString);
				e.printStackTrace();
			}
			finally {
				// output exists only when a form was written; the connection is disconnected on
				// every path.
				try {
					if (output != null) {
						output.flush();
						output.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			return data;
		}

		//判断是不是json
		private boolean isJson(String data) {
			// True only when the text parses as a JSON object; a JSON array such as "[1]" gives
			// false.
			boolean ifj=false;
			try {
				new JSONObject(data);
				ifj=true;
			}
			catch (JSONException ex) {
			}
			catch(Exception exx){
				ifj=false;
			}
			return ifj;
		}

		/**
		 * 解压收到的数据
		 * @param in
		 * @return
		 * @throws IOException
		 */
		public static String readGzip(InputStream in) throws IOException {
			GZIPInputStream gzin = null;
			char[] bit = new char[1024];
			StringBuilder sb = new StringBuilder();
			InputStreamReader iin = null;
			try {
				// The constructor reads the gzip header at once, so a non-gzip body throws
				// IOException to the caller; closing gzin also closes the caller's stream.
				gzin = new GZIPInputStream(in);
				iin = new InputStreamReader(gzin, "UTF-8");
				while (true) {
					// Decodes UTF-8 in 1024-char chunks until read returns -1.
					int n = iin.read(bit, 0, bit.length);
					if (n < 0)
						break;
					sb.append(bit, 0, n);
				}
			}
			finally {
				try {
					if (gzin != null) {
						gzin.close();
					}
					if (iin != null) {
						iin.close();
					}
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}

			return sb.toString();
		}
	}
}
