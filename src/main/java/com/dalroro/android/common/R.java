package com.dalroro.android.common;

public final class R {
	public static final class anim {
		public static final int pop_push_bottom_in = 0x7f040016;
		public static final int pop_push_bottom_out = 0x7f040017;
	}
	public static final class array {
		public static final int fileEndingAudio=0x7f080003;
		public static final int fileEndingExcel=0x7f080009;
		public static final int fileEndingImage=0x7f080002;
		public static final int fileEndingPPT=0x7f08000a;
		public static final int fileEndingPackage=0x7f080005;
		public static final int fileEndingPdf=0x7f08000b;
		public static final int fileEndingText=0x7f080007;
		public static final int fileEndingVideo=0x7f080004;
		public static final int fileEndingWebText=0x7f080006;
		public static final int fileEndingWord=0x7f080008;
		public static final int weibo=0x7f080000;
		public static final int weiboType=0x7f080001;
	}
	public static final class attr {
		public static final int activeColor=0x7f010022;
		public static final int activeRadius=0x7f01002a;
		public static final int activeType=0x7f010028;
		public static final int border_color=0x7f010034;
		public static final int border_width=0x7f010033;
		public static final int centeredCircle=0x7f010025;
		public static final int circleSeparation=0x7f010029;
		public static final int corner_radius=0x7f010032;
		public static final int debugDraw=0x7f01002e;
		public static final int fadeOut=0x7f010026;
		public static final int horizontalSpacing=0x7f01002b;
		public static final int inactiveColor=0x7f010023;
		public static final int inactiveType=0x7f010027;
		public static final int is_oval=0x7f010036;
		public static final int layout_horizontalSpacing=0x7f010030;
		public static final int layout_newLine=0x7f01002f;
		public static final int layout_verticalSpacing=0x7f010031;
		public static final int orienta=0x7f01002d;
		public static final int radiusCircle=0x7f010024;
		public static final int round_background=0x7f010035;
		public static final int sidebuffer=0x7f010021;
		public static final int verticalSpacing=0x7f01002c;
	}
	public static final class color {
		public static final int alert=0x7f09000a;
		public static final int black=0x7f090001;
		public static final int c_about_font=0x7f090005;
		public static final int c_dialog_font=0x7f090006;
		public static final int c_dialog_sendweibo=0x7f090007;
		public static final int c_title_btn_font=0x7f090009;
		public static final int c_title_font=0x7f090008;
		public static final int confirm=0x7f09000b;
		public static final int info=0x7f09000c;
		public static final int orange=0x7f090003;
		public static final int red=0x7f090002;
		public static final int translucent=0x7f09000d;
		public static final int transparent=0x7f090004;
		public static final int white=0x7f090000;
	}
	public static final class dimen {
		public static final int d_avatar_imgWH=0x7f06000b;
		public static final int d_title_btn_font=0x7f060008;
		public static final int d_title_btn_hight=0x7f060006;
		public static final int d_title_btn_padding=0x7f060009;
		public static final int d_title_btn_padding1=0x7f06000a;
		public static final int d_title_font=0x7f060007;
		public static final int d_title_hight=0x7f060005;
		public static final int pbar_padding=0x7f06000c;
	}
	public static final class drawable {
		public static final int bg_line=0x7f020029;
		public static final int bg_photo_deafult=0x7f02002b;
		public static final int bg_toast_letter=0x7f02002f;
		public static final int bg_zhuanweibo_top=0x7f020032;
		public static final int btn_back_selector=0x7f02007d;
		public static final int btn_index=0x7f020080;
		public static final int btn_style_alert_dialog_background=0x7f020084;
		public static final int btn_style_alert_dialog_button=0x7f020085;
		public static final int btn_style_alert_dialog_button_normal=0x7f020086;
		public static final int btn_style_alert_dialog_button_pressed=0x7f020087;
		public static final int btn_style_alert_dialog_cancel=0x7f020088;
		public static final int btn_style_alert_dialog_cancel_normal=0x7f020089;
		public static final int btn_style_alert_dialog_special=0x7f02008a;
		public static final int btn_style_alert_dialog_special_normal=0x7f02008b;
		public static final int btn_style_alert_dialog_special_pressed=0x7f02008c;
		public static final int edittext_border=0x7f020100;
		public static final int ic_launcher=0x7f020155;
		public static final int ic_pulltorefresh_arrow=0x7f020157;
		public static final int ic_pulltorefresh_arrow_up=0x7f020158;
		public static final int icon_back=0x7f02032f;
		public static final int img_error=0x7f02015c;
	}
	public static final class id {
		public static final int btn_back=0x7f05001d;
		public static final int company=0x7f05003c;
		public static final int content=0x7f0500a2;
		public static final int copyright=0x7f05003b;
		public static final int explanation=0x7f05003a;
		public static final int fax=0x7f050040;
		public static final int fill=0x7f050013;
		public static final int head_arrowImageView=0x7f050301;
		public static final int head_contentLayout=0x7f050300;
		public static final int head_lastUpdatedTextView=0x7f050304;
		public static final int head_progressBar=0x7f050302;
		public static final int head_tipsTextView=0x7f050303;
		public static final int horizontal=0x7f050014;
		public static final int message=0x7f05016e;
		public static final int pop_layout=0x7f0502f1;
		public static final int progressBar1=0x7f050297;
		public static final int progressImgTip=0x7f0502f4;
		public static final int progressRetryBtn=0x7f0502f6;
		public static final int progressTips=0x7f0502f5;
		public static final int pull_listview_footer_content=0x7f0502f7;
		public static final int pull_listview_footer_hint_textview=0x7f0502f8;
		public static final int pull_listview_footer_progressbar=0x7f0502f9;
		public static final int pull_listview_header_arrow=0x7f0502fe;
		public static final int pull_listview_header_content=0x7f0502fa;
		public static final int pull_listview_header_hint_textview=0x7f0502fc;
		public static final int pull_listview_header_progressbar=0x7f0502ff;
		public static final int pull_listview_header_text=0x7f0502fb;
		public static final int pull_listview_header_time=0x7f0502fd;
		public static final int sendBtn=0x7f0503a3;
		public static final int servicephone=0x7f05003f;
		public static final int softNameTxt=0x7f050038;
		public static final int softVersionTxt=0x7f050039;
		public static final int stroke=0x7f050012;
		public static final int technicalSupport=0x7f05003e;
		public static final int tipsLayout=0x7f0502f3;
		public static final int tipsTxt=0x7f0503a2;
		public static final int title=0x7f05016d;
		public static final int title_Layout=0x7f050016;
		public static final int title_btn_left1=0x7f050017;
		public static final int title_btn_reight1=0x7f05001a;
		public static final int title_btn_reight2=0x7f05001b;
		public static final int title_left_LinearLayout=0x7f050019;
		public static final int title_right_LinearLayout=0x7f050018;
		public static final int title_text=0x7f05001c;
		public static final int vertical=0x7f050015;
		public static final int website=0x7f05003d;
		public static final int weiboEdit=0x7f0503a1;
		public static final int weiboTitleText=0x7f0503a0;
	}
	public static final class layout {
		public static final int about=0x7f030000;
		public static final int app_msg=0x7f030013;
		public static final int app_toast_msg=0x7f030014;
		public static final int dialog_view=0x7f03005c;
		public static final int pop_window_bottom_view=0x7f0300b0;
		public static final int progressbar_bar=0x7f0300b3;
		public static final int pull_listview_footer=0x7f0300b4;
		public static final int pull_listview_header=0x7f0300b5;
		public static final int pull_to_refresh_head=0x7f0300b6;
		public static final int send_weibo_view=0x7f0300d6;
		public static final int simple_list_item_single_choice=0x7f0300de;
		public static final int title_bar=0x7f0300e9;
	}
	public static final class string {
		public static final int about_company=0x7f07000f;
		public static final int about_copyright=0x7f07000e;
		public static final int about_explanation=0x7f07000d;
		public static final int about_fax=0x7f070013;
		public static final int about_servicephone=0x7f070012;
		public static final int about_technicalSupport=0x7f070011;
		public static final int about_version=0x7f07000c;
		public static final int about_website=0x7f070010;
		public static final int app_name=0x7f070032;
		public static final int app_sn=0x7f07003e;
		public static final int browserKernel=0x7f07003d;
		public static final int builderNumber=0x7f07003a;
		public static final int dialog_btn_cancle=0x7f070018;
		public static final int dialog_btn_checkupdate=0x7f07001b;
		public static final int dialog_btn_colse=0x7f07001c;
		public static final int dialog_btn_ok=0x7f070017;
		public static final int dialog_btn_quit=0x7f070019;
		public static final int dialog_btn_selector=0x7f07001d;
		public static final int dialog_btn_update=0x7f07001a;
		public static final int dialog_title_about=0x7f070016;
		public static final int dialog_title_tip=0x7f070014;
		public static final int dialog_title_update=0x7f070015;
		public static final int dialog_turn=0x7f07001e;
		public static final int dialog_unsupported=0x7f07001f;
		public static final int down_waits=0x7f070025;
		public static final int firmwareConfiguationVersion=0x7f07003b;
		public static final int isTouch=0x7f070038;
		public static final int kernelVersion=0x7f070039;
		public static final int mobileResolution=0x7f070037;
		public static final int photo_alertTitle=0x7f07002c;
		public static final int photo_cancelName=0x7f07002d;
		public static final int photo_chooseCamera=0x7f07002f;
		public static final int photo_chooseGrallery=0x7f07002e;
		public static final int photo_choosePhoto=0x7f07002b;
		public static final int photo_not_load_sdcard=0x7f070030;
		public static final int please_wait=0x7f070024;
		public static final int popwindow_Cancel=0x7f070023;
		public static final int progressTip=0x7f070026;
		public static final int progress_loadError=0x7f070029;
		public static final int progress_netError=0x7f07002a;
		public static final int progress_notResult=0x7f070028;
		public static final int progress_retryBtnName=0x7f070027;
		public static final int publishChannel=0x7f070036;
		public static final int pull_footer_hint_normal=0x7f070007;
		public static final int pull_footer_hint_ready=0x7f070008;
		public static final int pull_to_refresh_dateformat=0x7f07000b;
		public static final int pull_to_refresh_footer_pull_label=0x7f070009;
		public static final int pull_to_refresh_notmore=0x7f07000a;
		public static final int pull_to_refresh_pull_label=0x7f070000;
		public static final int pull_to_refresh_refreshing_label=0x7f070002;
		public static final int pull_to_refresh_release_label=0x7f070001;
		public static final int pull_to_refresh_update=0x7f070006;
		public static final int softwareName=0x7f070033;
		public static final int softwareVersion=0x7f070034;
		public static final int softwareVersionCode=0x7f070035;
		public static final int supportNetwork=0x7f07003c;
		public static final int weibo_Saysomething=0x7f070020;
		public static final int weibo_btn_send=0x7f070022;
		public static final int weibo_characters=0x7f070021;
		public static final int wx_interactiveTip=0x7f070031;
	}
	public static final class style {
		public static final int AinmPopBottom=0x7f0a0002;
		public static final int TitleBtnStyle=0x7f0a0005;
		public static final int TitleStyle=0x7f0a0003;
		public static final int TitleTextStyle=0x7f0a0004;
		public static final int edittext_style=0x7f0a0000;
		public static final int loading_small=0x7f0a0001;
	}
	public static final class styleable {
		public static final int CircleFlowIndicator_activeColor=0;
		public static final int CircleFlowIndicator_activeRadius=8;
		public static final int CircleFlowIndicator_activeType=6;
		public static final int CircleFlowIndicator_centeredCircle=3;
		public static final int CircleFlowIndicator_circleSeparation=7;
		public static final int CircleFlowIndicator_fadeOut=4;
		public static final int CircleFlowIndicator_inactiveColor=1;
		public static final int CircleFlowIndicator_inactiveType=5;
		public static final int CircleFlowIndicator_radiusCircle=2;
		public static final int[] CircleFlowIndicator = { 0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a };
		public static final int FlowLayout_LayoutParams_layout_horizontalSpacing=1;
		public static final int FlowLayout_LayoutParams_layout_newLine=0;
		public static final int FlowLayout_LayoutParams_layout_verticalSpacing=2;
		public static final int FlowLayout_debugDraw=3;
		public static final int FlowLayout_horizontalSpacing=0;
		public static final int FlowLayout_orienta=2;
		public static final int FlowLayout_verticalSpacing=1;
		public static final int[] FlowLayout={ 0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e };
		public static final int[] FlowLayout_LayoutParams={ 0x7f01002f, 0x7f010030, 0x7f010031 };
		public static final int RoundedImageView_android_scaleType=0;
		public static final int RoundedImageView_border_color=3;
		public static final int RoundedImageView_border_width=2;
		public static final int RoundedImageView_corner_radius=1;
		public static final int RoundedImageView_is_oval=5;
		public static final int RoundedImageView_round_background=4;
		public static final int[] RoundedImageView={ 0x0101011d, 0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036 };
		public static final int ViewFlow_sidebuffer=0;
		public static final int[] ViewFlow={ 0x7f010021 };
	}
}
