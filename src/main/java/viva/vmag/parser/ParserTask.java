package viva.vmag.parser;

import android.os.AsyncTask;

/**
 * @brief 解析任务
 * @comments Runs one task after another: DataObserver.pagedata2 keeps one reply at a time.
 */
public abstract class ParserTask<P, Q, R> extends AsyncTask<P, Q, R> {

	/** Starts the task with no parameters. */
	@SuppressWarnings("unchecked")
	public final AsyncTask<P, Q, R> execute() {
		// SERIAL_EXECUTOR runs one task at a time across the process. The null array reaches
		// doInBackground as params == null, not as an empty array.
		return executeOnExecutor(SERIAL_EXECUTOR, (P[]) null);
	}
}
