/*
 * Runs off the main thread to set up sound playback and then download the notice list from the
 * resource server into ApplicationContext.systemNotices. It makes up to three HTTP GET attempts,
 * each with its own client and 5-second connect and read timeouts. An exception leads to a
 * one-second pause and another try, while any completed response ends the loop.
 */
package com.jalveren.mahjong;

import com.jalveren.yqdmj.sound.SoundPlayer;
import com.jalveren.mahjong.util.ConfigLoader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import java.io.InputStream;

public final class BulletinFetcher implements Runnable 
{	
	final HomePageActivity activity;

	public BulletinFetcher(HomePageActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		SoundPlayer.init(activity);

		int max = 3;
		
		for (int attempt=0; attempt < max; attempt++)
		{
			HttpClient httpClient = null;
			try 
			{
				// the service reads the resource server from resource.ini meanwhile: each attempt takes it anew
				String url = "http://" + ApplicationContext.resourceIp + ":" + ApplicationContext.resourcePort + "/bulletin";
				httpClient = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 5000);
				HttpConnectionParams.setSoTimeout(httpClient.getParams(), 5000);
				
				HttpGet httpGet = new HttpGet(url);
				HttpResponse response = httpClient.execute(httpGet);
				
				int statusCode = response.getStatusLine().getStatusCode();
				// Only a 200 response with a body updates the notices; other statuses still break
				// out below without a retry.
				if (statusCode == 200) 
				{
					HttpEntity entity = response.getEntity();
					if(entity != null)
					{
						InputStream is = entity.getContent();
						ApplicationContext.systemNotices = ConfigLoader.loadNotices(is);
					}
				}
				break;
				
			} 
			catch (Exception e) {e.printStackTrace();}
			finally
			{
				// Shutting down the connection manager in finally releases this attempt's
				// connection whether the request completed or threw.
				if (httpClient != null) httpClient.getConnectionManager().shutdown();
			}
			
			if (attempt < max - 1) // 异常则重试
			{
				try 
				{
					// Example: failures on attempts 0 and 1 each sleep 1 s; a failure on attempt 2
					// ends the loop with no pause and the notices unchanged.
					Thread.sleep(1000);
				} catch (InterruptedException e) {}
			}
		}
	}
}
