/*
 * Fetches an XML document over HTTP in two background steps and reports it to a listener. load
 * runs HttpConnection, which opens a GET connection and accepts only status 200. Its
 * onPostExecute, on the UI thread, hands the open stream to InputStreamToDocumentParser, which
 * parses and normalizes it and calls ListenerCallback. Both the document and any error reach the
 * listener from a background thread, and stop cancels whichever task has been created.
 */
package com.alterio.FFAndroidPhoneDev.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class WebServiceDocument {
	FFEventListener listener = null;
	String URL = null;
	HttpConnection loader = null;
	/**
	 * Only stores the URL and the listener; nothing is fetched until load is called.
	 */
	public WebServiceDocument(String url, FFEventListener callback) {
		listener = callback;
		URL = url;
	}

	public void load() {
		loader = new HttpConnection();
		loader.execute(URL);
	}

	void ListenerCallback(Document doc) {
		Log.i("MyTag", "ListenerCallback listener" + listener);
		if (listener != null) {
			Log.i("MyTag", "ListenerCallback doc" + doc);
			listener.onComplete(doc);
		}
	}

	/**
	 * Every connection, status or parse failure is reported here through onError.
	 */
	void ListenerCallback(Throwable error) {
		if (listener != null) {
			listener.onError(error);
		}
	}

	private class InputStreamToDocumentParser extends
			AsyncTask<InputStream, Void, Document> {



		protected Document doInBackground(InputStream... in) {
			InputStream stream = in[0];
			try {
				Log.i("MyTag", "Starting parsing XML + " + in.length);
				Log.i("MyTag", "DocumentBuilderFactory");
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				// keep external entities out of the parsed document where the parser supports it
				try {
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException e) {
					Log.i("MyTag", "External entity features not supported " + e.getMessage());
				}
				Log.i("MyTag", "DocumentBuilder");
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc;
				Log.i("MyTag", "parsing XML  " + in[0].available());
				
					// Parsing consumes the stream; the finally block closes it whether or not
					// parsing succeeded.
					doc = db.parse(in[0]);
			
				Log.i("MyTag", "Document Element normalize");
				// normalize merges adjacent text nodes and drops empty ones, so readers see one
				// text node per run of text.
				doc.getDocumentElement().normalize();
				Log.i("MyTag", "normalized XML + " + doc.toString());
				ListenerCallback(doc);
				Log.i("MyTag", "DID ListenerCallback doc + ");
			} catch (SAXException e) {
				Log.i("MyTag", "SAXException " + e.getMessage());
				ListenerCallback(e);
			} catch (ParserConfigurationException e) {
				Log.i("MyTag", "ParserConfigurationException " + e.getMessage());
				ListenerCallback(e);
			} catch (IOException e) {
				Log.i("MyTag", "IOException " + e.getMessage());
				ListenerCallback(e);
			}
			catch (Exception e) {
				Log.i("MyTag", "Exception " + e.toString());
				ListenerCallback(e);
			}
			finally {
				try {
					stream.close();
				} catch (IOException e) {
					Log.i("MyTag", "IOException on close " + e.getMessage());
				}
			}
		
			return null;
		}

	}


	public void stop() {
		if (loader != null) {
			loader.stop();
		}
	}

	// will use async to fetch http stream


	private class HttpConnection extends AsyncTask<String, Void, InputStream> {
		InputStreamToDocumentParser parser=null;

		/**
		 * Redirects are followed, and any status other than 200, such as 404 or 304, becomes an
		 * IOException whose message no longer carries the original cause.
		 */
		private InputStream OpenHttpConnection(String urlString)
				throws IOException {
			InputStream in = null;
			int response = -1;
			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();

			if (!(conn instanceof HttpURLConnection))
				throw new IOException("Not an HTTP connection");

			try {
				HttpURLConnection httpConn = (HttpURLConnection) conn;
				httpConn.setAllowUserInteraction(false);
				httpConn.setInstanceFollowRedirects(true);
				httpConn.setRequestMethod("GET");
				httpConn.connect();
				response = httpConn.getResponseCode();

				if (response == HttpURLConnection.HTTP_OK) {
					 
					in= httpConn.getInputStream();
					
				} else{
					throw new Exception("Not an HTTP connection");
				}
				
				
			} catch (Exception ex) {
				// Reported once, by doInBackground, which catches this IOException.
				Log.i("MyTag", "Error connecting" + ex.getMessage());
				throw new IOException("Error connecting");
			}
			return in;
		}
		/**
		 * Calling cancel(true) before onPostExecute keeps the parser from starting, because
		 * AsyncTask skips onPostExecute for a cancelled task.
		 */
		public void stop(){
			cancel(true);
			if(parser!=null){
				parser.cancel(true);
			}
		}
		@Override
		protected InputStream doInBackground(String... url) {
			InputStream in = null;
			try {
				Log.i("MyTag", "Http connecting" + url[0]);
				in = OpenHttpConnection(url[0]);
			} catch (Exception e) {
				Log.i("MyTag", "Error connecting" + e.getMessage());
				ListenerCallback(e);
			}
			// On failure the result is null, so onPostExecute starts no parser.
			return in;
		}

		/**
		 * Runs on the UI thread; the parser is kept in a field so that stop can cancel it.
		 */
		protected void onPostExecute(InputStream in) {
			if(in!=null){
				parser = new InputStreamToDocumentParser();
				parser.execute(in);
			}
		}
	}
	
}
