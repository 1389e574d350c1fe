/*
 * Keeps the application context and the AsyncTask handed to taskCancel, so cancel and isCancelled
 * act on that task; before any task is set, cancel does nothing and isCancelled returns false.
 */
package com.belritix.smartmansions.tools;

import android.content.Context;
import android.os.AsyncTask;

public abstract class AbstractGuiCallback<T> implements GuiCallback<T>
{
	Context mApplicationContext;
	private AsyncTask<Void, Void, Void> mTask;

	@Override
	public void cancel()
	{
		if (null != mTask)
		{
			// False means a running doInBackground is not interrupted; only the cancelled flag is
			// set.
			mTask.cancel(false);
		}
	}

	public Context getApplicationContext()
	{
		return mApplicationContext;
	}

	@Override
	public boolean isCancelled()
	{
		return (null != mTask) && mTask.isCancelled();
	}

	@Override
	public boolean onError(Exception e)
	{
		return false;
	}

	public void onProgress(Object progress)
	{
	}

	public void setApplicationContext(Context context)
	{
		mApplicationContext = context;
	}

	@Override
	public void taskCancel(AsyncTask task)
	{
		mTask = task;
	}
}
