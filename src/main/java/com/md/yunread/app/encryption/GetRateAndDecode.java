/*
 * Runs two jobs at once for one book record and blocks the caller until both finish: fetching the
 * reading rate over HTTP and decrypting the local archive. Both results come back in one holder.
 * Each getInstance call builds a fresh object whose latch reaches zero only once, so one instance
 * serves one getRateAndDecode call.
 */
package com.md.yunread.app.encryption;

import android.content.Context;

import com.dalroro.android.common.utils.Result;
import com.md.yunread.app.net.HttpClient;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GetRateAndDecode {
	private Context context;
	private String recordid;
	private String userid;
	private RateAnDFilePath res;
	private String filePath;
	/**
	 * Each of the two runnables counts down once, and await returns only after both have done so.
	 */
	private CountDownLatch count = new CountDownLatch(2);
	private Executor threadpool = Executors.newFixedThreadPool(2);
	
	
	private GetRateAndDecode(Context context,String recordid,String userid,String filePath){
		this.recordid=recordid;
		this.userid=userid;
		this.context=context;
		this.filePath=filePath;
	}
	
	public static GetRateAndDecode getInstance(Context context,String recordid, String userid, String filePath){
		return new GetRateAndDecode( context,recordid, userid,filePath);
	}
	
	
	public RateAnDFilePath getRateAndDecode(){
		res=new RateAnDFilePath();
		threadpool.execute(gateRate);
		threadpool.execute(decode);
		try {
			// The latch also makes the workers' writes to res visible here. If the thread is
			// interrupted, the holder comes back with only the fields set so far.
			count.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	
	
	Runnable gateRate=new Runnable(){

		@Override
		public void run() {
			HttpClient client = new HttpClient(context);
			try {
				Result<String> result = client.GetReadRate(userid, recordid,"");
				res.rate=result.getRecord();
			} catch (Exception e) {
			}
			// Reached even when the request throws, so a failed lookup leaves rate null instead of
			// blocking the caller forever.
			count.countDown();
		}
		
	};
	
	Runnable decode=new Runnable(){

		@Override
		public void run() {
			res.url=EncryptManager.getInstance().decode(recordid, filePath);
			count.countDown();
		}};
	
	
	
	
	public class RateAnDFilePath{
		public String rate;
		public String url;
	}
}
