package viva.vmag.parser;

import android.os.AsyncTask;

/**
 * @brief 解析任务
 * @comments Runs on the thread pool, not one after another: online, a task can wait inside
 * DataObserver.pagedata2 and would hold up every other article.
 */
public abstract class PaserTask<P, Q, R> extends AsyncTask<P, Q, R> {

	/** Starts the task with no parameters. */
	@SuppressWarnings("unchecked")
	public final AsyncTask<P, Q, R> execute() {
		return executeOnExecutor(THREAD_POOL_EXECUTOR, (P[]) null);
	}
}
