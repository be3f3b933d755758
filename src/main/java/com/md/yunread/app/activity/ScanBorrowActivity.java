/*
 * Checkout screen for a borrow order built from books already chosen in the shared cart. It takes
 * positions into ShoppingCanst.list, totals the prices of selectable books, loads the reader's
 * addresses and checks whether the shown address can be delivered to, then submits the order.
 * onCreate binds the views, asks for the reader's borrow rules and free-postage threshold, then
 * builds the book list and requests the addresses. Each address shown starts a deliverability
 * check that sets bt_if and the confirm button colour. Picking another address goes through
 * CaiyunAddressManage, onActivityResult, the handler and showInfo. The async callbacks share
 * allPrice, addid, bt_if and ShoppingCanst.addressList.
 */
package com.md.yunread.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.md.yunread.app.R;
import com.md.yunread.app.adapter.shopinfo_listadapter;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.Address;
import com.md.yunread.app.model.Borrowcartlist;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.model.ShoppingCanst;
import com.md.yunread.app.model.UserInfo;
import com.md.yunread.app.service.BookService;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.TipDialogCallback;
import com.md.yunread.app.service.UserCall;
import com.md.yunread.app.service.onYesOnclickListener;
import com.md.yunread.app.util.MyLog;
import com.md.yunread.app.util.TipUtil;
import com.md.yunread.app.util.Tools;
import com.md.yunread.app.widget.ScanActionDialog;
import com.md.yunread.app.widget.SeListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanBorrowActivity extends Activity
{

	private static final String TAG = "ScanBorrowActivity";

	/**
	 * Request code for the address picker; onActivityResult only handles results that carry this
	 * code.
	 */
	private static int REQUESTCODE = 1;
	private Activity mActivity;

	private LinearLayout ll_address;

	private SeListView list_view;
	private com.md.yunread.app.adapter.shopinfo_listadapter adapter;
	private List<Borrowcartlist> booksParam;

	private Context context;

	private TextView jieyue_num, textView6, jieyue_rule;
	private TextView money_ns;
	private String cartids;
	private TextView ifadid, peisongsure, textView8, user_address, user_ph, user_name, txt_yf;
	private RelativeLayout express_fee;
	/**
	 * addid is the id of the address currently shown, set by showInfo and sent as addressid;
	 * recordids is rebuilt by joinRecordids on each confirm.
	 */
	private String addid, recordids;
	/**
	 * Sum of the prices of selectable books, added up in initData and read by the getRule
	 * callback.
	 */
	private float allPrice = 0;

	private int payif = 0;//0包邮，1不包邮
	/**
	 * Set by getAddressIF from the server reply; getPeisong refuses to submit while it is 1.
	 */
	private int bt_if = 0;//0能配送，1不能配送

	private TextView tv_localeruledesc;

	/**
	 * Replaced by the user info from the getRule callback when that info is non-null.
	 */
	private UserInfo Info = new UserInfo();

	/**
	 * Filled alongside ShoppingCanst.addressList; showInfo reads only the shared list.
	 */
	private List<Address> addressesParam;

	private String resString;

	private ScanActionDialog selfDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_scanborrow);

		mActivity = this;
		context = this;

		// initView must run first, because the callbacks started by getRule and initData write to
		// the views it binds.
		initView();
		getRule();
		initData();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * 初始化所选书籍、总价和地址
	 */
	private void initData()
	{
		// The loading tip is hidden at the end of this same method, before the address request has
		// replied.
		TipUtil.ShowloadingTip(this, getWindow().getDecorView());

		booksParam = new ArrayList<>();
		// "shopIndex" is a comma-separated list of positions into ShoppingCanst.list, so "0,2"
		// picks the first and third items. Each entry must parse as an int and be in range, or
		// Integer.valueOf or get throws.
		String intent = getIntent().getStringExtra("shopIndex");

		String[] split = intent.split(",");
		// The record ids appended to sb here are never read. recordids is rebuilt later by
		// joinRecordids.
		StringBuffer sb = new StringBuffer();
		for (String index : split)
		{
			int position = Integer.valueOf(index);
			Borrowcartlist bean = ShoppingCanst.list.get(position);

			sb.append(bean.getRecordid());
			sb.append(",");

			// Every item is listed, but only selectable items add to the total.
			if (bean.isKexuan())
			{
				allPrice += bean.getBookprice();//价格计算
			}
			booksParam.add(bean);
		}

		getAddressData();

		//单价总计
		DecimalFormat df = new DecimalFormat("#.00");
		// With the pattern "#.00", 12.5 formats as "12.50" and 0.5 as ".50", with no leading zero.
		String prices = df.format(allPrice);

		money_ns.setText("" + prices);

		TipUtil.hideTipLayout(getWindow().getDecorView());

		adapter = new com.md.yunread.app.adapter.shopinfo_listadapter(this, booksParam, 1);
		list_view.setAdapter(adapter);
	}

	private void getAddressData()
	{
		String url = URLConstants.getUrl(context) + URLConstants.CY_ADDRESS_MANAGE;

		Map<String, String> map = new HashMap<>();
		map.put("userid", String.valueOf(Reader.getInstance(context).getReaderid()));

		new NetBaseService(url, map, new NetCallback()
		{
			@Override
			public void onCallback(String result)
			{
				// An empty reply leaves the address fields and addid unset.
				if (!result.isEmpty())
				{
					try
					{
						// Both lists are rebuilt on every reply, so addresses don't pile up across
						// requests.
						addressesParam = new ArrayList<>();
						ShoppingCanst.addressList = new ArrayList<>();
						JSONArray array = new JSONArray(result);
						for (int i = 0; i < array.length(); i++)
						{
							Address info = new Address();

							JSONObject object = (JSONObject) array.get(i);
							info.setId(Tools.findValue(object, "id"));
							info.setZipcode(Tools.findValue(object, "zipcode"));
							info.setPrivince(Tools.findValue(object, "province"));
							info.setTelnum(Tools.findValue(object, "telnum"));
							info.setDistrict(Tools.findValue(object, "district"));
							info.setRecipient(Tools.findValue(object, "recipient"));
							info.setCity(Tools.findValue(object, "city"));
							info.setDetailaddress(Tools.findValue(object, "detailaddress"));

							addressesParam.add(info);
							ShoppingCanst.addressList.add(info);//初始化数据
						}

						// Shows the first address; showInfo does nothing when the array was empty.
						showInfo(0);

					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		}).post();
	}


	/*
	*点击赋值，展示地址
	 */
	private void showInfo(int index)
	{
		// Guards only against an empty list; a non-zero index is not range-checked.
		if (ShoppingCanst.addressList.size() >= 1)
		{
			Address bean = ShoppingCanst.addressList.get(index);

			// The deliverability request is sent before the fields are filled, and bt_if keeps its
			// previous value until the reply arrives.
			getAddressIF(bean.getId());


			user_name.setText(bean.getRecipient());
			user_ph.setText(bean.getTelnum());

			// The four parts are joined with no separators.
			String address = bean.getPrivince() + bean.getCity() + bean.getDistrict() + bean.getDetailaddress();

			user_address.setText(address);
			addid = bean.getId();
		}
	}

	/*
	*获取配送地址是否能够配送信息。不能配送时按钮置灰
	 */
	private void getAddressIF(String string)
	{
		String url = URLConstants.getUrl(context) + URLConstants.CheckAddress;
		Map<String, String> map = new HashMap<String, String>();

		map.put("userid", (Reader.getInstance(context).getReaderid()) + "");
		map.put("libid", (Reader.getInstance(context).getLibraryid()) + "");
		map.put("addressid", string);

		new NetBaseService(url, map, new NetCallback()
		{
			@Override
			public void onCallback(String result)
			{
				if (result.isEmpty())
				{
					Toast.makeText(context, "数据异常！", Toast.LENGTH_SHORT).show();
				} else
				{
					try
					{
						JSONObject jsonObject = new JSONObject(result);
						String ResultErr = jsonObject.getString("result");

						// Only the exact value "error" marks the address as undeliverable; any
						// other value re-enables the button. A missing "result" key throws
						// JSONException, which is caught and leaves bt_if unchanged.
						if (ResultErr.equals("error"))
						{
							//配送地址不能配送
							bt_if = 1;
							ifadid.setVisibility(View.VISIBLE);
							peisongsure.setBackgroundColor(Color.parseColor("#999999"));
						} else
						{
							peisongsure.setBackgroundColor(Color.parseColor("#f85b1f"));
							ifadid.setVisibility(View.GONE);
							bt_if = 0;
						}
					} catch (JSONException e)
					{
						MyLog.d(TAG, "应用出现异常！");
						e.printStackTrace();
					}
				}
			}
		}).post();
	}


	private void initView()
	{
		jieyue_num = (TextView) findViewById(R.id.jieyueinfo_num);
		jieyue_rule = (TextView) findViewById(R.id.jieyueinfo_rule);

		list_view = (SeListView) findViewById(R.id.list_view);

		money_ns = (TextView) findViewById(R.id.money_ns);

		ll_address = (LinearLayout) findViewById(R.id.ll_address);//换地址

		user_name = (TextView) findViewById(R.id.user_name);
		user_ph = (TextView) findViewById(R.id.user_ph);
		user_address = (TextView) findViewById(R.id.user_address);

		peisongsure = (TextView) findViewById(R.id.peisongsure);
		txt_yf = (TextView) findViewById(R.id.txt_yf);

		textView6 = (TextView) findViewById(R.id.textView6);
		textView8 = (TextView) findViewById(R.id.textView8);
		express_fee = (RelativeLayout) findViewById(R.id.express_fee);

		ifadid = (TextView) findViewById(R.id.ifadid);

		tv_localeruledesc = (TextView) findViewById(R.id.tv_localeruledesc);

		// Each view gets its own listener instance, and they all dispatch through the same switch
		// on the view id.
		jieyue_rule.setOnClickListener(new ClickListener());
		ll_address.setOnClickListener(new ClickListener());
		peisongsure.setOnClickListener(new ClickListener());
		textView6.setOnClickListener(new ClickListener());
	}

	private final class ClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{

			switch (v.getId())
			{
				case R.id.jieyueinfo_rule://借阅规则跳转
					// Opens the rule page through Tools.gotoRule with a fixed id.
					Tools.gotoRule(context, 3102822L, true);
					break;

				case R.id.ll_address:
					updateAddress();
					break;

				case R.id.peisongsure:
					getPeisong();

					break;

				case R.id.textView6:
					// textView6 opens NewBookActivity.
					Tools.gotoActivity(context, NewBookActivity.class, true);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Builds recordids from the record ids of selectable items, joined by commas with the trailing
	 * comma removed, for example ids 7 and 9 give "7,9". If nothing is selectable the result is an
	 * empty string.
	 */
	private void joinRecordids()
	{
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < booksParam.size(); i++)
		{
			Borrowcartlist bean = booksParam.get(i);
			if (bean.isKexuan())
			{
				sb.append(bean.getRecordid());
				sb.append(",");
			}
		}

		if (sb.length() > 0)
		{
			sb.deleteCharAt(sb.length() - 1);
		}

		recordids = sb.toString();
	}


	/**
	 * Splits a comma-separated list into ints and sends one delete request per entry; the requests
	 * run independently, with no ordering between them.
	 */
	private void delshopcar(String Shopindex)
	{
		String[] split = Shopindex.split(",");

		for (String index : split)
		{
			int index01 = Integer.valueOf(index);

			delitem(index01);
		}
	}

	private void delitem(int cartId)
	{
		String url = URLConstants.getUrl(context) + URLConstants.DELSHOPCARITEM;
		Map<String, String> map = new HashMap<>();
		// Sends a single id as cartids; the outcome is only logged.
		map.put("cartids", (cartId + ""));

		new NetBaseService(url, map, new NetCallback()
		{
			@Override
			public void onCallback(String result)
			{
				if (result.isEmpty())
				{
					Toast.makeText(context, "数据异常！", Toast.LENGTH_SHORT).show();
				} else
				{
					try
					{
						JSONObject jsonObject = new JSONObject(result);

						boolean returnflag = jsonObject.getBoolean("returnflag");

						if (returnflag)
						{
							Log.d(TAG, "删除成功");
						} else
						{
							Log.d(TAG, "删除失败");
						}

					} catch (JSONException e)
					{
						MyLog.d(TAG, "应用出现异常！");
						e.printStackTrace();
					}
				}
			}
		}).post();

	}

	private void getPeisong()
	{
		// Rebuilt from booksParam on every click, so it reflects the current isKexuan flags.
		joinRecordids();

		// An empty recordids means no selectable books remain. A single-character id such as "7"
		// also fails this length check and is treated as expired.
		if (recordids.length() > 1)
		{

			String url = URLConstants.getUrl(context) + URLConstants.LIBSCHOOL;
			Map<String, String> map = new HashMap<>();
			// addressid is the chosen addid. An address flagged as undeliverable is not submitted.
			if (bt_if == 1)
			{
				return;
			}
			map.put("addressid", addid);
			map.put("recordid", recordids);
			map.put("libid", (Reader.getInstance(context).getLibraryid()) + "");
			map.put("userid", (Reader.getInstance(context).getReaderid()) + "");

			new NetBaseService(url, map, new NetCallback()
			{
				@Override
				public void onCallback(String result)
				{
					if (!result.isEmpty())
					{
						try
						{
							JSONObject jsonObject = new JSONObject(result);

							//result 是否存在错误

							String result1 = jsonObject.getString("result");

							// On "error" the server's errorstr is shown and the screen closes on
							// OK; any other result is treated as success.
							if (result1.equals("error"))
							{
								String errorstr = jsonObject.getString("errorstr");
								Tools.showTipDialoglong(context, "借购失败", errorstr, getString(R.string.dialogOKBotton), new TipDialogCallback()
								{
									@Override
									public void onCallback()
									{
										finish();
									}
								});
							} else
							{
								// The success dialog's yes button finishes the activity and then
								// dismisses the dialog.
								selfDialog = new ScanActionDialog(ScanBorrowActivity.this);
								selfDialog.setMessage(0);
								selfDialog.setYesOnclickListener("我知道了", new onYesOnclickListener()
								{
									@Override
									public void onYesClick()
									{
										finish();
										selfDialog.dismiss();
									}
								});
								selfDialog.show();

							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
			}).post();
		} else
		{
			Tools.showTipDialog(context, "您当前所选书籍已失效，请重新选择！", context.getString(R.string.dialogOKBotton), new TipDialogCallback()
			{
				@Override
				public void onCallback()
				{
					mActivity.finish();
				}
			});
		}
	}

	private void delrecordid(String recordid)
	{

		// Posts the record id with the reader id; a non-empty response is only logged.
		String url = URLConstants.getUrl(context) + URLConstants.DELborrowcart_1;
		Map<String, String> map = new HashMap<>();
		map.put("recordid", recordid + "");
		map.put("userid", String.valueOf(Reader.getInstance(context).getReaderid()));

		new NetBaseService(url, map, new NetCallback()
		{
			@Override
			public void onCallback(String result)
			{
				if (result.isEmpty())
				{
					Toast.makeText(context, "数据异常！", Toast.LENGTH_SHORT).show();
				} else
				{
					Log.e("log", result);
				}
			}
		}).post();

	}


	private void getRule()
	{
		getBookService().getCYUserInfo(context, new UserCall()
		{
			@Override
			public void onCallback(UserInfo userInfo)
			{
				if (userInfo != null)
				{
					Info = userInfo;

					int yijie = Info.getBorrow();
					int kejie = Info.getMaxborrow();

					String localeruledesc = Info.getLocaleruledesc();

					// Remaining allowance, for example maxborrow 10 and borrow 3 give "还可借购7本".
					int jk = kejie - yijie;

					jieyue_num.setText("已借购" + yijie + "本,还可借购" + jk + "本");

					String freemailmenoy = Info.getFreemailmenoy();

					textView8.setText("借购满" + freemailmenoy + "元可免邮费");
					//借阅规则描述
					tv_localeruledesc.setText(localeruledesc);
					// Free shipping needs a total strictly greater than the threshold; a total
					// equal to it still pays postage (payif = 1). The threshold is parsed as a
					// decimal, and a missing one means postage is paid.
					// The check uses allPrice as it stands when this callback runs.
					if (freemailmenoy != null && !freemailmenoy.trim().isEmpty()
							&& allPrice > Float.valueOf(freemailmenoy.trim()))
					{
						//包邮规则
						express_fee.setVisibility(View.GONE);
						txt_yf.setText("(已免邮)");
						payif = 0;
					} else
					{
						payif = 1;
						//不包邮
					}
				}
			}
		});
	}

	private BookService getBookService()
	{
		// Creates one BookService on first use and reuses it afterwards; the field is declared
		// just below.
		return bookService == null ? (bookService = new BookService()) : bookService;
	}

	private BookService bookService;



	/*
	更改地址
	 */
	private void updateAddress()
	{
		Intent intent = new Intent(this, CaiyunAddressManage.class);
		startActivityForResult(intent, REQUESTCODE);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Only messages with what == 1 are handled, and their obj must be an Integer address
			// index for showInfo.
			if (msg.what == 1)
			{
				int tempIndex = (Integer) msg.obj;
				showInfo(tempIndex);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results and other request codes are ignored; on RESULT_OK, data is read
		// without a null check.
		if (requestCode == REQUESTCODE && resultCode == RESULT_OK)
		{
			Bundle bundle = data.getExtras();

			// Bundle.getInt returns 0 when "addressIndex" is absent, which selects the first
			// address.
			handler.sendMessage(handler.obtainMessage(1, bundle.getInt("addressIndex")));
		}
	}

	/**
	 * 返回结束
	 */
	public void back(View v)
	{
		finish();
	}
}
