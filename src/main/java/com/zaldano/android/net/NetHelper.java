/*
 * Loads images from content URIs through the app context's ContentResolver, downloads a file from
 * a URL to a local path, sends form POSTs and fetches text bodies over HTTP and HTTPS. Most
 * failures are logged and turned into an AppException with code 104 and a user-facing message.
 * Image and download methods use Apache HttpClient or BitmapFactory, while doHttpGet goes through
 * httpGet on HttpURLConnection. The only instance state is sslCtx, which doHttpsGet builds lazily
 * through initSSL before its first request; initSSL also changes the default socket factory for
 * every HttpsURLConnection in the process.
 */
package com.zaldano.android.net;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.zaldano.android.app.AppException;
import com.zaldano.android.data.Size;
import com.zaldano.android.util.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import tw.com.ct.app.MyApp;

public class NetHelper {
	
	private static final String LOGTAG = "NetHelper";
	
	/**
	 * Stays null until the first doHttpsGet call on this instance, which runs initSSL to set it.
	 */
	private SSLContext sslCtx;

    /**
     * Returns null only when the URI cannot be opened.
     */
    public Size decodeImageSize(String uri) {
        Size size = null;
        Uri mUri = Uri.parse(uri);
        InputStream is = null;
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds the decoder reads only the header and allocates no pixels, so
        // decodeStream returns null here and only outWidth and outHeight are filled in.
        opts.inJustDecodeBounds = true;
        try {
            is = MyApp.getAppContext().getContentResolver().openInputStream(mUri);
            BitmapFactory.decodeStream(is, null, opts);
            // A Size is built whenever the stream opened, even if the data is not an image;
            // BitmapFactory then leaves the bounds at -1, giving Size(-1, -1) rather than null.
            size = new Size(opts.outWidth, opts.outHeight);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return size;
    }

	/**
	 * Get a bitmap from a URI, with a sample size.
	 * 
	 * @param uri
	 *            The URI of the bitmap.
	 * @param sampleSize
	 *            The sample size for the bitmap to reduce memory consumption.
	 * @return A bitmap.
	 * @throws AppException
	 */
        public Bitmap downloadBitmap(String uri,int sampleSize) throws AppException {
        Bitmap bitmap = null;
        Uri mUri;
        InputStream is = null;
        boolean recycle = false;
        try {
            mUri = Uri.parse(uri);
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel, half of ARGB_8888, so a 500x250 result takes 250,000
            // bytes.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            // The decoder rounds the sample size down to a power of two, so 4 turns a 2000x1000
            // image into 500x250; values of 1 or less decode at full size.
            opts.inSampleSize = sampleSize;
            is = MyApp.getAppContext().getContentResolver().openInputStream(mUri);
            // decodeStream returns null when the data cannot be decoded, so the caller can get
            // null without any exception.
            bitmap = BitmapFactory.decodeStream(is, null, opts);
        } catch (IOException e) {
            Logger.d(LOGTAG, "IOException - " + e.getMessage());
            // openInputStream signals a missing or unopenable URI with FileNotFoundException, an
            // IOException, so it ends up here as code 104.
            throw new AppException(104,
                    "伺服器回覆錯誤。");
        } catch (OutOfMemoryError e) {
            Logger.e(LOGTAG, "downloadBitmap->OutOfMemoryError - " + e.getMessage());
            if (recycle) {
                bitmap.recycle();
            }
            // After an OutOfMemoryError, bitmap is still null because the assignment never
            // completed, so the method requests a GC and returns null instead of throwing.
            System.gc();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

	/**
	 * Download the specified file from given URL and stored in local file path
	 * 
	 * @param url
	 * @param localFileDir
	 * @param filename
	 * @return true if the file was saved, false if any argument is null
	 * @throws AppException
	 */
	public boolean downloadSaveFile(String url, String localFileDir, String filename) throws AppException{
		boolean isSuccess = false;
		Logger.d(LOGTAG, "downloadSaveFile: " + url);

        if(url == null || localFileDir == null || filename == null){
            return isSuccess;
        }

        //replace space character to '%20', or else the url can't be recognized correctly
        int pos = url.lastIndexOf('/');
        URI uri;
        try {
            String newUrl = url.substring(0, pos + 1) + URLEncoder.encode(url.substring(pos + 1), "UTF-8").replace("+", "%20");
            uri = URI.create(newUrl);
            // Re-creating the URI from toASCIIString percent-encodes any non-ASCII characters left
            // in the unencoded prefix; URI.create throws an unchecked IllegalArgumentException on
            // bad syntax, which is not caught here.
            uri = URI.create(uri.toASCIIString());
            Log.v(LOGTAG, "uri: " + uri);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new AppException(100, "AppState.GENERAL_ERROR,");
        }

        // Create and initialize HTTP parameters
        HttpParams params = new BasicHttpParams();
        // Allows 5 s to connect and 15 s between reads, tighter than the 10 s and 20 s in
        // aHttpGet.
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 15000);

        HttpGet get = new HttpGet(uri);

        // Create and initialize default HTTP client
        DefaultHttpClient client = new DefaultHttpClient();
        client.setParams(params);

        HttpEntity entity = null;
        InputStream input = null;
        HttpResponse response = null;
        FileOutputStream output = null;

        // The directory is checked before the request, so a failure to create it throws without
        // any network traffic.
        if(!checkDirectory(localFileDir)){
            throw new AppException(100, "無法建立目錄：" + localFileDir);
        }else {
            try {
                response = client.execute(get);
                entity = response.getEntity();
                input = entity.getContent();
                output = new FileOutputStream(localFileDir + "/" + filename);
                /*
                 * Read bytes to the buffer until there is nothing more to read(-1).
                 */
                int byteCount=0;
                byte[] buffer = new byte[2*1024];
                // Copies in 2 KB chunks, so the file is never held in memory whole; isSuccess
                // becomes true only after the last chunk is written and flushed.
                while ((byteCount = input.read(buffer)) != -1) {
                    output.write(buffer, 0, byteCount);
                }
                output.flush();
                isSuccess = true;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                throw new AppException(104, "伺服器連線錯誤。");
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new AppException(104, "伺服器連線錯誤。");
            } catch (IOException e) {
                e.printStackTrace();
                throw new AppException(104,
                        "伺服器回覆錯誤。");
            } finally{
                try {
                    if (input != null) {
                        input.close();
                    }

                    if (output != null) {
                        output.close();
                    }

                } catch (IOException e) {
                }
            }
        }
		return isSuccess;
	}

    /**
     * Returns true if the path already exists, otherwise the result of mkdirs, which also creates
     * missing parent directories.
     */
    private boolean checkDirectory(String dirPath){
        boolean isSuccess = false;
        File folder = new File(dirPath);
        if(folder.exists()){
            isSuccess = true;
        }else {
            Logger.d(LOGTAG, "make directory : " + dirPath);
            isSuccess = folder.mkdirs();
        }
        return isSuccess;
    }
	
	public String doHttpPost(String url, List<NameValuePair> namePairs) throws AppException{
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        try {
			// The form body is encoded as UTF-8, as in getQuery.
			httppost.setEntity(new UrlEncodedFormEntity(namePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			// Only status 200 returns the body; every other status, including other 2xx codes,
			// throws code 104.
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK){
		        // EntityUtils decodes the body with the charset from the Content-Type header,
		        // falling back to ISO-8859-1 when none is given.
		        return EntityUtils.toString(response.getEntity());
			} else {
				Logger.e(LOGTAG, "Server response not OK - "+ response.getStatusLine().getReasonPhrase());
				throw new AppException(104, "伺服器回覆錯誤。");
			}
        } catch (ClientProtocolException e) {
			Logger.e(LOGTAG, "ClientProtocolException - " + e.getMessage());
			throw new AppException(104, "連線錯誤。");
		} catch (IOException e) {
			Logger.e(LOGTAG, "IOException - " + e.getMessage());
			throw new AppException(104, "伺服器回覆錯誤。");
		}
	}

    /**
     * Returns the body on status 200, the string "false" for other codes that still yield an input
     * stream, null for non-IO exceptions, and throws AppException for IOException.
     */
    public String doHttpPost2(String strUrl, ContentValues mContentValues)
            throws AppException {
        URL url = null;
        OutputStream os = null;
        InputStream is = null;
        HttpURLConnection conn = null;

        String strRet = "";
        String getData = "";

        try {
            url = new URL(strUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Accept", "*/*");

            os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                    os));

            // getQuery output is pure ASCII after URL-encoding, so the writer's default charset
            // does not change the bytes sent.
            writer.write(getQuery(mContentValues));

            writer.flush();

            int responseCode = conn.getResponseCode();
            android.util.Log.d("doHttpPost2", " The status code is " + responseCode);

            is = conn.getInputStream();

            // HttpURLConnection.getInputStream throws for status 400 and above, so those responses
            // end in the IOException branch; only other non-200 codes reach the "false" result.
            if (responseCode == HttpURLConnection.HTTP_OK) {

                InputStreamReader isReader = new InputStreamReader(is);

                // Reads one character at a time with the platform default charset and appends to a
                // String, which copies the whole string on each append.
                int data = isReader.read();

                while (data != -1) {
                    char current = (char) data;
                    data = isReader.read();
                    getData += current;
                }
                return getData;
            } else {
                strRet = "false";
                Log.i("Result",
                        "false");
            }
        } catch (IOException e1) {
            Logger.e(LOGTAG, "IOException - " + e1.getMessage());
            throw new AppException(104,
                    "伺服器回覆錯誤。");
        } catch (Exception e) {
            e.printStackTrace();
            // Any non-IO exception, such as a RuntimeException, is printed and reported as null
            // rather than as an AppException.
            return null;
        } finally {

            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }

            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return strRet;
    }

    /**
     * Joins the entries as name=value pairs with '&', each URL-encoded as UTF-8; {name: "a b", n:
     * 1} gives "name=a+b&n=1", with the order set by the ContentValues iteration. Null values
     * become the text "null", and an empty set yields an empty string.
     */
    private String getQuery(ContentValues mContentValues)
            throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, Object> pair : mContentValues.valueSet()) {
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(pair.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(String.valueOf(pair.getValue()),
                    "UTF-8"));
        }
        Log.i("Result",
                result.toString());

        return result.toString();
    }

    /**
     * Buffers the whole stream before decoding as UTF-8, so multi-byte characters split across 1
     * KB reads still decode correctly.
     */
    private String streamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    public String doHttpGet(String url) throws AppException {
        // Public entry for plain GETs; it uses the HttpURLConnection path, not aHttpGet.
        return httpGet(url);
    }

	/**
	 * HTTP GET using Apache HttpClient.
	 */
    private String aHttpGet(String url) throws AppException{
    	String ret = null;

    	// A null URL is rejected up front with code 111; URI.create would otherwise fail with an
    	// unchecked exception.
    	if(url == null){
			throw new AppException(111, "無URL資料");
		}

        // Create and initialize HTTP parameters
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 20000);

        HttpGet getMethod = new HttpGet(URI.create(url));
        Log.v(LOGTAG, "httpget: " + getMethod.toString());

        // Create and initialize default HTTP client
        DefaultHttpClient client = new DefaultHttpClient();
        client.setParams(params);

        HttpEntity entity = null;
        HttpResponse response = null;
        InputStream input = null;

        try {
            response = client.execute(getMethod);
            int statusCode = response.getStatusLine().getStatusCode();
            Logger.d(LOGTAG, "=========> Http GET Status Code - " + statusCode);
            // 錯誤處理
            if(statusCode != HttpURLConnection.HTTP_OK){
                // Non-200 responses map 404 and 403 to specific messages and every other code to a
                // generic one, all with code 104, before any body is read.
                if(statusCode == HttpURLConnection.HTTP_NOT_FOUND){
                    throw new AppException(104, "資料不存在，無法下載檔案");
                }else if(statusCode == HttpURLConnection.HTTP_FORBIDDEN){
                    throw new AppException(104, "禁止存取，無法下載檔案");
                }else {
                    throw new AppException(104, "無法下載檔案");
                }
            }

            entity = response.getEntity();
            input = entity.getContent();

            // Decoding as UTF-8 ignores any charset the server declares.
            ret = streamToString(input);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            throw new AppException(104, "下載失敗", e);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new AppException(104, "下載失敗", e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new AppException(104, "下載失敗，請檢查網路連線！", e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }

        }
        return ret;
    }

    /**
     * A null url makes URI.create throw NullPointerException, and illegal characters make it throw
     * IllegalArgumentException; neither is wrapped in AppException.
     */
    private String httpGet(String url) throws AppException{
		BufferedReader reader = null;
		HttpURLConnection conn = null;

		URI uri = URI.create(url);
		Log.v(LOGTAG, "url: " + uri.toASCIIString());

        try {
        	// toASCIIString percent-encodes non-ASCII characters before java.net.URL sees them.
        	conn = (HttpURLConnection) new URL(uri.toASCIIString()).openConnection();
            // Lets a response cache installed in the process serve or store this response.
            conn.setUseCaches(true);
            // Connect and read timeouts, as in aHttpGet.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.connect();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String NL = System.getProperty("line.separator");
            String line = "";
            while ((line = reader.readLine()) != null) {
                // readLine strips each line ending and the platform separator is appended after
                // every line, including the last, so "a\r\nb" comes back as "a\nb\n".
                sb.append(line + NL);
            }
            Logger.d(LOGTAG, "Http GET finished.");
            return sb.toString();
        } catch (MalformedURLException e) {
            Logger.d(LOGTAG, "MalformedURLException - " + e.getMessage());
            throw new AppException(104, "無法連線到網址:" + url);
		} catch (SocketTimeoutException e) {
        	// MalformedURLException and SocketTimeoutException are subclasses of IOException, so
        	// they must be caught before it to get their own messages.
        	Logger.d(LOGTAG, "SocketTimeoutException - " + e.getMessage());
        	throw new AppException(104, "無法連線到伺服器，請檢查網路連線後再試！");
		} catch (IOException e) {
            Logger.d(LOGTAG, "IOException - " + e.getMessage());
            throw new AppException(104, "無法連線到伺服器，請檢查網路連線後再試！\n" + url);
        } finally {
            // Runs on success and failure alike, so "Finished" is logged even after an exception.
            Logger.d(LOGTAG, "=========> Http GET Finished - " + url);
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {

                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
	
	/**
	 * Only a connect timeout is set, so a server that accepts the connection but never sends can
	 * block the read indefinitely.
	 */
	public String doHttpsGet(String url) throws AppException {
		
		String jsonString = null;
		
    	// Set up the SSL context on first use
		if (sslCtx == null) {
			// Lazy setup means the global default socket factory is replaced on the first HTTPS
			// call of each NetHelper instance.
			initSSL();
		}
		
        HttpsURLConnection connection = null;
        BufferedReader reader = null;

    	try {
    		connection = (HttpsURLConnection) new URL(url).openConnection();
    		
    		connection.setConnectTimeout(10000);
    		// No output: on Android setDoOutput(true) turns the GET into a POST.
    		connection.setDoOutput(false);  
    		connection.setDoInput(true);
    		connection.connect(); 

    		reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
    		
			StringBuffer sb = new StringBuffer();
			String line = "";
			while ((line = reader.readLine()) != null) {
				// Lines are joined with no separator, so line breaks are dropped: "{\n\"a\":1\n}"
				// becomes "{\"a\":1}".
				sb.append(line);
			}
			jsonString = sb.toString();
		} catch (MalformedURLException e) {
			Logger.d(LOGTAG, "MalformedURLException - " + e.getMessage());
			throw new AppException(104, "伺服器連線錯誤。");
		} catch (IOException e) {
			Logger.d(LOGTAG, "IOException - " + e.getMessage());
			throw new AppException(104, "伺服器回覆錯誤。");
		} finally{
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {

				}
			}
			if (connection != null) {
				connection.disconnect();
			}			
		}
        
        return jsonString;
    }
	
	/**
	 * Passing null key and trust managers makes the context use the platform defaults, so
	 * certificates are checked against the system trust store.
	 */
	private void initSSL() throws AppException {
		try {
			sslCtx = SSLContext.getInstance("TLS");
			// Use the platform's default trust managers
			sslCtx.init(null, null, new SecureRandom());
			// Sets the factory for all HttpsURLConnections opened afterwards in the process, not
			// only those made by this class.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslCtx.getSocketFactory());
		} catch (Exception e) {
			// Any setup failure is reported with code 104 and a null message, and sslCtx may keep
			// the half-initialized context.
			throw new AppException(104, null);
		}
	}

}
