/*
 * Builds Android dialogs and hands the user's button presses back to a MyHandler through finish(),
 * quit() and setResult(). createDialog picks a dialog style from an integer key. The
 * createChoiseDialog overloads build list pickers that report the chosen text or checked position.
 * createSendDialog collects edited text, and the date helpers open a DatePickerDialog. Two pieces
 * of static state are shared. mContext is set only by createDialog and read by getResStr, which
 * the choice dialogs also use. weiboMap is filled by the WEIBOSELECT case or by setWeiboMap, and
 * is nulled again after any button press in that dialog.
 */
package com.dalroro.android.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalroro.android.common.R;
import com.dalroro.android.common.resource.ResourceFactory;
import com.dalroro.android.common.resource.ResourceTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DialogUtils {

	/**
	 * Last context passed to createDialog. Until createDialog has run once it stays null, so
	 * getResStr returns an empty string and titles and button labels built through it come out
	 * blank.
	 */
	private static Context mContext = null;
	
	/**
	 * Keys for createDialog's switch. TIPS_KEY, DATE_DIALOG_KEY, DIALOG_TEXT_ENTRY, LOGINDIALOG,
	 * BIND_WEIBO, SEND_WEIBO and PROGRESS_DONE have no case of their own, so they get the default
	 * tip dialog.
	 */
	public static final int PROGRESS_KEY = 1;
	public static final int SELECT_KEY = 2;
	public static final int ERROR_KEY = 3;
	public static final int TIPS_KEY = 4;
	public static final int DATE_DIALOG_KEY = 5;
	public static final int DIALOG_TEXT_ENTRY = 8;
	public static final int ABOUTDIALOG = 9;
	public static final int UPDATEAPP = 10;
	public static final int WEIBOSELECT = 11;
	public static final int LOGINDIALOG = 12;
	public static final int BIND_WEIBO = 13;	
	public static final int SEND_WEIBO = 14;
	public static final int ERROR_TIP_KEY = 15;
	public static final int PROGRESS_DONE = 16;
	public static final int OPT_SELECT_KEY = 20;
	
	/**
	 * Maps each list label to its integer type for the WEIBOSELECT dialog. Insertion order is
	 * kept, so list rows appear in the order the entries were put.
	 */
	private static LinkedHashMap<String, Integer> weiboMap = null;

    public static LinkedHashMap<String, Integer> getWeiboMap() {
		return weiboMap;
	}

	/**
	 * A map set here replaces the resource arrays for the next WEIBOSELECT dialog. That dialog's
	 * buttons call clear() on this same object, so the caller's map is emptied as well.
	 */
	public static void setWeiboMap(LinkedHashMap<String, Integer> weiboMap) {
		DialogUtils.weiboMap = weiboMap;
	}

	/**
	 * Any failure is swallowed and an empty string is returned, including a null mContext or an
	 * unknown resource id.
	 */
	static String getResStr(int resStrId){
		String str = "";
		try {
			str = mContext.getString(resStrId);
		} catch (Exception e) {
		}
		return str;
	}
    /**
     * Records context in mContext before building, so the getResStr calls below can resolve
     * labels. PROGRESS_KEY and WEIBOSELECT return a dialog that has not been shown, and the caller
     * must show it. Every other key returns a dialog already shown by builder.show().
     */
    public static Dialog createDialog(Context context, int id, final String message, final MyHandler handler) {
        Dialog dialog = null;
        mContext = context;
        switch(id) {
            // No handler wiring here: the dialog only spins with message and can be cancelled by
            // the user, so a handler passed in is ignored.
            case PROGRESS_KEY: {
                ProgressDialog progressdialog = new ProgressDialog(context);
                dialog = progressdialog;
                progressdialog.setMessage(message);
                progressdialog.setIndeterminate(true);
                progressdialog.setCancelable(true);
                break;
            }
            // OK reports finish() and the cancel label reports quit(); a null handler makes both
            // buttons simply close the dialog.
            case SELECT_KEY: {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle(getResStr(R.string.dialog_title_tip));
				builder.setMessage(message);
				builder.setPositiveButton(getResStr(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(handler!=null){
							handler.finish();
						}
					}
				});
				builder.setNegativeButton(getResStr(R.string.dialog_btn_cancle), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(handler!=null){
							handler.quit();
						}
					}
				});
				dialog = builder.show();
				break;
            }
            // Built the same way as ERROR_TIP_KEY and the default case: one OK button that calls
            // finish().
            case ERROR_KEY: {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(getResStr(R.string.dialog_title_tip));
				builder.setMessage(message);
				builder.setPositiveButton(getResStr(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(handler!=null){
							handler.finish();
						}
					}
				});
				dialog = builder.show();
                break;
            }
            case ERROR_TIP_KEY: {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(getResStr(R.string.dialog_title_tip));
				builder.setMessage(message);
				builder.setPositiveButton(getResStr(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(handler!=null){
							handler.finish();
						}
					}
				});
				dialog = builder.show();
                break;
            }
            // Same shape as SELECT_KEY, but the negative button uses the dialog_btn_quit label.
            case OPT_SELECT_KEY: {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(getResStr(R.string.dialog_title_tip));
				builder.setMessage(message);
				builder.setPositiveButton(getResStr(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(handler!=null){
							handler.finish();
						}
					}
				});
				builder.setNegativeButton(getResStr(R.string.dialog_btn_quit), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(handler!=null){
							handler.quit();
						}
					}
				});
				dialog = builder.show();
                break;
            }          
            // The body comes from the about layout, so message is not used; the check-update
            // button maps to finish() and close maps to quit().
            case ABOUTDIALOG:{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(getResStr(R.string.dialog_title_about));
				LayoutInflater factory = LayoutInflater.from(context);
				View dlg_About = factory.inflate(R.layout.about, null);
				builder.setView(dlg_About);
				builder.setPositiveButton(getResStr(R.string.dialog_btn_checkupdate), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(handler!=null){
							handler.finish();
						}
					}
				});
				builder.setNegativeButton(getResStr(R.string.dialog_btn_colse), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(handler!=null){
							handler.quit();
						}
					}
				});
				dialog = builder.show();
				break;	
            }
            case UPDATEAPP:{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(getResStr(R.string.dialog_title_update));
				builder.setMessage(message);
				builder.setPositiveButton(getResStr(R.string.dialog_btn_update), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {						
						if(handler!=null){
							handler.finish();
						}
					}
				});
				builder.setNegativeButton(getResStr(R.string.dialog_btn_cancle), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(handler!=null){
							handler.quit();
						}
					}
				});
				dialog = builder.show();
				break;
            }
            // Here message becomes the title, and the body is a single-choice list built below.
            case WEIBOSELECT:{                
            	AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(message);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                         LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                final ListView listView = new ListView(context);
               	listView.setLayoutParams(lp);
               	listView.setCacheColorHint(context.getResources().getColor(R.color.transparent));
               	ArrayList<String> items = new ArrayList<String>();
               	// A prefilled map supplies the rows as its keys in insertion order. Otherwise two
               	// parallel resource arrays are matched by index. For example, labels [A, B] with
               	// types [1, 2] give rows A, B and the map {A=1, B=2}. If two labels are equal,
               	// put() keeps the later type and both rows resolve to it.
               	if(weiboMap!=null&&weiboMap.size()>0){
               		Iterator iter = weiboMap.entrySet().iterator();
					while (iter.hasNext()) {
					    Map.Entry entry = (Map.Entry) iter.next();
					    String key = (String) entry.getKey();					   
					    items.add(key);
					}               		
               	}else{
               		// The map built here stays in the static field, so rebuilding this dialog
               		// before any button press reuses it instead of rereading the resources.
               		weiboMap = new LinkedHashMap<String, Integer>();
                   	String[] chars = context.getResources().getStringArray(R.array.weibo);
                   	int[] charsType =  context.getResources().getIntArray(R.array.weiboType);
                    for(int i=0;i<chars.length;i++){
                  	   String ch = chars[i];
                  	   items.add(ch);	
                  	   int value = charsType[i];
       					weiboMap.put(ch, value);
                    }                   		
               	}           	
                ArrayAdapter adapter = new ArrayAdapter(context,R.layout.simple_list_item_single_choice, items);
                listView.setAdapter(adapter);
                listView.setItemsCanFocus(false);
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);	                
                builder.setView(listView);
				builder.setPositiveButton(getResStr(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Nothing is checked initially. If the user confirms without a pick,
						// position is INVALID_POSITION, which is -1, and it is treated as cancel.
						int position = listView.getCheckedItemPosition(); 	
						if(position == ListView.INVALID_POSITION){
							if(handler!=null){
								handler.quit();
							}
							weiboMap.clear();
							weiboMap = null;
							return;
						}
						// The row text is turned back into its type through the map. In the A/B
						// example, checking row 1 gives "B", then 2, which goes to setResult
						// before finish().
						String key = (String)listView.getAdapter().getItem(position);	
						int weiboType = weiboMap.get(key);	
						LogCat.i("select weibo type=" + weiboType);
						if(handler!=null){
							handler.setResult(weiboType);
							handler.finish();
						}	
				        // Clearing and nulling after each press makes the next WEIBOSELECT dialog
				        // rebuild its rows from resources or from a fresh setWeiboMap call.
				        weiboMap.clear();
						weiboMap = null;
					}
				});
				builder.setNegativeButton(getResStr(R.string.dialog_btn_cancle), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(handler!=null){
							handler.quit();
						}
				        weiboMap.clear();
						weiboMap = null;
					}
				});
				// create() rather than show(), so the caller controls when the list dialog
				// appears.
				dialog = builder.create();
                break;
            }
            // Fallback for every key without its own case: message with a single OK button that
            // calls finish().
            default: {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(getResStr(R.string.dialog_title_tip));
				builder.setMessage(message);
				builder.setPositiveButton(getResStr(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(handler!=null){
							handler.finish();
						}
					}
				});
				dialog = builder.show();
                break;
            }
        }
        return dialog;
    }

	/**
	 * Shown immediately. An empty title falls back to the dialog_btn_selector string, and each
	 * button is added only when its label is non-empty. When items is null or empty, no list is
	 * set.
	 */
	public static Dialog createChoiseDialog(final Activity context,
			String title, final String[] items, String okBtnTxt,
			String cancelBtnTxt, final MyHandler handler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (TextUtils.isEmpty(title)) {
			builder.setTitle(getResStr(R.string.dialog_btn_selector));
		} else {
			builder.setTitle(title);
		}
		if (items != null && items.length > 0) {
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The tapped item is cut at the first occurrence of the dialog_turn string,
					// and only the text before it is passed to setResult. For example, with
					// separator S, the item "xSy" yields "x"; an item without S is passed whole.
					String tel = items[which];
					ResourceTool rt = ResourceFactory.getResourceTool(context);
					String separated=context.getResources().getString(rt.getStringResid("dialog_turn"));
					int index = tel.indexOf(separated);
					if(index!=-1){
						tel = tel.substring(0, index);
					}
					handler.setResult(tel);
					handler.finish();
				}
			});
		}
		if (!TextUtils.isEmpty(okBtnTxt)) {
			builder.setPositiveButton(okBtnTxt,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (handler != null) {
								handler.finish();
							}
						}
					});
		}
		if (!TextUtils.isEmpty(cancelBtnTxt)) {
			builder.setNegativeButton(cancelBtnTxt,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (handler != null) {
								handler.quit();
							}
						}
					});
		}
		return builder.show();
	}

	/**
	 * Returns a MyDialog that has not been shown. setSelection(0) only moves the selection and
	 * checks no row, so confirming without a tap hands ListView.INVALID_POSITION (-1) to
	 * setResult.
	 */
	public static Dialog createChoiseDialog(final Activity context,
			String title, String message, final String[] items,
			String okBtnTxt, String cancelBtnTxt, final MyHandler handler) {
		MyDialog dialog = new MyDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		final ListView listView = new ListView(context);
		listView.setLayoutParams(lp);
		listView.setDivider(context.getResources().getDrawable(
				R.drawable.bg_line));
		listView.setDividerHeight(2);
		listView.setCacheColorHint(context.getResources().getColor(
				R.color.transparent));
		ArrayAdapter adapter = new ArrayAdapter(context,
				R.layout.simple_list_item_single_choice, items);
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setSelection(0);
		dialog.setContentView(listView);
		if (okBtnTxt != null && !okBtnTxt.equals("")) {
			dialog.setPositiveButton(okBtnTxt,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							int position = listView.getCheckedItemPosition();
							handler.setResult(position);
							if (handler != null) {
								handler.finish();
							}
						}
					});
		}
		if (cancelBtnTxt != null && !cancelBtnTxt.equals("")) {
			dialog.setNegativeButton(cancelBtnTxt,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (handler != null) {
								handler.quit();
							}
						}
					});
		}
		return dialog;
	}

	/**
	 * Same as the array overload except for the rows, which come from a text-array resource. Each
	 * CharSequence is flattened to a String, so any styling in the resource is dropped.
	 */
	public static Dialog createChoiseDialog(final Activity context,
			String title, String message, int itemsRsid, String okBtnTxt,
			String cancelBtnTxt, final MyHandler handler) {

		MyDialog dialog = new MyDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		final ListView listView = new ListView(context);
		listView.setLayoutParams(lp);
		listView.setDivider(context.getResources().getDrawable(
				R.drawable.bg_line));
		listView.setDividerHeight(2);
		listView.setCacheColorHint(context.getResources().getColor(
				R.color.transparent));
		ArrayList<String> items = new ArrayList<String>();
		CharSequence[] chars = context.getResources().getTextArray(itemsRsid);
		for (CharSequence ch : chars) {
			items.add(ch.toString());
		}
		ArrayAdapter adapter = new ArrayAdapter(context,
				R.layout.simple_list_item_single_choice, items);
		listView.setAdapter(adapter);
		listView.setScrollContainer(false);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setSelection(0);
		dialog.setContentView(listView);
		if (okBtnTxt != null && !okBtnTxt.equals("")) {
			dialog.setPositiveButton(okBtnTxt,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							int position = listView.getCheckedItemPosition();
							handler.setResult(position);
							if (handler != null) {
								handler.finish();
							}
						}
					});
		}
		if (cancelBtnTxt != null && !cancelBtnTxt.equals("")) {
			dialog.setNegativeButton(cancelBtnTxt,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (handler != null) {
								handler.quit();
							}
						}
					});
		}
		return dialog;
	}

	/**
	 * Unlike the MyDialog overloads, this one checks row 0 up front, so confirming without a tap
	 * reports position 0. The dialog is shown before it is returned. The message is set only when
	 * it is non-empty.
	 */
	public static Dialog createChoiseDialog(final Activity context,
			String title, String message, List<String> items,
			String positiveBtnTxt, String negativeBtnTxt, final MyHandler handler) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		if(!TextUtils.isEmpty(message))
			dialog.setMessage(message);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		final ListView listView = new ListView(context);
		listView.setLayoutParams(lp);
		listView.setDivider(context.getResources().getDrawable(
				R.drawable.bg_line));
		listView.setDividerHeight(2);
		listView.setCacheColorHint(context.getResources().getColor(
				R.color.transparent));
		ArrayAdapter adapter = new ArrayAdapter(context,
				R.layout.simple_list_item_single_choice, items);
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setScrollContainer(false);
		listView.setSelection(0);
		listView.setItemChecked(0, true);
		dialog.setView(listView);
		if (positiveBtnTxt != null && !positiveBtnTxt.equals("")) {
			dialog.setPositiveButton(positiveBtnTxt,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							int position = listView.getCheckedItemPosition();
							handler.setResult(position);
							if (handler != null) {
								handler.finish();
							}
						}
					});
		}
		if (negativeBtnTxt != null && !negativeBtnTxt.equals("")) {
			dialog.setNegativeButton(negativeBtnTxt,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (handler != null) {
								handler.quit();
							}
						}
					});
		}
		// Without any buttons, tapping an item picks it directly
		if(TextUtils.isEmpty(positiveBtnTxt) && TextUtils.isEmpty(negativeBtnTxt))
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// This listener does not dismiss the dialog itself; closing it is left to whatever the
			// handler does in finish().
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				listView.setItemChecked(position, true);
				handler.setResult(position);
				if (handler != null) {
					handler.finish();
				}
			}
		});
		return dialog.show();
	}
	
	/**
	 * Returns an unshown, untitled Dialog built from the send layout, with title in its header
	 * text and message prefilled in the editor. When type is 1, empty text may be sent. Any other
	 * type requires non-empty text after trimming.
	 */
	public static Dialog createSendDialog(final Activity context,
			String title, String message, final int type, final MyHandler handler) {
		final Dialog mdialog;
		mdialog = new Dialog(context);
		mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = mInflater.inflate(R.layout.send_weibo_view, null);
		mdialog.setContentView(convertView);
		TextView weiboTitle = (TextView)convertView.findViewById(R.id.weiboTitleText);
		weiboTitle.setText(title);
		final EditText weiboEdit = (EditText)convertView.findViewById(R.id.weiboEdit);
		weiboEdit.setText(message);
		final TextView tipsTxt = (TextView)convertView.findViewById(R.id.tipsTxt);
		Button sendBtn = (Button)convertView.findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String weiboMsg = weiboEdit.getText().toString().trim();
				if(type!=1 && weiboMsg.equals("")){	
					// The tip text is cleared first, so the getText() on the next line reads an
					// empty prefix and repeated presses do not pile up copies of the empty-content
					// warning.
					tipsTxt.setText("");
					tipsTxt.setText(Html.fromHtml(tipsTxt.getText().toString()+" "+"<font color='#dd0000'>内容不能为空</font>"));
					tipsTxt.setTextColor(Color.RED);
				}else{
					// The dialog is dismissed before the trimmed text reaches the handler, so
					// finish() runs with the dialog already closed.
					mdialog.dismiss();
					handler.setResult(weiboMsg);
					if (handler != null) {
						handler.finish();
					}					
				}
			}
		});
		return mdialog;
	}

	/**
	 * month follows Calendar numbering, so it starts at 0 for January, as DatePickerDialog
	 * expects.
	 */
	public static Dialog createDateDialog(Context context, int year, int month, int day, DatePickerDialog.OnDateSetListener mDateSetListener)
	{
		return new DatePickerDialog(context, mDateSetListener, year, month, day);
	}
	/**
	 * Starts the picker on today's date from the default-locale Calendar; Calendar.MONTH is
	 * already zero-based, so it passes straight through.
	 */
	public static Dialog createDateDialog(Context context, DatePickerDialog.OnDateSetListener mDateSetListener)
	{
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		return new DatePickerDialog(context, mDateSetListener, year, month, day);
	}
	/**
	 * Sets the list height so every row fits without scrolling. Each row is measured with
	 * unspecified specs and the heights are summed, then one divider is added per gap between
	 * rows. For example, 3 rows of 40px with 2px dividers give 120 + 2*2 = 124. The list must
	 * already have layout params, because they are read and changed in place.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	
	
	/**
	 * Caps the list at the screen height minus 180 pixels, using the same sum as
	 * setListViewHeightBasedOnChildren. For example, an 800px screen gives a cap of 620, and rows
	 * totalling 700 are cut to 620. A list that fits is left unchanged and its sizes are only
	 * logged, so it is never grown here.
	 */
	public static void setListViewMaxHeight(ListView listView,Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);		
		int maxHeight = dm.heightPixels-180;		
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		int height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		if(height>maxHeight){			
			params.height = maxHeight;
			listView.setLayoutParams(params);			
		}else{
			LogCat.v("", "maxHeight:"+maxHeight+" height:"+height);
		}
	}
	
}
