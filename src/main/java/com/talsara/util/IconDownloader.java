/*
 * Loads images from URLs into ImageViews on background tasks. download first puts a placeholder
 * drawable into the view, holding a weak link to its task, and then starts the task. When the
 * bitmap arrives, the task sets it only if the view still shows that same placeholder, so a view
 * reused for another URL keeps the newer result. cancelPotentialDownload reads the same
 * placeholder to stop an older task. Weak references keep the placeholder from holding the task
 * alive, and the task from holding the view alive.
 */
package com.talsara.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

public class IconDownloader
{
	public void download(String urlStr, ImageView imageView)
	{
		BitmapDownloaderTask bitmapDownloaderTask = new BitmapDownloaderTask(imageView);
		DownloadedDrawable downloadedDrawable = new DownloadedDrawable(bitmapDownloaderTask);
		// Setting the placeholder links the view to this task; onPostExecute later checks that
		// link before touching the view.
		imageView.setImageDrawable(downloadedDrawable);
		bitmapDownloaderTask.execute(urlStr);
	}
	
	private Bitmap getImageFromURL(String url)
	{
		Bitmap result = null;
		try
		{
			URL u = new URL(url);
			URLConnection urlConnection = u.openConnection();
			urlConnection.connect();
			int contentLength = urlConnection.getContentLength();
			// getContentLength gives -1 when the length is unknown, so the buffer is sized to the
			// whole body only for a positive length, and otherwise uses the default size.
			BufferedInputStream bufferedInputStream = contentLength > 0
					? new BufferedInputStream(urlConnection.getInputStream(), contentLength)
					: new BufferedInputStream(urlConnection.getInputStream());
			FlushedInputStream flushedInputStream = new FlushedInputStream(bufferedInputStream);
			result = BitmapFactory.decodeStream(flushedInputStream);
			bufferedInputStream.close();
			flushedInputStream.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();;
		}
		return result;
	}

	public static boolean cancelPotentialDownload(String url, ImageView imageView)
	{
		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
		if (bitmapDownloaderTask != null)
		{
			String bitmapUrl = bitmapDownloaderTask.url;
			// url is assigned only once doInBackground runs, so a task that has not started yet
			// reads as null and is cancelled even for the same URL; false means the running task
			// already fetches this URL.
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url)))
			{
				bitmapDownloaderTask.cancel(true);
			}
			else
			{
				return false;
			}
		}
		return true;
	}

	private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView)
	{
		if (imageView != null)
		{
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable)
			{
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}
	
	static class DownloadedDrawable extends ColorDrawable
	{
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;
		public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask)
		{
			this.bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
		}
		
		public BitmapDownloaderTask getBitmapDownloaderTask()
		{
			return bitmapDownloaderTaskReference.get();
		}
	}
	
	private class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap>
	{
		private String url;
		private final WeakReference<ImageView> imageViewReference;
		public BitmapDownloaderTask(ImageView imageView)
		{
			imageViewReference = new WeakReference<ImageView>(imageView);
		}
		
		@Override
		protected Bitmap doInBackground(String... params)
		{
			url = params[0];
			return getImageFromURL(params[0]);
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			if (isCancelled())
			{
				bitmap = null;
			}

			if(imageViewReference != null)
			{
				ImageView imageView = imageViewReference.get();
				BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
				// The bitmap is set only while the view's placeholder still points to this task. A
				// null bitmap from a failed download replaces the placeholder with no image.
				if(this == bitmapDownloaderTask)
				{
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}
	
	private static class FlushedInputStream extends FilterInputStream
	{
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}
		
		@Override
		public long skip(long n) throws IOException
		{
			long totalBytesSkipped = 0L;
			// The underlying skip may return 0 before the end of the stream, so reading one byte
			// tells a pause from the end. Example: for skip(10), if in.skip gives 4, then 0, and
			// read returns a byte, the total is 5 and the loop goes on for the last 5.
			while (totalBytesSkipped < n)
			{
				long bytesSkipped = in.skip(n-totalBytesSkipped);
				if(bytesSkipped == 0L)
				{
					int b = read();
					
					if(b < 0)
					{
						break;
					}
					else
					{
						bytesSkipped = 1;
					}
				}
				
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
}
