/*
 * Confirms delivery of books picked in the borrow cart and submits them as an order. The intent
 * extra "shopIndex" names rows of ShoppingCanst.list to show, and their selectable rows are priced
 * and copied into the shared OrderModel. Loading the reader's addresses shows one and starts two
 * requests for it: an address check that enables or blocks confirmation through bt_allbor and
 * bt_if, and a postage lookup that fills mailmoney and the order. getRule sets payif by comparing
 * allPrice with the reader's free-postage threshold. Confirming through peisongsure posts the
 * order as JSON; the response decides which records are removed from the cart and whether the page
 * shows a result dialog or opens ChoosePayActivity.
 */
package com.md.yunread.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import com.md.yunread.app.constant.ApiConstants;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.Address;
import com.md.yunread.app.model.Borrowcartlist;
import com.md.yunread.app.model.OrderModel;
import com.md.yunread.app.model.Order_Books;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.model.ShoppingCanst;
import com.md.yunread.app.model.UserInfo;
import com.md.yunread.app.net.OkHttpClientUtil;
import com.md.yunread.app.service.BookService;
import com.md.yunread.app.service.ConfirmDialogCallback;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.TipDialogCallback;
import com.md.yunread.app.service.UserCall;
import com.md.yunread.app.service.onYesOnclickListener;
import com.md.yunread.app.util.DoubleUtil;
import com.md.yunread.app.util.MyLog;
import com.md.yunread.app.util.TipUtil;
import com.md.yunread.app.util.Tools;
import com.md.yunread.app.widget.CustomDialog;
import com.md.yunread.app.widget.SeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network callbacks in this activity write their results into the fields below, and later
 * callbacks and click handlers read them, so results from different requests meet only through
 * this shared state.
 */
public class CaiyunShoppinfo extends Activity {

    // 刷新地址地址请求码
    private static int REQUESTCODE = 1;

    private Context context;

    private TextView jieyue_num, jieyue_rule;
    private SeListView list_view;
    private TextView money_ns;
    private LinearLayout ll_address;
    private TextView user_name, user_ph, user_address;
    private TextView peisongsure;
    private TextView txt_yf, textView6, textView8;
    private RelativeLayout express_fee;
    /**
     * Message view made visible when the address check answers "error" and hidden otherwise.
     */
    private TextView ifadid;

    private BookService bookService;
    /**
     * Every row named by shopIndex, whether selectable or not; it feeds the list adapter, and its
     * size must be above zero before confirmation is allowed.
     */
    private List<Borrowcartlist> booksParam;
    /**
     * Filled alongside ShoppingCanst.addressList from the same response; showInfo reads the static
     * list, not this one.
     */
    private List<Address> addressesParam;
    private Activity mActivity;

    private shopinfo_listadapter adapter;
    private static final String TAG = "CaiyunShoppinfo";
    /**
     * Only the selectable rows, as order entries; takeJson reads buytype from here by the same
     * index it uses on order.getList(), so the two must keep the same length and order.
     */
    private List<Order_Books> listsBooks = new ArrayList<Order_Books>();
    private OrderModel order;
    private String cartids;
    private CustomDialog selfDialog;
    /**
     * 全部订单的价格
     */
    private double allPrice = 0;
    /**
     * Raw response text handed to CustomDialog as its message.
     */
    private String resString;
    private TextView pay_emailmy;
    /**
     * Postage returned by the postage lookup; getPeisong sends it as paymoney only when payif is
     * 1.
     */
    private int mailmoney;
    /**
     * 0 when the total beats the free-postage threshold, 1 otherwise; set in getRule's callback
     * and 0 until that callback runs.
     */
    private int payif = 0;
    private int bt_if = 0;//判断是否应用地址

    /**
     * Confirmation container whose enabled state is the first gate checked when peisongsure is
     * tapped.
     */
    private LinearLayout bt_allbor;

    /**
     * Creates the service on first use and reuses it afterwards.
     */
    private BookService getBookService() {
        if (null == bookService) {
            bookService = new BookService();
        }
        return bookService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shoppinfo_layout);
        this.mActivity = this;
        this.context = this;
        order = new OrderModel();

        // initView must run first because the callbacks started by getRule and initData write into
        // the views it looks up.
        initView();
        getRule();
        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        // The loading tip is hidden again at the end of this method, before the address request
        // started below has answered.
        TipUtil.ShowloadingTip(this, this.getWindow().getDecorView());
        booksParam = new ArrayList<Borrowcartlist>();
        Intent intent = getIntent();
        // The extra must be present and hold comma-separated integer positions into
        // ShoppingCanst.list, e.g. "0,2" takes rows 0 and 2; a non-number makes Integer.valueOf
        // throw.
        String shopIndexString = intent.getStringExtra("shopIndex");
        String[] shopIndexs = shopIndexString.split(",");
        StringBuffer sb = new StringBuffer();
        for (String shopIndex :
                shopIndexs) {
            int position = Integer.valueOf(shopIndex);
            Borrowcartlist bean = ShoppingCanst.list.get(position);
            sb.append(bean.getRecordid());
            sb.append(",");
            // Only selectable rows count toward the price and the order; e.g. selectable rows
            // priced 12.5 and 20 give allPrice 32.5, and an unselectable row is still listed but
            // adds nothing.
            if (bean.isKexuan()) {
                allPrice = DoubleUtil.sum(allPrice, bean.getBookprice());
                Order_Books books = new Order_Books();
                books.setCopynum(bean.getCopynum() + "");
                books.setRecordid(bean.getRecordid() + "");
                books.setRebateprice(bean.getRebateprice() + "");
                books.setRebate(bean.getRebate());
                books.setBuytype(bean.getBuytype());
                books.setBooknum(bean.getBooknum());
                listsBooks.add(books);
            }
            // The order is given the list inside the loop, so it ends up holding listsBooks with
            // every selectable row added.
            order.setList(listsBooks);
            booksParam.add(bean);
        }

        // Only starts the request; the address, address check and postage are filled in when its
        // callback runs.
        getAddressData();

        money_ns.setText("" + allPrice);
        TipUtil.hideTipLayout(CaiyunShoppinfo.this.getWindow().getDecorView());
        // The adapter receives booksParam, so unselectable rows appear in the list too.
        adapter = new shopinfo_listadapter(this, booksParam, 0);
        list_view.setAdapter(adapter);

    }

    /**
     * 获取支持配送的地址数据
     */
    private void getAddressData() {
        // Posts the reader id and expects a JSON array of address objects.
        String url = URLConstants.getUrl(context) + URLConstants.CY_ADDRESS_MANAGE;
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", String.valueOf(Reader.getInstance(context).getReaderid()));
        new NetBaseService(url, map, new NetCallback() {

            @Override
            public void onCallback(String result) {
                // An empty reply leaves any earlier address lists and shown address as they were.
                if (result.isEmpty()) {
                    return;
                }
                try {
                    addressesParam = new ArrayList<Address>();
                    // Both lists are replaced on each reply, so a later load never appends to an
                    // older one.
                    ShoppingCanst.addressList = new ArrayList<Address>();
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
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
                        ShoppingCanst.addressList.add(info);
                    }
                    // Shows the first address; with an empty array showInfo does nothing, so addid
                    // stays null and confirmation stays blocked.
                    showInfo(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).post();
    }

    /**
     * index must be below ShoppingCanst.addressList's size; it comes from 0 after loading or from
     * the address page's result.
     */
    private void showInfo(int index) {
        if (ShoppingCanst.addressList.size() >= 1) {
            Address bean = ShoppingCanst.addressList.get(index);

            // 检查应用地址，禁止购物车数据入库
            getAddressIF(bean.getId());
            ifemailget(bean.getPrivince());
            user_name.setText(bean.getRecipient());
            user_ph.setText(bean.getTelnum());
            String address = bean.getPrivince() + bean.getCity()
                    + bean.getDistrict() + bean.getDetailaddress();
            user_address.setText(address);
            // A non-null addid is one of the conditions for confirmation.
            addid = bean.getId();
            order.setAddressid(bean.getId());
            order.setUserid(String.valueOf(Reader.getInstance(context).getReaderid()));
        }
    }

    /**
     * 应用地址
     */
    private void getAddressIF(String string) {

        // Posts reader, library and address ids; any "result" other than "error" enables
        // confirmation, "error" blocks it and shows ifadid.
        String url = URLConstants.getUrl(context) + URLConstants.CheckAddress;

        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", Reader.getInstance(context).getReaderid() + "");
        map.put("libid", Reader.getInstance(context).getLibraryid() + "");
        map.put("addressid", string);
        new NetBaseService(url, map, new NetCallback() {
            @Override
            public void onCallback(String result) {
                if (result.isEmpty()) {
                    Toast.makeText(context, "数据异常！", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    try {
                        JSONObject object = new JSONObject(result);

                        // A reply without "result" throws here, so the button and bt_if keep their
                        // previous state.
                        if (!object.getString("result").equals("error")) {
                            //正常
                            bt_allbor.setEnabled(true);
                            ifadid.setVisibility(View.GONE);
                            bt_if = 0;
                        } else {
                            bt_if = 1;
                            ifadid.setVisibility(View.VISIBLE);
                            bt_allbor.setEnabled(false);
                        }
                    } catch (JSONException e) {
                        MyLog.d(TAG, "应用出现异常！");
                        e.printStackTrace();
                    }
                }
            }
        }).post();

    }

    private void initView() {
        jieyue_num = (TextView) this.findViewById(R.id.jieyueinfo_num);
        jieyue_rule = (TextView) this.findViewById(R.id.jieyueinfo_rule);
        list_view = (SeListView) this.findViewById(R.id.list_view);
        money_ns = (TextView) this.findViewById(R.id.money_ns);
        ll_address = (LinearLayout) this.findViewById(R.id.ll_address);
        user_name = (TextView) this.findViewById(R.id.user_name);
        user_ph = (TextView) this.findViewById(R.id.user_ph);
        user_address = (TextView) this.findViewById(R.id.user_address);
        peisongsure = (TextView) this.findViewById(R.id.peisongsure);
        txt_yf = (TextView) this.findViewById(R.id.txt_yf);
        textView6 = (TextView) this.findViewById(R.id.textView6);
        textView8 = (TextView) this.findViewById(R.id.textView8);
        express_fee = (RelativeLayout) this.findViewById(R.id.express_fee);
        ifadid = (TextView) this.findViewById(R.id.ifadid);

        // Each view gets its own listener instance; the listener keeps no state, so this changes
        // nothing about behaviour.
        jieyue_rule.setOnClickListener(new MyOnClickListener());
        ll_address.setOnClickListener(new MyOnClickListener());
        peisongsure.setOnClickListener(new MyOnClickListener());
        textView6.setOnClickListener(new MyOnClickListener());
        // bt_allbor is looked up here but has no listener attached; it acts only as an enabled
        // flag read by peisongsure's handler.
        bt_allbor = (LinearLayout) this.findViewById(R.id.bt_allbor);
        pay_emailmy = (TextView) this.findViewById(R.id.pay_emailmy);
    }

    /**
     * 检查应用免邮费
     */
    private void ifemailget(String pro) {
        // Sends the province with the current allPrice, so postage reflects the total summed
        // before this request is built.
        final String url = URLConstants.getUrl(context) + URLConstants.CHECKEMAIL_URL;
        Map<String, String> map = new HashMap<String, String>();

        map.put("provice", pro);
        map.put("ordermoney", allPrice + "");
        map.put("userid", Reader.getInstance(mActivity).getReaderid() + "");
        new NetBaseService(url, map, new NetCallback() {
            @Override
            public void onCallback(String result) {
                if (result.isEmpty()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The value is discarded, but getInt throws when the key is absent, so a reply
                    // without it skips the postage update through the catch.
                    jsonObject.getInt("freemaxmoney");
                    int mailmoneys = jsonObject.getInt("mailmoney");
                    // Zero postage is shown with the free label and struck through; e.g. 8 shows
                    // "8.00" with the strike flag cleared.
                    if (mailmoneys == 0) {
                        pay_emailmy.setText(mailmoneys + ".00(免邮费)");
                        pay_emailmy.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        pay_emailmy.setText(mailmoneys + ".00");
                        pay_emailmy.getPaint().setFlags(0);
                    }
                    // The same amount goes to three places: mailmoney for getPeisong, and the
                    // order's emailmoney string and sjyf number for takeJson.
                    mailmoney = mailmoneys;
                    order.setEmailmoney(mailmoneys + "");
                    order.setSjyf(mailmoneys);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).post();
    }


    public void back(View v) {
        // Finishes without setting a result.
        finish();
    }

    private final class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.jieyueinfo_rule:
                    // Opens the rule page with the fixed id passed here.
                    Tools.gotoRule(context, 3102822L, true);
                    break;
                case R.id.ll_address:
                    updateAddress();
                    break;
                case R.id.textView6:
                    Tools.gotoActivity(context, NewBookActivity.class, true);
                    break;
                case R.id.peisongsure:
                    // Confirmation is refused when the button is disabled, there are no rows, no
                    // address is set, or the address check failed; bt_if is tested as well as the
                    // enabled state.
                    if (!bt_allbor.isEnabled() ||
                            booksParam.size() <= 0 || bt_if == 1 || addid == null) {
                        return;
                    }
                    String address = user_address.getText().toString();

                    Tools.showConDialog(context, "确定配送到此地址？", address,
                            getString(R.string.dialogCancelBotton),
                            getString(R.string.dialogOKBotton),
                            new ConfirmDialogCallback() {

                                @Override
                                public void onRightCallback() {
                                    // Disabling first rejects repeated taps while the order is
                                    // being sent; after that only the cancel path or a new address
                                    // check re-enables it.
                                    bt_allbor.setEnabled(false);
                                    // Fixed defaults for the order: no red packet, card or
                                    // invoice, and order source "2", the same value getPeisong
                                    // sends.
                                    order.setRedpackmoney("0");
                                    order.setCardmoney("0");
                                    order.setRpid("0");
                                    order.setCardnumber("");
                                    order.setOrderfrom("2");
                                    order.setDrawbilltype("-1");
                                    order.setInvoicetitle("");
                                    order.setInvoicenumber("");
                                    takeJson();
                                }

                                @Override
                                public void onLeftCallback() {
                                    bt_allbor.setEnabled(true);
                                }
                            });
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * 拼接已选书籍的记录id
     */
    private void joinRecordids() {
        // Walks booksParam in order so recordids follows the list's row order.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < booksParam.size(); i++) {
            Borrowcartlist bean = booksParam.get(i);

            if (bean.isKexuan()) {
                sb.append(bean.getRecordid());
                sb.append(",");
            }
        }
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);
        // recordids is comma-joined selectable record ids with the trailing comma removed, for
        // example "12,15"; with nothing selectable it is empty.
        recordids = sb.toString();
    }

    private String recordids;
    private String addid;

    /**
     * 删除已提交的购物车数据
     */
    private void delshopcar(String ids) {
        // ids must be comma-separated integers; each one is deleted by its own request, and a
        // non-number makes Integer.valueOf throw before later ids are reached.
        String[] delShopIndex = ids.split(",");
        for (String str : delShopIndex) {
            int index = Integer.valueOf(str);
            delitem(index);
        }
    }

    // 下订单删除当前数据
    private void delitem(int cartid) {
        // Posts a single cart id; the reply's "returnflag" is only logged, so a failed delete does
        // not change the page.
        String url = URLConstants.getUrl(context) + URLConstants.DELSHOPCARITEM;
        Map<String, String> map = new HashMap<String, String>();
        map.put("cartids", cartid + "");

        new NetBaseService(url, map, new NetCallback() {
            @Override
            public void onCallback(String result) {
                if (result.isEmpty()) {
                    Toast.makeText(context, "数据异常！", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        boolean flag = obj.getBoolean("returnflag");
                        if (flag) {
                            Log.d("CaiyunShoppinfo", "删除成功");
                        } else {
                            Log.d("CaiyunShoppinfo", "删除失败");
                        }
                    } catch (JSONException e) {
                        MyLog.d(TAG, "应用出现异常！");
                        e.printStackTrace();
                    }
                }
            }
        }).post();
    }

    private void getPeisong() {
        joinRecordids();
        // Length at most 1 covers the empty case, where nothing selectable remains; a lone
        // one-character id such as "7" also takes this branch.
        if (recordids.length() <= 1) {
            Tools.showTipDialog(context, "您当前所选书籍已失效，请重新选择！", context
                    .getString(R.string.dialogOKBotton), new TipDialogCallback() {

                @Override
                public void onCallback() {
                    mActivity.finish();
                }
            });
        } else {
            String url = URLConstants.getUrl(context)
                    + URLConstants.ShoppingDelivery;
            Map<String, String> map = new HashMap<String, String>();

            map.put("addressid", addid);
            map.put("recordid", recordids);
            map.put("libid", Reader.getInstance(context).getLibraryid() + "");
            map.put("userid", Reader.getInstance(context).getReaderid() + "");
            map.put("orderfrom", "2");
            // paymoney is sent only when postage is charged, i.e. payif 1.
            if (payif == 1) {
                map.put("paymoney", mailmoney + "");
            }
            new NetBaseService(url, map, new NetCallback() {
                @Override
                public void onCallback(String result) {
                    if (result.isEmpty()) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // On success, each book whose status is "success" is removed from the
                        // borrow cart; other books stay there.
                        if (!jsonObject.getString("result").equals("error")) {
                            String ordernum = jsonObject.getString("ordernum");
                            String bookinfo = jsonObject.getString("bookinfo");
                            JSONArray jsonArray = new JSONArray(bookinfo);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                String status = object.getString("status");
                                String recordid = object.getString("recordid");
                                if (status.equals("success")) {
                                    //删除
                                    delrecordid(recordid);
                                }

                            }
                            // payif decides the next step: 1 opens the payment page with the order
                            // number and finishes, 0 shows the raw reply and then opens the
                            // borrow-records page.
                            if (payif == 1) {
                                Intent intent = new Intent(mActivity,
                                        ChoosePayActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("ordernum", ordernum);
                                bundle.putString("paymoney", "5");
                                intent.putExtras(bundle);
                                startActivity(intent);
                                mActivity.finish();
                            }
                            if (payif == 0) {
                                resString = result;
                                selfDialog = new CustomDialog(CaiyunShoppinfo.this);
                                selfDialog.setMessage(resString);
                                selfDialog.setYesOnclickListener("确定", new onYesOnclickListener() {

                                    @Override
                                    public void onYesClick() {
                                        Tools.gotoActivity(context, CaiyunMyborgou.class);
                                        finish();
                                        selfDialog.dismiss();
                                    }
                                });
                                selfDialog.show();
                            }
                        } else {
                            // On "error" only the server's errorstr is shown and the page stays
                            // open.
                            String errorstr = jsonObject.getString("errorstr");
                            Tools.showTipDialog(context, errorstr, context
                                    .getString(R.string.dialogOKBotton), new TipDialogCallback() {

                                @Override
                                public void onCallback() {
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).post();
        }
    }

    /**
     * 提交订单
     */
    private void takeJson() {
        // Builds the order body from fields set by showInfo, the postage lookup and the confirm
        // dialog; emailmoney is sent under both "emailmoney" and "pricmoney".
        JSONObject docsobj = new JSONObject();
        try {
            /** 用户id */
            docsobj.put("userid", order.getUserid() + "");
            /**
             * 订单信息
             */
            docsobj.put("addressid", order.getAddressid() + "");
            docsobj.put("emailmoney", order.getEmailmoney());
            docsobj.put("pricmoney", order.getEmailmoney());
            docsobj.put("orderfrom", order.getOrderfrom());
            docsobj.put("sjyf", order.getSjyf());
            docsobj.put("redpackmoney", order.getRedpackmoney());
            docsobj.put("cardmoney", order.getCardmoney());
            docsobj.put("rpid", order.getRpid());
            docsobj.put("cardnumber", order.getCardnumber());
            docsobj.put("drawbilltype", order.getDrawbilltype());
            docsobj.put("invoicetitle", order.getInvoicetitle());
            docsobj.put("invoicenumber", order.getInvoicenumber());
            JSONArray booklistArray = new JSONArray();
            // Each entry takes its fields from order.getList() except buytype, read from
            // listsBooks at the same index.
            for (int i = 0; i < order.getList().size(); i++) {
                JSONObject bookobj = new JSONObject();
                bookobj.put("recordid", order.getList().get(i).getRecordid());
                bookobj.put("copynum", order.getList().get(i).getCopynum());
                bookobj.put("rebateprice", order.getList().get(i).getRebateprice() + "");
                bookobj.put("rebate", order.getList().get(i).getRebate() + "");
                bookobj.put("buytype", listsBooks.get(i).getBuytype() + "");
                booklistArray.put(bookobj);
            }
            docsobj.put("booklist", booklistArray);

        } catch (JSONException e) {
            // A failure while filling the body is only printed; the partly filled object is still
            // posted below.
            e.printStackTrace();
        }

        new OkHttpClientUtil(ApiConstants.ADD_ORDER_API, docsobj, new NetCallback() {
            @Override
            public void onCallback(String result) {
                if (result.isEmpty()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Replies with "message" are order results; replies without it must carry
                    // "result" and "errorstr", handled in the last branch.
                    if (jsonObject.has("message")) {
                        String resu = jsonObject.getString("message");
                        if (jsonObject.has("status")) {
                            jsonObject.getString("status");
                        }
                        // Any message other than the success text is a failure or an unpaid order:
                        // the two listed messages show the raw reply only when "booklist" is
                        // present, otherwise the pay branch runs.
                        if (!resu.equals("下单成功")) {
                            String errorstr = jsonObject.getString("message");
                            if (errorstr.equals("此书正在借阅")) {
                                if (jsonObject.has("booklist")) {
                                    resString = result;
                                    selfDialog = new CustomDialog(CaiyunShoppinfo.this);
                                    selfDialog.setMessage(resString);
                                    selfDialog.setYesOnclickListener("确定", new onYesOnclickListener() {

                                        @Override
                                        public void onYesClick() {
                                            finish();
                                            selfDialog.dismiss();
                                        }
                                    });
                                    selfDialog.show();
                                }
                            } else if (errorstr.equals("此书籍不在芸书单内,无法借阅")) {

                                if (jsonObject.has("booklist")) {
                                    resString = result;
                                    selfDialog = new CustomDialog(CaiyunShoppinfo.this);
                                    selfDialog.setMessage(resString);
                                    selfDialog.setYesOnclickListener("确定", new onYesOnclickListener() {

                                        @Override
                                        public void onYesClick() {
                                            finish();
                                            selfDialog.dismiss();
                                        }
                                    });
                                    selfDialog.show();
                                }

                            } else {
                                // Read before the dialog opens, so a reply lacking "ordernum"
                                // throws here and no dialog appears.
                                final String ordernums = jsonObject.getString("ordernum");
                                Tools.showTipDialog(context, errorstr, context
                                        .getString(R.string.dialogOKBotton), new TipDialogCallback() {

                                    @Override
                                    public void onCallback() {

                                        // After the tip is acknowledged, every record in the order
                                        // is removed from the cart before the payment page opens
                                        // with the order number, emailmoney as paymoney and "zg"
                                        // set to "0".
                                        for (int i = 0; i < order.getList().size(); i++) {
                                            delrecordid(order.getList().get(i).getRecordid());
                                        }

                                        Intent intent = new Intent(mActivity,
                                                ChoosePayActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("ordernum", ordernums);
                                        String money = order.getEmailmoney() + "";
                                        bundle.putString("paymoney", money);
                                        bundle.putString("zg", "0");
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        mActivity.finish();

                                    }
                                });
                            }
                        } else {
                            // A reply with "bookinfo" uses per-book "result" values; the return
                            // keeps the successbooklist branch below from running for the same
                            // reply.
                            if (jsonObject.has("bookinfo")) {
                                String bookinfo = jsonObject.getString("bookinfo");
                                JSONArray jsonArray = new JSONArray(bookinfo);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String status = object.getString("result");
                                    String recordid = object.getString("recordid");
                                    if (status.equals("success")) {
                                        //删除
                                        delrecordid(recordid);
                                    }
                                }
                                resString = result;
                                selfDialog = new CustomDialog(CaiyunShoppinfo.this);
                                selfDialog.setMessage(resString);
                                selfDialog.setYesOnclickListener("确定", new onYesOnclickListener() {

                                    @Override
                                    public void onYesClick() {
                                        finish();
                                        selfDialog.dismiss();
                                    }
                                });
                                selfDialog.show();
                                return;
                            }
                            // Here a book counts as placed when its "returnstr" equals the success
                            // text; only those records are removed.
                            if (jsonObject.has("successbooklist")) {
                                String bookinfo = jsonObject.getString("successbooklist");
                                JSONArray jsonArray = new JSONArray(bookinfo);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String status = object.getString("returnstr");
                                    String recordid = object.getString("recordid");
                                    if (status.equals("下单成功")) {
                                        //删除
                                        delrecordid(recordid);
                                    }
                                }
                            } else {
                                // Without "successbooklist" the reply must carry "errorbooklist";
                                // its entries are read but no record is removed.
                                String bookinfo = jsonObject.getString("errorbooklist");
                                JSONArray jsonArray = new JSONArray(bookinfo);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    object.getString("returnstr");
                                    object.getString("recordid");
                                }
                            }
                            // Both list branches end by showing the raw reply and finishing once
                            // it is confirmed.
                            resString = result;
                            selfDialog = new CustomDialog(CaiyunShoppinfo.this);
                            selfDialog.setMessage(resString);
                            selfDialog.setYesOnclickListener("确定", new onYesOnclickListener() {

                                @Override
                                public void onYesClick() {
                                    finish();
                                    selfDialog.dismiss();
                                }
                            });
                            selfDialog.show();
                        }

                    } else {
                        jsonObject.getString("result");
                        // "errorstr" is required here; if it is absent the exception is caught and
                        // nothing is shown.
                        String errorstr = jsonObject.getString("errorstr");
                        Tools.showTipDialog(context, errorstr, context
                                .getString(R.string.dialogOKBotton), new TipDialogCallback() {

                            @Override
                            public void onCallback() {
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).post();


    }

    // 从借购车删除指定记录
    private void delrecordid(String recordid) {

        // Deletes one record for the current reader; a non-empty reply is only logged, and an
        // empty one shows a toast.
        String url = URLConstants.getUrl(context) + URLConstants.DELborrowcart_1;
        Map<String, String> map = new HashMap<String, String>();
        map.put("recordid", recordid + "");
        map.put("userid", String.valueOf(Reader.getInstance(context).getReaderid()));
        new NetBaseService(url, map, new NetCallback() {

            @Override
            public void onCallback(String result) {
                if (result.isEmpty()) {
                    Toast.makeText(context, "数据异常！", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Log.e("log", result);
                }
            }
        }).post();

    }


    /**
     * 借阅规则
     */
    private void getRule() {

        // Requests the reader's info; a null result leaves the counts, threshold text and payif
        // untouched.
        getBookService().getCYUserInfo(context, new UserCall() {

            @Override
            public void onCallback(UserInfo userInfo) {
                if (userInfo != null) {
                    Info = userInfo;

                    int yijie = Info.getBorrow();
                    int kejie = Info.getMaxborrow();
                    // Remaining allowance is the maximum minus those already borrowed; e.g.
                    // maximum 10 with 3 borrowed shows 3 and 7.
                    int jk = kejie - yijie;
                    jieyue_num.setText("已借购" + yijie + "本,还可借购" + jk + "本");
                    String freemailmenoy = Info.getFreemailmenoy();
                    textView8.setText("借购满" + freemailmenoy + "元可免邮费");
                    // Free postage applies only when the total is strictly greater than the
                    // threshold, parsed as a decimal; with a threshold of 50, a total of exactly
                    // 50.0 still sets payif to 1, and a missing threshold always sets it to 1.
                    if (freemailmenoy != null && !freemailmenoy.trim().isEmpty()
                            && allPrice > Float.valueOf(freemailmenoy.trim())) {
                        // 隐藏配送方式
                        express_fee.setVisibility(View.GONE);
                        // 免邮费
                        txt_yf.setText("(已免邮)");
                        payif = 0;
                    } else {
                        payif = 1;
                    }
                }
            }
        });
    }

    /**
     * 获得用户信息
     */
    private UserInfo Info = new UserInfo();

    /**
     * 跳转到选择地址页面
     */
    private void updateAddress() {
        Intent intent = new Intent(this, CaiyunAddressManage.class);
        // The chosen address index comes back through onActivityResult under this request code.
        startActivityForResult(intent, REQUESTCODE);
    }

    /***
     * 跳转到地址管理页面返回刷新地址
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or foreign result leaves the current address unchanged.
        if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            // The extras must carry "addressIndex"; when the key is absent Bundle.getInt gives 0,
            // so the first address is shown.
            handler.sendMessage(handler.obtainMessage(1, bundle.getInt("addressIndex")));
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only what 1 is handled, and obj must be the Integer index sent by onActivityResult.
            if (msg.what == 1) {
                int tempIndex = (Integer) msg.obj;
                showInfo(tempIndex);
            }
        }

    };
}
