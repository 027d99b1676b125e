/*
 * Sends HTTP POST requests and returns the response body as one string, its lines joined without
 * separators. uploadFile sends a multipart form with text fields and one file; postForm sends a
 * single URL-encoded _json field. On any exception each method returns a small JSON error string
 * rather than throwing, so callers always get text back.
 */
package app.audio;

import app.constants.SystemUtils;
import app.util.Logger;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class HttpUploader
{
	public String uploadFile(String url, File file, Map<String, String> params)
	{
		StringBuilder result = new StringBuilder();
		try {
			// The fixed boundary is given both to the entity and to the Content-Type header, so
			// the parts and the header agree.
			String boundary = "----------elkfjlefjewofjklnfkl";
			MultipartEntity httpMultipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, boundary, Charset.defaultCharset());

			// Each parameter becomes a UTF-8 text part; a null params map throws here and ends in
			// the error JSON.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				httpMultipartEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), StandardCharsets.UTF_8));
			}

			// The file goes in the part named file and is labelled image/png whatever its content.
			httpMultipartEntity.addPart("file", new FileBody(file, "image/png"));
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(httpMultipartEntity);
			httpPost.addHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
			DefaultHttpClient httpClient = new DefaultHttpClient();

			HttpResponse response = httpClient.execute(httpPost);
			InputStream inputStream = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

			String line;
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
			inputStream.close();
			reader.close();
		} catch (Exception e) {
			Logger.error("上传出错误", e.toString());
			e.printStackTrace();
			JSONObject json = new JSONObject();
			// Failures return JSON built with result set to 10000.
			SystemUtils.putJson(json, "result", 10000);
			return json.toString();
		}
		return result.toString();
	}

	/**
	 * 向指定 URL 发送POST方法的请求
	 * @param url 发送请求的 URL
	 * @param source 请求内容，作为 _json 参数发送
	 * @return 所代表远程资源的响应结果
	 */
	public String postForm(String url, String source)
	{
		StringBuilder result = new StringBuilder();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			// Android's connection writes a POST body without this; the JVM's refuses to.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Connecting and reading each give up after ten seconds, which leads to the error
			// JSON.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.connect();
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// The source is URL encoded as UTF-8 so characters such as & or = stay in the _json field.
			String content = "_json=" + URLEncoder.encode(source, "UTF-8");
			// Bytes use UTF-8 as the header declares.
			out.write(content.getBytes(StandardCharsets.UTF_8));
			out.flush();
			out.close();

			// 获取响应流
			InputStream inputStream = conn.getInputStream();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

			String str;
			while ((str = bufferedReader.readLine()) != null) {
				result.append(str);
			}
			bufferedReader.close();
			inputStream.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			JSONObject json = new JSONObject();
			// Any failure, including a timeout or an error status that makes getInputStream throw,
			// returns JSON with result 500.
			SystemUtils.putJson(json, "result", 500);
			Log.e("错误呢2", e.toString());
			return json.toString();
		}
		return result.toString();
	}
}
