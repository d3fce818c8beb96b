/*
 * Sends the app's HTTP requests and hands back the body text or a downloaded file. Each request
 * first calls setProxy, which rewrites process-wide proxy system properties from the current
 * network type, so the proxy a request sees is whatever the latest setProxy call set. doGet uses
 * the Apache client with gzip support and reports errors as ApiException. doPost uses
 * HttpURLConnection and returns null on error. downloadFile streams into a .tmp file that can be
 * resumed, renames it when complete and reports through a ProgressListener.
 */
package com.pelrorel.hmusic.api.http;

import android.util.Log;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.api.ApiException;
import com.pelrorel.hmusic.util.CacheUtil;
import com.pelrorel.hmusic.util.NetworkState;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 工具类，用于以http方式访问指定的地址
 */
public final class HttpCaller {

	private static final boolean debug = RingExpertManager.debug;// 调试开关

	/**
	 * Reads the whole stream as text in the platform default charset and ends every line, the last
	 * one included, with "\n". An IOException mid-read is thrown, so no partial text is returned.
	 * The stream is always closed.
	 */
	private static String readStream(InputStream inputStrem) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStrem));
		
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				inputStrem.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * http Get方式请求
	 * 
	 * @return String
	 * @param url
	 *            请求地址
	 * @throws ApiException
	 */
	public static String doGet(String url) throws ApiException {
		// Only '#' and space are escaped, e.g. "a b#c" becomes "a%20b%23c"; other characters go
		// out as given.
		url = url.replaceAll("#", "%23").replaceAll(" ", "%20");// 替带特殊字符
		if (debug) Log.d("HttpCaller", "enter HttpCaller.doGet " + url);

		String result = null;
		setProxy();// 设置代理
		HttpClient client = new DefaultHttpClient();// 创建HttpClient对象
		HttpGet httpGet = new HttpGet(url);
		client.getParams().setIntParameter("http.connection.timeout", 10000);
		client.getParams().setIntParameter("http.socket.timeout", 15000);
		try {
			HttpResponse response;
			try {
				// 设置请求头
				httpGet.addHeader("Accept", "*/*");
				httpGet.addHeader("Accept-Encoding", "gzip");
				httpGet.addHeader("Charset", "UTF-8");
				httpGet.addHeader("Content-Type", "application/text");

				response = client.execute(httpGet);
			}catch (UnknownHostException uke) {
				// 无法判断为无效URL
				Log.e("HttpCaller", "HttpCaller.doGet unknown host");
				ApiException exception = new ApiException();
				exception.setMessage(uke.getLocalizedMessage());
				throw exception;
			} catch (SocketException se) {
				// 网络故障
				Log.e("HttpCaller", "HttpCaller.doGet Socket Exception");
				ApiException exception = new ApiException();
				exception.setMessage(se.getLocalizedMessage());
				throw exception;
			}
			

			// 执行访问
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// HTTP执行结果OK
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream instream = entity.getContent();
					// The gzip wrapper is used only when the Content-Encoding value contains
					// "gzip"; otherwise the bytes are read as plain text.
					if(entity.getContentEncoding()!=null&&entity.getContentEncoding().getValue()!=null
							&& entity.getContentEncoding().getValue().contains("gzip")) {
						// gzip压缩
					    instream = new GZIPInputStream(instream);
					}
					// The body must be read here, inside the try, because the finally shuts the
					// client's connection manager down, and that closes the connection under the
					// stream.
					result = readStream(instream);// 读取结果字符串
				}
			}else{
				Log.e("HttpCaller", "HttpCaller.doGet getStatusCode!=200,code="+response.getStatusLine().getStatusCode());
				// Any status other than 200 fails, with the whole status line, such as "HTTP/1.1
				// 404 Not Found", as the message.
				ApiException exception = new ApiException();
				exception.setMessage(response.getStatusLine().toString());
				throw exception;
			}
		}catch (ClientProtocolException cpe) {
			// ----http协议异常
			ApiException exception = new ApiException();
			exception.setMessage(cpe.getMessage());
			throw exception;
		}catch (Exception e) {
			// 其他未知原因
			ApiException exception = new ApiException();
			exception.setMessage(e.getMessage());
			throw exception;
		} finally {
			client.getConnectionManager().shutdown();
		}
		
		// 移动CMWAP网络特殊处理， 即当访问特定的URL时，是回应以<wml><go href= 结尾的情况下无返回结果，需要进行重试操作
		if(result != null && result.indexOf("onenterforward") > 0){
			if(debug) Log.d("HttpCaller", "get result, data is," + result);
			// The next URL is the text between the first `<go href="` and the following quote,
			// with "&amp;" turned into "&", e.g. "a?x=1&amp;y=2" becomes "a?x=1&y=2"; a link
			// holding ".mp3?" after its first character is not followed, and the page itself is
			// returned.
			String str = CacheUtil.extractBetween(result, "<go href=\"", "\"");
			if(str != null && str.indexOf(".mp3?") <= 0){
				url = str.replaceAll("&amp;", "&");
				return doGet(url);
			}
		}
		return result;
	}

	/**
	 * http Post方式请求
	 * 
	 * @return String
	 * @param url
	 *            请求地址
	 * @param content
	 */
	public static String doPost(String url, String content){
		url = url.replaceAll("#", "%23").replaceAll(" ", "%20");// 替带特殊字符
		if(debug) Log.d("HttpCaller", "enter HttpCaller.doPost,url=" + url + ",content="+content);

		String result = null;
		HttpURLConnection conn = null;
		try {
			// Any error from here on, including a malformed URL, a null content or an error status
			// that makes getInputStream throw, is logged and gives null.
			URL postUrl = new URL(url);
			// 打开连接
			setProxy();
			conn = (HttpURLConnection) postUrl.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// Post 请求不能使用缓存
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// 设置请求属性
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");// 设置编码
			conn.setRequestProperty("Content-Type", "application/text");

			// These are process-wide system properties, not timeouts set on this connection
			// object.
			System.setProperty("sun.net.client.defaultConnectTimeout", "10000");// 连接超时
			System.setProperty("sun.net.client.defaultReadTimeout", "10000"); // 读操作超时

			// 进行文件业务请求
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// The server gets the UTF-8 bytes of content followed by CRLF.
			dos.write(content.getBytes("utf-8"));// 写请求内容
			dos.writeBytes("\r\n");// 换一行请求用
			dos.flush();

			// 读取返回响应
			// 获取响应输入流对象
			InputStream dis = conn.getInputStream();

			result = readStream(dis);

			dos.close();

		} catch (Exception e) {
			Log.e("HttpCaller", "doPost error,"+e.getLocalizedMessage());
			result = null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}

		return result;
	}

	/**
	 * 针对WAP上网方式设置代理
	 */
	private static void setProxy() {
	
		// On a mobile network without Wi-Fi the HTTP proxy properties point at a fixed host and
		// port 80; otherwise all three are removed and requests go direct.
		Properties prop = System.getProperties();
		if (NetworkState.isMobileNetwork() && !NetworkState.isWifiConnected()) {
			System.getProperties().put("proxySet", "true");
			prop.setProperty("http.proxyHost", "10.0.0.172");
			prop.setProperty("http.proxyPort", "80");
		} else {
			System.getProperties().put("proxySet", "false");
			prop.remove("proxySet");
			prop.remove("http.proxyHost");
			prop.remove("http.proxyPort");
		}
		
	}
	
	/**
	 * 下载文件
	 * @param sourceURL
	 * @param filename
	 * @param continuable			是否支持断点续传
	 * @param bufferSize
	 * @param listener
	 */
	public static boolean downloadFile(String sourceURL, String filename, boolean continuable, int bufferSize, final ProgressListener listener){
		// Returns true when the file was completed and renamed or the listener cancelled; returns
		// false on any failure, after onFailed when a listener is given.
		boolean ret = false;
		if(debug) Log.d("HttpCaller", "downloadFile,sourceURL="+sourceURL);
		HttpURLConnection httpConnection = null;
		
		try {
			String tmpFile = filename + ".tmp";
			// filename must contain '/'; without one, lastIndexOf gives -1, substring throws, and
			// the catch reports a failure.
			String path = tmpFile.substring(0, tmpFile.lastIndexOf("/"));// 下载的路径
			
			File file = new File(path);
			file.mkdirs();						// 建立目录
			
			int downloadFileSize = 0;

			// 判断断点续传
			if(continuable){
				// The resume offset comes from CacheUtil.getFileLength on the .tmp path, cast to
				// int; above zero it adds a RANGE header such as "bytes=5000-".
				downloadFileSize = (int)CacheUtil.getFileLength(tmpFile);
			}
			
			setProxy();
			URL url = new URL(sourceURL);
			httpConnection = (HttpURLConnection) url.openConnection();
			
			if(downloadFileSize > 0){
				// 设置续传参数
				httpConnection.addRequestProperty("RANGE", String.format("bytes=%d-", downloadFileSize));
			}

			System.setProperty("sun.net.client.defaultConnectTimeout", "10000");// 连接超时
			System.setProperty("sun.net.client.defaultReadTimeout", "10000"); // 读操作超时

			
			// 发送请求
			httpConnection.setRequestMethod("GET");
			// no request body: output would turn this GET into a POST
			httpConnection.setDoOutput(false);
			httpConnection.connect();

			// A cancel seen right after connecting ends with true; the finally still disconnects.
			if(listener != null && listener.isCancelled()){
				Log.d("HttpCaller","download task is cancelled");
				listener.onCancelled();
				return true;
			}
			
			Log.d("HttpCaller","downloadFile, responseCode=" + httpConnection.getResponseCode());
			if(httpConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP){
				// 重定向
				Log.d("HttpCaller","downloadFile, Location=" + httpConnection.getHeaderField("Location"));
			}
			
			// A server that ignores RANGE answers 200 with the whole file, written over the part on
			// disk.
			if(downloadFileSize > 0 && httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
				downloadFileSize = 0;
			// The total is the response length plus the bytes kept: 5000 kept and a 206 of length
			// 15000 give 20000. An unknown length (-1) gives offset - 1, so -1 on a fresh start.
			int fileSize = httpConnection.getContentLength() + downloadFileSize;
			
			int responseCode = httpConnection.getResponseCode();
			
			// Codes below 300 are streamed unless a resumable call gets a known total under 3 KB
			// (3072 bytes); a negative total, from an unknown length, is still streamed.
			if(responseCode < HttpURLConnection.HTTP_MULT_CHOICE && (!continuable || fileSize < 0 || fileSize >= 3 * 1024)){
				// 断点续传情况下，文件大小小于指定位置时返回失败
				if(listener != null) listener.onProgress(fileSize, downloadFileSize, tmpFile);
				
				InputStream input = httpConnection.getInputStream();
				// Each chunk reopens the .tmp file, seeks to the running offset and closes it
				// again, so the file on disk ends at the offset a later resume starts from.
				byte[] buffer = new byte[bufferSize];
				int count = 0;
				// Cancellation is checked before each read, so nothing more is read once
				// cancelled; end of stream (-1) also ends the loop.
				while((listener == null || !listener.isCancelled()) &&
						(count = input.read(buffer)) > 0){
					RandomAccessFile output = new RandomAccessFile(tmpFile,"rw");
					try {
						output.seek(downloadFileSize);
						output.write(buffer,0,count);
					} finally {
						output.close();
					}
					downloadFileSize += count;
					
					if(listener != null) listener.onProgress(fileSize, downloadFileSize, tmpFile);
				}
				if(listener != null) listener.onProgress(fileSize, downloadFileSize, tmpFile);
				
				// With an unknown length the total is offset - 1, so any stream that reached its
				// end counts as complete here.
				if(downloadFileSize >= fileSize){
					// 从tmp文件重命名
					file = new File(tmpFile);
					// At most four rename attempts, 100 ms apart; a tmp file still there fails the
					// download.
					int retry = 3;
					while(!file.renameTo(new File(filename)) && retry > 0){
						if(debug) Log.e("HttpCaller","download file rename failed,filename=" + filename);
						Thread.sleep(100);
						retry--;
					}
					// The .tmp file still existing after the tries is what decides failure; the
					// IOException goes to the catch, which calls onFailed and leaves false.
					if(file.exists()) throw new IOException("rename failed,filename=" + filename);

					httpConnection.disconnect();
					
					ret = true;
					if(debug) Log.d("HttpCaller","download file finished,filename=" + filename);

					if(listener != null) listener.onComplete(downloadFileSize, filename);
				}else{
					// A short read keeps the .tmp file, so a later resumable call can continue
					// from it.
					if(listener != null && listener.isCancelled()){
						Log.d("HttpCaller","download task is cancelled");
						listener.onCancelled();
						ret = true;
					}else{
						if(listener != null) listener.onFailed();
						Log.e("HttpCaller",String.format("download file failed,total=%d,downloaded=%d",fileSize, downloadFileSize));
					}
				}
			}else if(responseCode == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE 
					&& downloadFileSize >= fileSize
					&& fileSize > 3 * 1024){
				// 已经下载的文件尺寸超出范围
				if(listener != null) listener.onProgress(fileSize, downloadFileSize, tmpFile);
				
				// 从tmp文件重命名
				file = new File(tmpFile);
				int retry = 3;
				while(!file.renameTo(new File(filename)) && retry > 0){
					if(debug) Log.e("HttpCaller","download file rename failed,filename=" + filename);
					Thread.sleep(100);
					retry--;
				}
				if(file.exists()) throw new IOException("rename failed,filename=" + filename);

				httpConnection.disconnect();
				
				ret = true;
				if(debug) Log.d("HttpCaller","download file finished,filename=" + filename);

				if(listener != null){
					listener.onProgress(fileSize, downloadFileSize, tmpFile);
					listener.onComplete(downloadFileSize, filename);
				}
			}else{
				// Any other response, such as a 3xx, 4xx or 5xx, fails and leaves the .tmp file as
				// it is.
				if(listener != null) listener.onFailed();
				Log.e("HttpCaller",String.format(
						"download file failed,total=%d,downloaded=%d,responseCode=%d",
						fileSize, downloadFileSize, responseCode));
			}
		}catch (Exception e) {
			// 任何异常都处理为下载失败
			Log.e("HttpCaller","download file failed,"+e.getLocalizedMessage());
			if(listener != null) listener.onFailed();
		} finally {
			if (httpConnection != null)
				httpConnection.disconnect();
		}

		return ret;
	}
	
	/**
	 * 下载文件
	 * @param sourceURL
	 * @param filename
	 * @param continuable
	 * @param listener
	 */
	public static boolean downloadFile(String sourceURL, String filename, boolean continuable, final ProgressListener listener){
		// The default buffer is 20 KB (20480 bytes).
		return downloadFile(sourceURL, filename, continuable, 1024 * 20, listener);
	}

	/**
	 * 下载文件，忽略任何异常
	 * @param sourceURL
	 * @param filename
	 */
	public static boolean downloadFile(String sourceURL, String filename){
		// No resume and no listener: only the return value tells the outcome.
		return downloadFile(sourceURL, filename, false, null);
	}
}
